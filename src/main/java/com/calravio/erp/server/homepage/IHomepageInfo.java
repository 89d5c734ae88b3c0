package com.calravio.erp.server.homepage;

/**
 * What is known of a homepage: its name, the name of its archive file.
 */
public interface IHomepageInfo {
    /**
     * Also the name of the homepage's archive file.
     */
    String getName();
}
