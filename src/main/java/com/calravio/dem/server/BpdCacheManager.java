package com.calravio.dem.server;

import com.calravio.webtop.server.util.CacheDisposer;
import com.calravio.webtop.server.util.CachedForm;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This is the servlet cachemanager class. It is a utility class to maintain the cached form-files for the process browser.
 * 
 */

public class BpdCacheManager
{
    private static Logger LOG = Logger.getLogger(BpdCacheManager.class);

    /** The directory in which the cache-files are actually saved. */
    private String        m_cacheDirectory;

    /**
     * Create an instance based on the default cache directory and the given environment
     */
    public BpdCacheManager(String baanEnvironment)
    {
        // Get the cache directory
        m_cacheDirectory = CacheDisposer.appendCachePathName(System.getProperty("java.io.tmpdir"));

        // A null or empty environment adds no level, so those callers share the base cache
        // directory. Environment "env1" gives the cache path plus a separator and "env1".
        if (baanEnvironment != null && !"".equals(baanEnvironment)) {
            m_cacheDirectory += File.separator + baanEnvironment;
        }
    }

    /**
     * Method to fetch a form from the cache. This is a STATIC method
     * 
     * @return The cached form wrapping the corresponding cache file
     */
    public static final CachedForm getForm(String baanEnvironment, String aTarget, String aCompany, String aVersion, String aModel, String aLang,
            String aFormName) throws IOException
    {
        // A fresh manager is made per call, so the directory always follows the given environment
        // and nothing is kept between calls.
        return new CachedForm(new BpdCacheManager(baanEnvironment).getFile(aTarget, aCompany, aVersion, aModel, aLang, aFormName));
    }

    /**
     * Method which returns the cache file for the given form, creating its directory if needed
     * 
     * @return The cache file corresponding to the form
     */
    public File getFile(String aTarget, String aCompany, String aVersion, String aModel, String aLang, String aFormName) throws IOException
    {
        if (m_cacheDirectory == null)
        {
            throw new IOException("Error: no cache-directory specified!");
        }

        // The layout is cache/target/company/version/model[/lang]/form, so target "dem", company
        // "100", version "2", model "BASE" and language "2" give .../dem/100/2/BASE/2/. A null
        // part other than the language becomes the text "null" in the path.
        String dirStr = m_cacheDirectory + File.separatorChar;
        dirStr += aTarget + File.separatorChar;
        dirStr += aCompany + File.separatorChar;
        dirStr += aVersion + File.separatorChar;
        dirStr += aModel + File.separatorChar;
        // Without a language the form sits directly in the model directory, which is where
        // getFormFile looks.
        if (aLang != null)
        {
            dirStr += aLang + File.separatorChar;
        }

        // If the newly composed cache-dir path does not exist (yet), create it!
        File dir = new File(dirStr);
        if (!dir.exists())
        {
            LOG.info("Creating cache-directory " + dir.getAbsolutePath());
            if (dir.mkdirs() == false)
                ;
        }

        // Only the directory is created here, not the form file itself.
        return new File(dir.getAbsolutePath() + File.separatorChar + aFormName);
    }

    /**
     * Method which returns the cache file for the given form
     * 
     * @return The cache file corresponding to the form
     */
    public File getFormFile(String aTarget, String aCompany, String aVersion, String aModel, String aFormName) throws IOException
    {
        // Unlike getFile, this neither checks the cache directory nor creates anything, and it has
        // no language level.
        String dirStr = m_cacheDirectory + File.separatorChar;
        dirStr += aTarget + File.separatorChar;
        dirStr += aCompany + File.separatorChar;
        dirStr += aVersion + File.separatorChar;
        dirStr += aModel + File.separatorChar;

        File dir = new File(dirStr);

        return new File(dir.getAbsolutePath() + File.separatorChar + aFormName);
    }

    /**
     * Method which deletes the BPD files based on the given key
     * 
     * @throws IOException when no cache directory is specified
     */
    public void deleteBPDFiles(String a_target, String a_company, String a_version, String a_model) throws IOException
    {

        if (m_cacheDirectory == null)
        {
            throw new IOException("Error: no cache-directory specified!");
        }

        // The path stops at the model, so every language folder and form under this company,
        // version and model is removed.
        String dirStr = m_cacheDirectory + File.separatorChar;
        dirStr += a_target + File.separatorChar;
        dirStr += a_company + File.separatorChar;
        dirStr += a_version + File.separatorChar;
        dirStr += a_model + File.separatorChar;
        
        File folder = new File(dirStr);
        
        deleteFolder(dirStr, folder);
    }

    /**
     * Files and subfolders are removed depth-first and then the folder itself, since a directory
     * must be empty to be deleted. A SecurityException ends the walk only for the folder where it
     * occurs and is only logged.
     */
    private void deleteFolder(String a_dirStr, File a_folder)
    {
        LOG.info("Removing bpd files in folder " + a_dirStr);
        try
        {
            if (a_folder.exists())
            {
                String[] fileNames = a_folder.list();
                
                for (int i=0;i<fileNames.length;i++){
                    File file = new File(a_dirStr + File.separator + fileNames[i]);
                    if (file.exists())
                    {
                        if (file.isDirectory())
                        {
                            deleteFolder(a_dirStr + File.separator + fileNames[i],file);
                        }
                        else if (file.isFile())
                        {
                            file.delete();
                        }
                    }
                }
                
                // Removed last, and if any entry could not be deleted the folder stays too.
                a_folder.delete();
            }
        }
        catch (SecurityException e)
        {
            LOG.info("Failed removing cached bpd files " + a_dirStr);
        }
    }
    
}
