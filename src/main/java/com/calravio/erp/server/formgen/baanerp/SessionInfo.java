/*
 * Reads a session's header element once, in the constructor, and keeps every value in a final
 * field. The ID attribute becomes the session code, alongside the backend string, the session
 * type, three engine flags and the index collection of the main table. The getters only return
 * these values, and the two backend tests compare the stored string against BackendVersion
 * constants.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.fd.pipeline.document.BackendVersion;

import org.w3c.dom.Element;

/**
 * The header of a session: its code, type, backend, view settings and the indices of its main
 * table.
 */
class SessionInfo extends InfoObject
{
    private static final String ID_ATTR = "ID";
    private static final String BACKEND_TAG = "BACKEND";
    private static final String SESSION_TYPE_TAG = "SESSION_TYPE";
    private static final String DYNAMIC_INDEX_SWITCHING_TAG = "DYNAMIC_INDEX_SWITCHING";
    private static final String RICH_VIEW_TAG = "RICH_VIEW";
    private static final String REPEATING_GROUP_TAG = "REPEATING_GROUP";

    private final String m_shortName;
    private final String m_backend;
    private final SessionType m_sessionType;
    private final boolean m_dynamicIndexSwitching;
    private final boolean m_richView;
    private final boolean m_repeatingGroup;
    private final IndexCollection m_indexCollection;

    /**
     * @param a_headerElement the SESSION/HEADER element
     */
    SessionInfo(SessionDefinition a_sessDef, Element a_headerElement)
    {
        setSessDefReference(a_sessDef);
        // DOM getAttribute yields an empty string, not null, when the header has no ID.
        m_shortName = a_headerElement.getAttribute(ID_ATTR);
        m_backend = Util.getDataValueOf(a_headerElement, BACKEND_TAG);
        String sessionType = Util.getDataValueOf(a_headerElement, SESSION_TYPE_TAG);
        // A missing SESSION_TYPE leaves the type null instead of being looked up through
        // SessionType.info.
        m_sessionType = sessionType == null ? null : (SessionType) SessionType.info.baanValue(sessionType);
        m_dynamicIndexSwitching = Util.getERPEngineBoolean(a_headerElement, DYNAMIC_INDEX_SWITCHING_TAG);
        m_richView = Util.getERPEngineBoolean(a_headerElement, RICH_VIEW_TAG);
        m_repeatingGroup = Util.getERPEngineBoolean(a_headerElement, REPEATING_GROUP_TAG);
        // Built last, so every other field is already assigned when IndexCollection receives this
        // object.
        m_indexCollection = new IndexCollection(this, a_headerElement);
    }

    /**
     * @return the session code, e.g. "tdsls4100m000"
     */
    final String getShortName()
    {
        return m_shortName;
    }

    @Override
    final SessionType getSessionType()
    {
        return m_sessionType;
    }

    final boolean isBackendCorelli()
    {
        // The call is made on the constant, so a missing BACKEND (null) gives false rather than a
        // NullPointerException.
        return BackendVersion.CORELLI.equals(m_backend);
    }

    final boolean isBackendBaanIV()
    {
        return BackendVersion.BAANIV.equals(m_backend);
    }

    @Override
    final boolean hasDynamicIndexSwitching()
    {
        return m_dynamicIndexSwitching;
    }

    @Override
    final boolean hasRichView()
    {
        return m_richView;
    }

    @Override
    final boolean hasRepeatingGroup()
    {
        return m_repeatingGroup;
    }

    final IndexCollection getIndexCollection()
    {
        return m_indexCollection;
    }
}
