package com.calravio.erp.server.homepage;

import java.io.File;

/**
 * An archive of a homepage: its file, and the homepage info it is made for.
 */
public interface IHomepageArchive {
    /**
     * The archive file, named after the homepage info's name.
     */
    File getFile();

    IHomepageInfo getHomepageInfo();
}
