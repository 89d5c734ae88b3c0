/*
 * Wraps a BackendStorage data source tied to one session id. A SelectedView is registered as its
 * dependent, so the view follows the storage.
 */
package com.calravio.webtop.server.webtopform;

import com.calravio.webtop.server.fom.BackendStorage;
import com.calravio.webtop.server.fom.DataSourceView;
import com.calravio.webtop.server.fom.Location;
import com.calravio.webtop.server.fom.SelectedView;

public class WFBackend extends WFBaseDataSource
{
    private DataSourceView m_view;

    private WFBackend()
    {

    }

    public WFBackend(String a_sessionId, boolean a_focusEventsNeeded)
    {
        // The session id serves as both backend id and source id, and the view id adds a suffix:
        // session "s1" gives view "s1.selected".
        this(a_sessionId, "BaanERP", a_focusEventsNeeded, a_sessionId, a_sessionId + ".selected");
    }

    private WFBackend(String a_backendId, String a_backendType, boolean a_focusEventsNeeded, String a_sourceId, String a_viewId)
    {
        // The storage is created and stored as the data source before it is configured, so
        // getBackendStorage can return it at any point afterwards.
        BackendStorage backendStorage = new BackendStorage(a_backendId);

        setDataSource(backendStorage);

        // The backend type string is turned into a Location.Type by valueOf.
        backendStorage.setLocation(new Location(Location.Type.valueOf(a_backendType),
                a_focusEventsNeeded, a_sourceId));
        m_view = new SelectedView(a_viewId);
        backendStorage.addDependent(m_view);
    }

    /**
     * Casts the stored data source back to its concrete type; it holds only as long as
     * setDataSource received a BackendStorage.
     */
    BackendStorage getBackendStorage()
    {
        return (BackendStorage)getDataSource();
    }

}
