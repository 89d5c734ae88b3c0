package com.calravio.eboks.server;

import com.calravio.webtop.server.util.WebtopUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The help folders: the help of a backend's version in one language lies in
 * &lt;help folder&gt;&lt;backend&gt;/&lt;version&gt;/&lt;language&gt;/ (its language folder), its
 * table of contents in the language folder's toc/. The help folder is "help" in the
 * configuration folder.
 */
public final class FileUtil
{
    private FileUtil()
    {
    }

    /**
     * @return the help folder, ending with a separator
     */
    public static String getHelpDir()
    {
        // The configuration path is concatenated directly, so it must end with a separator.
        return WebtopUtils.getWebtopConfigPath() + "help" + File.separator;
    }

    /**
     * @return the language folder of the help of a backend's version, ending with a separator
     */
    public static String getLCDirectory(String a_backend, String a_version, String a_lc)
    {
        return getHelpDir() + a_backend + File.separator + a_version + File.separator + a_lc + File.separator;
    }

    /**
     * @return the backend of a language folder
     */
    public static String getBackend(String a_dir)
    {
        // File drops the trailing separator, so for help/b/1.0/de/ the grandparent is b; a path
        // with fewer levels gets a null parent and throws.
        return new File(a_dir).getParentFile().getParentFile().getName();
    }

    /**
     * @return the version of a language folder
     */
    public static String getVersion(String a_dir)
    {
        return new File(a_dir).getParentFile().getName();
    }

    /**
     * @return the language folders of the help folder, each ending with a separator
     */
    public static List<String> getLCDirectories()
    {
        List<String> directories = new ArrayList<String>();
        for (File backend : folders(new File(getHelpDir())))
        {
            for (File version : folders(backend))
            {
                for (File lc : folders(version))
                {
                    // getPath drops the trailing separator, so one is added back to match
                    // getLCDirectory.
                    directories.add(lc.getPath() + File.separator);
                }
            }
        }
        return directories;
    }

    private static File[] folders(File a_dir)
    {
        File[] folders = a_dir.listFiles(File::isDirectory);
        // A missing or unreadable folder counts as empty, so a missing help folder gives an empty
        // list.
        return folders == null ? new File[0] : folders;
    }
}
