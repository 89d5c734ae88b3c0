package com.calravio.eboks.server;

/**
 * Keeps the generated data of the help language folders up to date through one creator.
 */
public class DataSourceContainer
{
    private final DataSourceCreator m_creator;

    private DataSourceContainer(DataSourceCreator a_creator)
    {
        m_creator = a_creator;
    }

    public static DataSourceContainer create(DataSourceCreator a_creator)
    {
        return new DataSourceContainer(a_creator);
    }

    /**
     * Generates the data of the help of a backend's version in one language again when its files
     * changed.
     */
    public void update(String a_backend, String a_version, String a_lc)
    {
        // The language folder path ends with a separator, which the creator's file names rely on
        // when they append to it.
        m_creator.checkGenerated(FileUtil.getLCDirectory(a_backend, a_version, a_lc), a_version, a_lc);
    }
}
