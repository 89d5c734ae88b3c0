package com.calravio.webtop.server.fd.pipeline.document;

import com.calravio.webtop.server.fd.pipeline.ExecutionException;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.PipelineUtil;

import java.util.Date;

public abstract class SessionProperties implements ISessionProperties {
	/** The sessionId. */
	private String m_sessionId;

	/** The sessionmode. */
	private String m_sessionMode;
	
	/** The language of the session. */
	private String m_language;
	
	private String m_backendVersion;
	
	private Date m_lastModified;
	
	private  IClassNameBuilder m_classNameBuilder;
	
	public SessionProperties(IClassNameBuilder a_classNameBuilder) {
		m_classNameBuilder = a_classNameBuilder;
	}
	
	@Override
	public String getLanguage() {
		return m_language;
	}
	
	@Override
	public String getSessionId() {
		return m_sessionId;
	}

	public String getSessionId_Ext(String a_mode) {
		// This always returns the empty string, whatever the mode.
		return "";
	}

	public void setLanguage(String a_language) {
		// Null is rejected only while contract checking is on.
		Contract.require(!Contract.isOff() && a_language == null ? "Null argument not allowed" : null);
		m_language = a_language;
	}

	public void setSessionId(String a_sessionId) {
		Contract.require(!Contract.isOff() && a_sessionId == null ? "Null argument not allowed" : null);
		m_sessionId = a_sessionId;
	}

	public String getBackendVersion() {
		return m_backendVersion;
	}

	public void setBackendVersion(String a_backendVersion) {
		// Unlike language and session id, this setter performs no null check.
		m_backendVersion = a_backendVersion;
	}

	public final void setSessionLastModified(Date a_lastModified) {
		m_lastModified = a_lastModified;
	}

	@Override
	public final Date getSessionLastModified() {
		return m_lastModified;
	}
	/**
	 * @return Returns the sessionMode.
	 */
	@Override
	public final String getSessionMode() {
		return m_sessionMode;
	}
	/**
	 * @param a_sessionMode The sessionMode to set.
	 */
	public final void setSessionMode(String a_sessionMode) {
		m_sessionMode = a_sessionMode;
	}
	

	@Override
	public String getClassName() {
		// Without a builder, the class name is the empty string, and no validation takes place.
		if (m_classNameBuilder != null) {
			String className = m_classNameBuilder.build();
			// Every built name is checked before it is returned. An invalid part raises an
			// ExecutionException.
			validateClassName(className);	
			return className;
		}
		return "";
	}
	
	public String getPackageName() {
		String className = getClassName();
        // This returns everything before the last dot. Example: "a.b.C" gives "a.b".
        return className.substring(0, className.lastIndexOf('.'));
	}
	
	private void validateClassName(String a_className) {
		String[] tokens = a_className.split(".");
		for (int i=0; i<tokens.length; i++){
			String token = tokens[i];
			// A part is valid only if makeValidJava returns it unchanged.
			if (!token.equals(PipelineUtil.makeValidJava(token))) {
				throw ExecutionException.createGeneralException("Error receiving data","Invalid formatted classname passed",null,false);
			}
		}
	}
	
	public final IClassNameBuilder getClassNameBuilder() {
		return m_classNameBuilder;
	}
}
