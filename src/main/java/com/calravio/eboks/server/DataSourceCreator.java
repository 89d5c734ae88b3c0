package com.calravio.eboks.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Makes the data (such as a menu) that is generated from the files of a help language folder, and
 * keeps file infos (each file's time and size) in an info file, which tell whether a folder
 * changed since the data was generated.
 */
public abstract class DataSourceCreator
{
    /** The file infos per info file, as saved there. */
    private final Hashtable<String, Properties> m_fileInfos = new Hashtable<String, Properties>();

    /**
     * @return the generated file of the language folder
     */
    public abstract String getFileName(String a_dir);

    /**
     * @return the data source of the language folder, on its generated file
     */
    public abstract Object create(String a_dir, String a_version, String a_lc);

    public abstract void generate(String a_dir, String a_version, String a_lc);

    /**
     * Generates again when the source files changed.
     */
    public abstract void checkGenerated(String a_dir, String a_version, String a_lc);

    public abstract void deleteGenerated(String a_dir, String a_version, String a_lc);

    /**
     * Compares the files of a folder with the infos saved in the info file, and saves theirs in
     * their place.
     *
     * @param a_remotePath the folder's path under the help folder, the files' key in the infos
     * @return whether a file was added, removed or changed since the infos were saved
     */
    protected boolean isDirectoryChanged(String a_localDir, String a_remotePath, String a_infoFile) throws IOException
    {
        Properties saved = getFileInfos(a_infoFile);
        Properties current = new Properties();
        // listFiles gives null for a missing or unreadable folder, which counts as no files, so a
        // removed folder compares as changed if infos were saved.
        File[] files = new File(a_localDir).listFiles(File::isFile);
        for (File file : files == null ? new File[0] : files)
        {
            // Each value is "<lastModified>,<length>", e.g. "1000,2048", so a touched file counts
            // as changed even with the same size.
            current.setProperty(a_remotePath + file.getName(), file.lastModified() + "," + file.length());
        }
        // The new infos replace the cached ones and are saved before returning, so the next call
        // compares against this scan even if generation afterwards fails.
        m_fileInfos.put(a_infoFile, current);
        saveFileInfos(a_infoFile);
        // Properties.equals ignores listing order; an empty folder with no saved infos gives
        // false.
        return !current.equals(saved);
    }

    /**
     * Forgets the infos of the info file (until they are saved, the file keeps them).
     */
    protected void emptyFileInfos(String a_infoFile)
    {
        m_fileInfos.put(a_infoFile, new Properties());
    }

    protected void saveFileInfos(String a_infoFile) throws IOException
    {
        try (OutputStream out = new FileOutputStream(a_infoFile))
        {
            getFileInfos(a_infoFile).store(out, null);
        }
    }

    private Properties getFileInfos(String a_infoFile) throws IOException
    {
        // The info file is read from disk only once per path; later calls use the cached copy.
        Properties infos = m_fileInfos.get(a_infoFile);
        if (infos == null)
        {
            infos = new Properties();
            // A missing info file gives empty infos, so any files present count as changed.
            if (new File(a_infoFile).isFile())
            {
                try (InputStream in = new FileInputStream(a_infoFile))
                {
                    infos.load(in);
                }
            }
            m_fileInfos.put(a_infoFile, infos);
        }
        return infos;
    }
}
