/*
 * Extends the shared session properties with ERP-specific state: the session kind, toplines, grid
 * header row range, package combination, session and form VRC, a Corelli index and a form date.
 * The integer and long fields start at -1 to mean unset. getSessionId_Ext folds the backend
 * version, mode and toplines into the inherited session-id extension.
 */
package com.calravio.erp.server.fd.pipeline.document;

import com.calravio.webtop.server.fd.pipeline.document.IClassNameBuilder;
import com.calravio.webtop.server.fd.pipeline.document.SessionProperties;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.EnumeratedType;
import com.calravio.webtop.util.StringUtil;

/**
 * Subclass of SessionProperties that encapsulates properties for an ERP session.
 * In addition to common SessionProperties, ERPSessionProperties keeps the following
 * session-specific attributes:
 * <ul>
 *    <li>the toplines (if any)
 *    <li>the type of the session (one of: regular 4GL session, regular 3GL session, 
 *          MMT session, Parallel session, GBF session)
 * </ul>
 *
 */
public class ERPSessionProperties extends SessionProperties
{
    /**
     * Represents session type.
     */
    public static class Type extends EnumeratedType 
    {
        /**
         * The private constructor makes these five constants the only Type instances.
         */
        public static final Type REGULAR_4GL = new Type("4GL");
        public static final Type REGULAR_3GL = new Type("3GL"); 
        public static final Type MMT = new Type("mmt");
        public static final Type PARALLEL = new Type("parallel");
        public static final Type GBF = new Type("gbf");
        
        
        public static final EnumeratedType.Info info = new EnumeratedType.Info(Type.class);
        
        private Type( String a_constantName ) 
        {
            super(a_constantName); 
        }
    }
    
    /**
     * -1 means no toplines; hasToplines treats 0 and above as set, so 0 still adds '_tl0' to the
     * session-id extension.
     */
    private int m_toplines = -1;
    private Type m_type = Type.REGULAR_4GL;
    
    /**
     * -1 marks the grid header row bounds as unset; the setters do not check that the first row
     * does not exceed the last.
     */
    private int m_firstGridHeaderRow = -1;
    private int m_lastGridHeaderRow = -1;

    private String m_packageComb;

    private String m_sessionVRC;
    private String m_formVRC;
    
    private String m_corelliIndex;

    /**
     * -1 means no form date has been set.
     */
    private long m_formDate = -1;
     
    public ERPSessionProperties(IClassNameBuilder a_classNameBuilder)
    {
        super(a_classNameBuilder);
    }

    public Type getType()
    {
        return m_type;
    }

    public void setType( Type a_type )
    {
        // The message reaches Contract.require only when checks are on and the argument is null.
        // With checks off it always receives null, so a null type can then be stored.
        Contract.require( !Contract.isOff() && a_type == null 
                          ? "Null argument not allowed" 
                          : null );
        m_type = a_type;
    }

    public int getToplines()
    {
        return m_toplines;
    }

    public void setToplines( int a_toplines )
    {
        m_toplines = a_toplines;
    }

    public boolean hasToplines()
    {
        return m_toplines >= 0;
    }

    /**
     * Extends the inherited extension with the mode (except for BaanIV)
     * and with the toplines, if any.
     */
    public String getSessionId_Ext(String mode)
    {
        String extension = super.getSessionId_Ext(mode);

        // The mode is appended for every version other than BaanIV, including a null version. For
        // example, an inherited extension 'x', mode 'm', version Gemini and toplines 3 give
        // 'xm_tl3', while BaanIV gives 'x_tl3'.
        if (!BackendVersion.BAANIV.equals(this.getBackendVersion())) {
            extension = extension.concat(mode);
        }

        if ( hasToplines() ) {
            extension = extension.concat("_tl");
            extension = extension.concat(Integer.toString(this.getToplines()));
        }

       return extension;
    }


    public int getFirstGridHeaderRow()
    {
        return m_firstGridHeaderRow;
    }

    public void setFirstGridHeaderRow(int a_firstGridHeaderRow)
    {
        this.m_firstGridHeaderRow = a_firstGridHeaderRow;
    }

    
    public int getLastGridHeaderRow()
    {
        return m_lastGridHeaderRow;
    }

    /**
     * @param lastGridHeaderRow The lastGridHeaderRow to set.
     */
    public void setLastGridHeaderRow(int lastGridHeaderRow)
    {
        this.m_lastGridHeaderRow = lastGridHeaderRow;
    }

    public String getPackageComb()
    {
        return m_packageComb;
    }

    public void setPackageComb( String a_combination )
    {
        Contract.require( !Contract.isOff() && a_combination == null 
                          ? "Null argument not allowed" 
                          : null );
        m_packageComb = a_combination;
    }

    public String getFormVRC()
    {
        return m_formVRC;
    }

    public void setFormVRC( String a_formVRC )
    {
        m_formVRC = a_formVRC;
    }

    public String getSessionVRC()
    {
        return m_sessionVRC;
    }

    public void setSessionVRC( String a_sessionVRC )
    {
        m_sessionVRC = a_sessionVRC;
    }

    public final boolean usesVRC()
    {
        // VRC applies only when both the session and the form VRC have been set; one alone is not
        // enough.
        return m_formVRC != null && m_sessionVRC != null;
    }

    public boolean hasCorelliIndex() {
        return StringUtil.notEmpty(m_corelliIndex);
    }
    
    public String getCorelliIndex()
    {
        return m_corelliIndex;
    }

    public void setCorelliIndex(String a_corelliIndex)
    {
        this.m_corelliIndex = a_corelliIndex;
    }

    public long getFormDate()
    {
        return m_formDate;
    }
    
    public void setFormDate( long date )
    {
        m_formDate = date;
    }
}
