/*
 * Holds a single DataSource reference for form-level data source wrappers to set and read.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.DataSource;

abstract class WFBaseDataSource
{
    private DataSource m_dataSource;

    final DataSource getDataSource()
    {
        return m_dataSource;
    }

    final void setDataSource(DataSource a_dataSource)
    {
        m_dataSource = a_dataSource;
    }
}
