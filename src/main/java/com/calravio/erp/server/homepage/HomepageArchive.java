/*
 * Pairs an existing directory with homepage info and resolves the homepage file inside that
 * directory, named by the info's name.
 */
package com.calravio.erp.server.homepage;

import java.io.File;

public class HomepageArchive implements IHomepageArchive {

    private final IHomepageInfo m_homepageInfo;
    private final File m_location;

    public HomepageArchive( File location, IHomepageInfo homepageInfo ) throws HomepageException {
        // The existence check runs first because isDirectory is also false for a missing path, so
        // each case keeps its own message.
        if ( !location.exists() ) {
            throw new HomepageException( "Location does not exists", -100 );
        }

        if ( !location.isDirectory() ) {
            throw new HomepageException( "Location must be a directory", -100 );
        }

        m_location = location;
        m_homepageInfo = homepageInfo;
    }

    public File getFile() {
        // A new File is built on every call.
        return new File( m_location, m_homepageInfo.getName() );
    }

    public final IHomepageInfo getHomepageInfo() {
        return m_homepageInfo;
    }

}
