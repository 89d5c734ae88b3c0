/*
 * Builds the table-of-contents navigation file ohmenu.xml for a directory by running the
 * GenerateTOC.xsl stylesheet over toc/backendTOC.xml, and creates NavigationDataSource objects
 * that read that file. generate always rebuilds it, while checkGenerated rebuilds only when the
 * inherited directory-change check reports a change. deleteGenerated removes the output, writes
 * back an emptied file-info record and deletes the tocSearch directory. The public methods are
 * synchronized on the instance, so generating and deleting through one creator never overlap.
 * Every path is built by plain concatenation with a_dir, so a_dir must end with a separator.
 */
package com.calravio.eboks.server;

import com.calravio.eboks.server.tree.NavigationDataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.xml.transform.Transformer;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class NavigationDataSourceCreator extends DataSourceCreator
{

	/**
	 * 	Name of the xml file for the navigation data
	 */
	public static final String XML_FILE_NAME = "ohmenu.xml";
	/**
	 * The file-info record lives in a_dir itself and is shared by the change check and by
	 * deleteGenerated.
	 */
	private static final String FILE_INFOS_FILE_NAME = "tocInfo.dat";

	/*--------------------------------------------------------------------------*/
    public String getFileName(String a_dir)
    {
        // No separator is added, so "/help/de/" gives "/help/de/ohmenu.xml".
        return a_dir + XML_FILE_NAME;
    }

    /*--------------------------------------------------------------------------*/
    public Object create(String a_dir, String a_version, String a_lc)
    {
    	return new NavigationDataSource(FileUtil.getBackend(a_dir), a_version, a_lc, getFileName(a_dir));
    }

    /*--------------------------------------------------------------------------*/
    public synchronized void generate(String a_dir, String a_version, String a_lc)
    {
    	try
    	{
    		// The returned flag is ignored because generate rebuilds regardless. A failure here is
    		// wrapped before any output is written.
    		isTocDirChanged(a_dir, a_version, a_lc);	// init the file infos
    	}
    	catch (Exception e)
    	{
    		throw new EBoksException("eboks.error.fatal", "Can not check files for table of contents.", e);
    	}
        // This call sits outside the try because generateTOCFile already throws EBoksException
        // itself.
        generateTOCFile(a_dir, a_lc);
    }

    /*--------------------------------------------------------------------------*/
    public synchronized void checkGenerated(String a_dir, String a_version, String a_lc)
    {
    	try
    	{
    		// The TOC is rebuilt only when the check reports a change; otherwise the existing
    		// ohmenu.xml is kept.
    		if (isTocDirChanged(a_dir, a_version, a_lc))
    		{
		        generateTOCFile(a_dir, a_lc);
    		}
    	}
    	catch (Exception e)
    	{
    		throw new EBoksException("eboks.error.fatal", "Can not check files for table of contents.", e);
    	}
    }

    /*--------------------------------------------------------------------------*/
    public synchronized void deleteGenerated(String a_dir, String a_version, String a_lc)
    {
    	File ohmenu = new File(getFileName(a_dir));
    	if (ohmenu.exists())
        {
    		// The result of delete is ignored, so a file that cannot be removed does not stop the
    		// reset below.
    		ohmenu.delete();
        }

        try
		{
			// delete the file infos
			emptyFileInfos(a_dir + FILE_INFOS_FILE_NAME);
			// The emptied record is written back to the same file so the stored state matches the
			// deleted output.
			saveFileInfos(a_dir + FILE_INFOS_FILE_NAME);

			File toc = new File(a_dir + "tocSearch");
			if (toc.exists())
			{
				// Only direct entries are removed first, because File.delete removes a directory
				// only when it is empty.
				File[] files = toc.listFiles();
				for(int i = 0; i < files.length; i++)
				{
					files[i].delete();
				}
				toc.delete();
			}
		}
    	catch (Exception e)
    	{
    		throw new EBoksException("eboks.error.fatal", "Can not check files for table of contents.", e);
    	}
    }

	/*--------------------------------------------------------------------------*/
	private synchronized boolean isTocDirChanged(String a_dir, String a_version, String a_lc)
		throws IOException
	{
		String backend = FileUtil.getBackend(a_dir);
		// Compares the local toc directory with the backend path backend/version/lc/toc/; for
		// example "b", "1.0" and "de" give "b/1.0/de/toc/".
		return super.isDirectoryChanged(a_dir + "toc", backend +"/" + a_version + "/" + a_lc + "/" + "toc/", a_dir + FILE_INFOS_FILE_NAME);
	}

    /*--------------------------------------------------------------------------*/
    private synchronized void generateTOCFile(String a_dir, String a_lc)
    {
        String basePath = a_dir;
        String inputFileName = basePath + "toc"+File.separatorChar+"backendTOC.xml";
        String outputFileName = basePath + "ohmenu.xml";
        String tocPath = basePath + "toc" + File.separator;

        try
        {
            Transformer tocTransformer = StyleSheetStorage.getInstance().getTransformer("GenerateTOC.xsl");
            // Rooting the resolver at the toc directory makes hrefs inside the stylesheet resolve
            // to files beside backendTOC.xml.
            tocTransformer.setURIResolver(new URIResolver(tocPath));

            //create the xml doc
            try (FileInputStream fis = new FileInputStream(inputFileName);
                 BufferedInputStream bis = new BufferedInputStream(fis))
            {
                StreamSource source = new StreamSource(bis);

                //create the result (outputfile)
                StreamResult result = new StreamResult(outputFileName);
                //transform the navigation
                tocTransformer.transform(source, result);
            }
        }
        catch (Exception e)
        {
            // A partly written ohmenu.xml is deleted so that a failed run leaves no output behind.
            File output = new File(outputFileName);
            if (output.exists())
            {
                output.delete();
            }
            throw new EBoksException("eboks.error.fatal", "Cannot create " + outputFileName, e);
        }
        // wait for 1 sec, so we aren't creating the NavigationDataSource too fast
        try{
        	// An interrupt during the pause is swallowed and the method continues.
        	Thread.sleep(1000); }
        catch(InterruptedException e)
        {}
        // The data source is created on the fresh file only to run refresh, then it is stopped and
        // dropped.
        NavigationDataSource source = (NavigationDataSource) create(a_dir, FileUtil.getVersion(a_dir), a_lc);
        source.refresh();
        source.stop();
        source = null;
     // wait for 1 sec, so no one is getting confused with creating the NavigationDataSource too fast
        try{
        	Thread.sleep(1000); }
        catch(InterruptedException e)
        {}
    }

    //for testing only
    public static void main(String[] args)
	{
        FileUtil.getLCDirectories();
		NavigationDataSourceCreator creator = new NavigationDataSourceCreator();
        DataSourceContainer container = DataSourceContainer.create(creator);
        container.update("testtoc", "1.0", "de");
	}
}
