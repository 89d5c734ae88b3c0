package com.calravio.webtop.server.usercontext;

import com.calravio.webtop.server.util.DOMWriter;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.WebTopServlet;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.parsers.DOMParser;
import org.jdom.JDOMException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps WUC-objects in memory. Controls concurrent usage of them.
 */
public class UserContextPool
{
	public static final String ATTR_USER = "USER";

	public static final String TRUE = "true";

	public static final String ATTR_READONLY = "READONLY";

	public static final String ATTR_NAME = "NAME";


	public static final String ATTR_REVISION = "REVISION";

	/**
	 * Enclose information needed for one WUC in memory
	 */
	protected class DocumentPoolElement
	{
		private Document 	m_document;
		private HttpSession m_editingSession;
		private String		m_frameworkId;
		private WUCKey		m_key;
		private List m_includeNames;

		/**
		 * Constructor.
		 * @param a_document holds WUC DOM-Document
		 * @param a_key		Key to access this WUC
		 * @param a_editingSession HttpSession from current request
		 * @param a_editable flag editable or readonly
		 */
		private DocumentPoolElement(Document a_document, WUCKey a_key, HttpSession a_editingSession, boolean a_editable)
		{
			m_includeNames = Collections.EMPTY_LIST;

			setDocument(a_document);
			m_key = a_key;
			if (a_editable)
			{
				// obtainAccessFor sets the editing session and binds it, so that the rights go
				// back when the session ends.
				m_frameworkId = WebTopServlet.getFrameworkId(a_editingSession);
				obtainAccessFor(a_editingSession);
			}
		}

		/**
		 * Private callback Methode
		 * @param a_document
		 */
		private void setDocument(Document a_document)
		{
			m_document = a_document;
		}

		/**
		 * Private callback methode
		 * @return m_document data structure
		 */
		private Document getDocument()
		{
			return m_document;
		}

		/**
		 * Check if I have got an editable DocumentPoolElement for a given session
		 * @param a_session HttpSession to be checked
		 * @return true if I have got editable rights for a_session
		 */
		private boolean isAccessibleFor(HttpSession a_session)
		{
			if (hasEditingSession() && a_session != null)
			{
				boolean ok = m_editingSession.getId().equals(a_session.getId());
				if (ok)
				{
					return java.util.Objects.equals(m_frameworkId, WebTopServlet.getFrameworkId(a_session));
				}
			}
			return false;
		}

		/**
		 * Obtain editing rights for a_session
		 * @param a_session HttpSession for which these rights will be obtained
		 * @return true obtain successful
		 */
		private boolean obtainAccessFor(HttpSession a_session)
		{
			if(a_session == null)
				return false;
			if (hasEditingSession())
			{
				if (a_session.getId().equals(m_editingSession.getId()))
				{
					// the session already holds the editing rights
					return true;
				}
				// A session that does not hold editing rights takes them over only when its
				// "forceAccess" attribute is the string "1"; otherwise access is refused.
				if (a_session.getAttribute("forceAccess") != null)
				{
					String forceAccess = (String)a_session.getAttribute("forceAccess");
					if (forceAccess.equals("1"))
					{
						// invalidate old m_editingSession
						// deadly sin meant to remove edit session; its binder releases the
						// rights, so the old session is kept here to close it
						HttpSession previousSession = m_editingSession;
						previousSession.invalidate();

						// and remove the documentPoolElement, while adding a new one that is
						// bound to a_session
						closeSession(previousSession);
						try
						{
							DocumentPoolElement documentPoolElement = createDocumentPoolElement(m_key, a_session, true);
							m_documentPool.put(m_key,documentPoolElement);
						}
						catch (UserContextException uce)
						{
							String error = "Failed to create new DocumentPoolElement for " + m_key;
	                        m_log.error(error + "\n" + uce.getMessage());
	                        uce.printStackTrace();
						}
						return true;
					}
				}
				// No access!
				return false;
			}
			else
			{
				// The binder is stored on the session, one per WUC, so that invalidating the
				// session releases the editing rights through sessionUnbound.
				UserContextSessionBinder bindUserContextToSession = new UserContextSessionBinder(this,a_session.getId());
				a_session.setAttribute("session.binder." + m_key, bindUserContextToSession);
				m_editingSession = a_session;
			}
			return true;
		}

		/**
		 * Check if there's a m_editingSession
		 * @return true if there's one.
		 */
		private boolean hasEditingSession()
		{
			return m_editingSession != null;
		}


		/**
		 * Close Session and release editing rights for the current
		 * DocumentPoolElement
		 * @param a_closingSession	HttpSession which ends it's editing rights,
		 * 							if valid, and this DocumentPoolElement will
		 *						  	be removed from the pool
		 */
		private void closeSession(HttpSession a_closingSession)
		{
			closeSessionById(a_closingSession.getId());
		}

		/**
		 * This methode takes over the job of closeSession for the HttpSession
		 * with a_sessionId. This is used to handle the unbinding of an
		 * UserContext object from a HttpSession.
		 * @param a_sessionId Id of the HttpSession object which holds the
		 * 	UserContext to be unbound.
		 */
		private void closeSessionById(String a_sessionId)
		{
			// Only the session that holds the editing rights can release them; other session ids
			// are ignored.
			if (m_editingSession != null &&
				a_sessionId.equals(m_editingSession.getId()))
			{
				// removeDocumentPoolElement only if document pool element has
				// been successfully unbound from this session.
				m_editingSession = null;

				// The pool entry is removed only after the editing session is cleared, and removal
				// marks the document READONLY.
				removeDocumentPoolElement(m_key);
			}
		}

		/**
		 * This method is called by UserContextSessionBinder if the HttpSession
		 * to which this UserContext has been bound invalidated.
		 */
		protected void sessionUnbound(String a_sessionId)
		{
			closeSessionById(a_sessionId);
		}

		/**
		 * Adds name of an included WUC object
		 * @param a_name
		 */
		private void addIncludeName(String a_name)
		{
			if (StringUtil.notEmpty(a_name))
			{
				// The shared empty list cannot be added to, so the first name swaps in a mutable
				// list.
				if(m_includeNames.isEmpty()) // initialize to an array list if it's not already been set
					m_includeNames = new ArrayList();
				m_includeNames.add(a_name);
			}
		}

		/**
		 * Did I already include the WUC 'a_name'? (Prevents loops or
		 * double merges).
		 * @param a_name
		 * @return true if the Document a_name has been included into m_document
		 */
		private boolean containsIncludeName(String a_name)
		{
			return m_includeNames.contains(a_name);
		}

		/**
		 * Requires an editing session; the maximum inactive interval is in seconds, so 1800
		 * becomes 1,800,000 ms before it is compared with the idle time. A session whose
		 * interval is zero or negative never times out, so its element never expires.
		 */
		public boolean expired()
		{
			try
			{
				long currentTime = (new java.util.Date()).getTime();
				long maxInactiveInterval = m_editingSession.getMaxInactiveInterval() * 1000;
				long lastAccessedTime = m_editingSession.getLastAccessedTime();
				return maxInactiveInterval > 0 && maxInactiveInterval < currentTime - lastAccessedTime;
			}
			catch(java.lang.IllegalStateException ex)
			{
				//this would be thrown is the session has already been invalidated
				return true;
			}
		}
	}

	/**
	 * Key object for the map of DocumentPoolElements.
	 */
	protected static class WUCKey
	{
		private String m_wucKey;
		private String m_environment;
		private String m_userName;
		private String m_wucName;

		/**
		 * WUC is unique within one environment for a user. So a WUC key
		 * consists of Environment (optional), BaanUser and WUC name.
		 * @param a_env name of BaanEnvironment (only with BaanAuthentication),
		 * can be null
		 * @param a_userName name of wei_user or wei_sproluseri
		 * @param a_wucName unique WUC name
		 */
		protected WUCKey(String a_env, String a_userName, String a_wucName)
		{
			if(a_env != null)
			{
				a_env = StringUtil.stringToIdentifier(a_env,false);
			}

			// A WUC name such as "env/name" overrides any given environment with the part before
			// the first separator and keeps the rest as the name.
			if (a_wucName != null && a_wucName.indexOf(File.separator) != -1)
			{
				int index = a_wucName.indexOf(File.separator);
				a_env = a_wucName.substring(0, index);
				a_env = StringUtil.stringToIdentifier(a_env,false);
				a_wucName = a_wucName.substring(index + 1);
			}

			m_wucKey = makeKeyString(a_env, a_userName, a_wucName);
			m_environment = a_env;
			m_userName = a_userName;
			m_wucName = a_wucName;
		}

		/**
		 * WUC is unique within one environment for a user. So a WUC key
		 * consists of Environment (optional), BaanUser and WUC name.
		 * @param a_session HttpSession from request
		 * @param a_userName name of wei_user or wei_sproluseri
		 * @param a_wucName unique WUC name
		 */
		protected WUCKey(HttpSession a_session, String a_userName, String a_wucName)
		{
			// The environment is used only when Baan authentication is on and a session is given.
			this((a_session != null && WebtopProperties.getInstance().useBaanAuthentication()?
					UserContextPool.getEnvironment(a_session) : null), a_userName, a_wucName);
		}

		/**
		 * 
		 * @see Object#equals(Object)
		 */
		public boolean equals(Object a_object)
		{
			if (a_object != null && a_object instanceof WUCKey)
			{
				WUCKey that = (WUCKey) a_object;
				// Equality compares the key string, which agrees with hashCode.
				return toString().equals(that.toString());
			}
			return false;
		}

		/**
		 * 
		 * @see Object#hashCode()
		 */
		public int hashCode()
		{
			return m_wucKey.hashCode();
		}

		/**
		 * 
		 * @see Object#toString()
		 */
		public String toString()
		{
			return m_wucKey;
		}

		/**
		 * 
		 * @return m_userName
		 */
		private String getUserName()
		{
			return m_userName;
		}

		/**
		 * 
		 * @return m_wucName
		 */
		private String getWUCName()
		{
			return m_wucName;
		}

		/**
		 * 
		 * @return m_environment
		 */
		private String getEnvironment()
		{
			return m_environment;
		}

		/**
		 * Create a key for map of a WUC document.
		 * Only if an environment is provided the key string contains
		 * environment information.
		 * 
		 * @param a_env
		 * @param a_userName
		 * @param a_wucName
		 * @return key string for this WUCKey
		 */
		private String makeKeyString(String a_env, String a_userName, String a_wucName)
		{
			if (a_env != null)
			{
				// Keys with and without environment differ, e.g. "env:user:wuc" versus "user:wuc".
				return a_env+":"+a_userName+":"+a_wucName;
			}
			return a_userName+":"+a_wucName;
		}
	}

	/**
	 * Special log which prefixes pool size to all messages.
	 */
	private class PoolLog extends UserContextLog
	{
		private PoolLog(String a_id)
		{
			super(a_id);
		}

		void info( String a_message )
		{
			super.info( poolSize() + a_message );
			return;
		}

		void warning( String a_message )
		{
			super.warning( poolSize() + a_message );
			return;
		}

		void error( String a_message )
		{
			super.error( poolSize() + a_message );
			return;
		}

		private String poolSize()
		{
			// For a pool of 3 entries the prefix is "[3]" followed by a tab.
			return "[" + Integer.toString( m_documentPool.size() ) + "]\t";
		}
	}

	/**
	 * static instance of this class
	 */
	static private UserContextPool m_instance = new UserContextPool();
	static
	{
		// Properties are loaded once when the class is initialised; any failure is only printed,
		// which leaves the pool map or storage null.
		m_instance.getUserContextProperties();
	}

	/**
	 * log handler
	 */
	private PoolLog m_log = new PoolLog("UserContextPool");

	/**
	 * map of DocumentPoolElements. The key is a WUCKey object.
	 */
	private Map m_documentPool = null;

	/**
	 * initial capacity of the document pool
	 */
	private int m_maxWUCPoolSize = 0;

	private UserContextStorage m_storage = null;

	private String m_defaultWUCName = null;

	/**
	 * hidden constructor for singleton
	 */
	private UserContextPool()
	{
	}

	/**
	 * standard method for getting the singleton.
	 * @return the singleton class
	 */
	public static UserContextPool getInstance()
	{
		return m_instance;
	}

	/**
	 * Some methods provide HttpSession based WUC file access.
	 * @param a_session HttpSession for request
	 * @return BaanEnvironment name
	 */
	private static String getEnvironment(HttpSession a_session)
	{
		String env = null;
		if(a_session != null)
		{
			if (WebTopServlet.getAttribute(a_session, "pgt") == null)
			{
				env = (String)WebTopServlet.getAttribute(a_session, "baan.environment");
			}
			else
			{
				env = null;
			}
		}
		return env;
	}

	/**
	 * Read Properties settings on class loading.
	 */
	private void getUserContextProperties()
	{
		try
		{
			WebtopProperties wp = WebtopProperties.getInstance();

			if (m_maxWUCPoolSize == 0)
				m_maxWUCPoolSize = wp.getUserContextPoolSize();

			if (m_documentPool == null)
				m_documentPool = Collections.synchronizedMap(new HashMap(m_maxWUCPoolSize,1));

			if (m_storage == null)
			{
				Class storage = Class.forName(wp.getUserContextPoolStorage());
				m_storage = (UserContextStorage)storage.newInstance();
			}

			if (m_defaultWUCName == null)
			{
				m_defaultWUCName = wp.getDefaultUserContext();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Opens the storage anew, so that it stores under the user context directory set now (after
	 * the configuration folder moved).
	 */
	public void reopenStorage()
	{
		m_storage = null;
		getUserContextProperties();
	}

	/**
	 * Return an existing or create a new DocumentPoolElement and put it into
	 * the DocumentPoolPool. Synchronized, so that two sessions cannot both create one for the
	 * same WUC and both take its editing rights.
	 * @param a_userName name of wei_user
	 * @param a_wucName unique WUC name
	 * @param a_onLoadSession HttpSession from request
	 * @param a_editable flag editable or readonly
	 * @return created/existing DocumentPoolElement
	 */
	private synchronized DocumentPoolElement getDocumentPoolElement4WUC(String a_userName,
												String a_wucName,
												HttpSession a_onLoadSession,
												boolean a_editable)
												throws UserContextException
	{
		// key for almost everything below
		WUCKey key = new WUCKey(a_onLoadSession, a_userName, a_wucName);
		// Expired elements are removed here, so a stale editing session cannot block a new one.
		DocumentPoolElement documentPoolElement = getNonExpiredDocumentPoolElement(key);

		if(documentPoolElement == null)
		{
			documentPoolElement = createDocumentPoolElement(key, a_onLoadSession, a_editable);
			//if the element has an editable session then add it to the pool
			if(documentPoolElement.hasEditingSession())
				m_documentPool.put(key, documentPoolElement);
		}

		if(a_onLoadSession != null && a_editable)
			documentPoolElement.obtainAccessFor(a_onLoadSession);
		// a forced take-over puts a new element into the pool
		documentPoolElement = (DocumentPoolElement)m_documentPool.getOrDefault(key, documentPoolElement);

		// cleanup any unnassigned DPE for key
		if(!documentPoolElement.hasEditingSession())
			removeDocumentPoolElement(key);

		return documentPoolElement;
	}

	/**
	 * Return DocumentPoolElement for a given WUCKey. If the element has expired
	 * then it will be removed from the pool and null will be returned
	 * @param a_wucKey key of the DocumentPoolElement to be retrieved
	 * @return DocumentPoolElement for the given WUCKey
	 */
	private DocumentPoolElement getNonExpiredDocumentPoolElement(WUCKey a_wucKey)
	{
		DocumentPoolElement documentPoolElement = (DocumentPoolElement)m_documentPool.get(a_wucKey);
		if(documentPoolElement != null && documentPoolElement.expired())
		{
			removeDocumentPoolElement(a_wucKey);
			documentPoolElement = null;
		}
		return documentPoolElement;
	}

	/**
			If a WUC is already edited return true
			@param a_session HttpSession from current request
			@param a_userName name of wei_user
		 	@param a_wucName = WUC name
	*/
	public boolean isReadonly(HttpSession a_session,String a_userName, String a_wucName )
	{
		WUCKey key = new WUCKey(a_session,a_userName, a_wucName);
		DocumentPoolElement elem = (DocumentPoolElement)m_documentPool.get( key );
		return elem != null && elem.hasEditingSession();
	}

	/**
	 * Open a UserContext document.
	 * @param a_userName BaanUserId or BaanUser
	 * @param a_wucName name (identifier) of UserContext file
	 * @param a_onLoadSession HttpSession from the current request. It will be bound
	 * to the wuc object (Document) and listen to unbindings from this HttpSession
	 * @param a_editable If open for READONLY or EDIT mode
	 * @param	a_importHomePages flag for merging the include documents
	 * @return DOM-Document, newly constructed or from main memory
	 */
	public final Document openWUC(String a_userName,
					String a_wucName, HttpSession a_onLoadSession, boolean a_editable,
					boolean a_importHomePages)
					throws UserContextException
	{
		DocumentPoolElement docPoolElement = getDocumentPoolElement4WUC( a_userName, a_wucName, a_onLoadSession, a_editable );
		Document wucDocument = null;
		// Only the session holding edit rights gets the live pooled document; everyone else gets a
		// deep copy marked READONLY.
		if(docPoolElement.isAccessibleFor(a_onLoadSession) && a_editable )
		{
			// editable version asked for and already present
			wucDocument = docPoolElement.getDocument();

			/*
				we need to set the environment as a session attribute 
				so that the userContextServlet will know to prepend the environment
				to the user context name when constructing the filename on the file
				system.
			*/
			String env = null;
			if (a_onLoadSession != null)
			{
				env = getEnvironment(a_onLoadSession);
			}
			// Throws NullPointerException when a_wucName is null.
			int index = a_wucName.indexOf(File.separator);
			if (index != -1 && a_editable)
			{
				env = a_wucName.substring(0,index);
                                if(a_onLoadSession != null)
                                {
                                    // The environment from the WUC name is stored in the session
                                    // so later file access uses the same environment.
                                    WebTopServlet.setAttribute(a_onLoadSession, "baan.environment", env);
                                }
			}

			if (a_importHomePages)
			{
				// Get list of UserContext INCLUDE input streams
				InputStream[] inputStreams = m_storage.getIncludeInputStreams(env,a_userName,a_wucName);
				Document[] includeDocs = null;
				try
				{
					includeDocs = getIncludeDocuments( inputStreams );
				}
				catch(Exception e)
				{
					m_log.error( "Failed to create Include Document " + new WUCKey(env,a_userName,a_wucName) + "\n" + e.getMessage() );
					closeStreams(inputStreams);
					throw new UserContextException("Failed to create Include Document " + new WUCKey(env,a_userName,a_wucName), e);
				}

				if (includeDocs != null && includeDocs.length > 0)
				{
					//1. Save current document to file and remove it.
					saveWUC( a_onLoadSession, wucDocument );
					removeDocumentPoolElement( new WUCKey(env, a_userName,a_wucName) );

					//2. Merge each include document into the WUC
					docPoolElement = getDocumentPoolElement4WUC( a_userName, a_wucName, a_onLoadSession, a_editable );
					wucDocument = docPoolElement.getDocument();

					UserContextIncludeMerger merger = new UserContextIncludeMerger(wucDocument);
					for (int i=0;i<includeDocs.length; i++)
					{
						Document includeDocument = includeDocs[i];
						String includeName = includeDocument.getDocumentElement().getAttribute(ATTR_NAME);
						// Include names already merged are skipped, which prevents double merges.
						if (!docPoolElement.containsIncludeName(includeName))
						{
							merger.mergeDocument(includeDocument);
							docPoolElement.addIncludeName(includeName);
						}
					}
					try
					{
						wucDocument = merger.getWucDocument();
						docPoolElement.setDocument(wucDocument);
					}
					catch(JDOMException e)
					{
						closeStreams(inputStreams);
						throw new UserContextException("Inclusion failure", e);
					}

					//3. Save the merged document
					saveWUC(a_onLoadSession, wucDocument );

					//4. release the input streams
					closeStreams(inputStreams);

					//5. delete include files after succesful merge
					m_storage.deleteIncludes(env,a_userName,a_wucName);
				}
			}
		}
		else
		{
			// The clone keeps the pooled document from being changed by read-only callers.
			wucDocument = (Document)docPoolElement.getDocument().cloneNode(true);
			wucDocument = makeReadOnly(wucDocument);
		}
		return wucDocument;
	}

	/**
	 * utility function for closing a set of inputStreams
	 * @param a_inputStreams array of InputStream objects to be closed
	 */
	private void closeStreams( InputStream[] a_inputStreams )
	{
		// Close failures are ignored so the remaining streams still get closed.
		for(int i = 0; i < a_inputStreams.length; i++ )
		{
			try
			{
				a_inputStreams[i].close();
			}
			catch( IOException ioe )
			{
				// don't do anything in this catch loop
			}
		}
	}

	/**
	 * Utility function for making the WUC document uneditable.
	 * @param a_wucDocument UserContext document to be made read-only
	 * @return identity for a_wucDocument
	 */
	private Document makeReadOnly( Document a_wucDocument )
	{
		a_wucDocument.getDocumentElement().setAttribute( ATTR_READONLY, TRUE );
		return a_wucDocument;
	}

	/**
	 * If a Document is NOT bound, it will not be written to file
	 * (opened for READONLY). Otherwise only bounded Document is written to file.
	 * @param a_session HttpSession from current request
	 * @param a_document UserContext data structure
	 * @param a_userName BaanUserId or BaanUser
	 * @param a_wucName name (identifier) of UserContext file
	 */
	final void onCloseWUC(HttpSession a_session,
					Document a_document, String a_userName, String a_wucName)
	{
		if(a_session != null)
		{
			try
			{
				// Requesting editable access here may create and load the element if it is not
				// pooled.
				DocumentPoolElement element = getDocumentPoolElement4WUC(a_userName, a_wucName, a_session, true);
				if(element.isAccessibleFor(a_session) && a_document != null)
				{
					saveWUC(a_session, a_document);
				}
				// Editing rights are released even when nothing was saved.
				element.closeSession(a_session);
			}
			catch(UserContextException e)
			{
				// A failed save keeps the editing rights, so that the pooled document can be saved
				// again; the failure is logged, not dropped.
				m_log.error("Failed to save UserContext " + a_userName + ":" + a_wucName + " on close\n" + e.getMessage());
			}
		}
	}

	/**
	 * Delete a WUC from main memory and from file system.
	 *
	 */
	public void deleteWUC(String a_userName, String a_wucName, HttpSession a_session)
	{
		String env = getEnvironment(a_session);
		WUCKey wucKey = new WUCKey(env,a_userName,a_wucName);
		DocumentPoolElement element = (DocumentPoolElement)m_documentPool.get(wucKey);
		// Deletion is allowed when no session is editing the WUC or when the caller is the editing
		// session.
		if(element == null || !element.hasEditingSession() || element.isAccessibleFor(a_session))
		{
			removeDocumentPoolElement(wucKey);
			m_storage.deleteWUCDoc(env,a_userName,a_wucName);
		}
	}

	/**
	 * Save a WUC document after dropping its READONLY flag.
	 * @param a_session HttpSession from current request
	 * @param a_document UserContext document to be saved
	 */
	final void saveWUCOverride(HttpSession a_session, Document a_document)
							throws UserContextException
	{
		a_document.getDocumentElement().removeAttribute(ATTR_READONLY);
		save(a_session, a_document);
	}

	/**
	 * List the WUC names stored for a user.
	 *
	 */
	public final String[] listWUCNames(HttpSession a_session, String a_userName)
	{
		if (a_userName != null)
		{
			String env = getEnvironment(a_session);
			return m_storage.listWUCDocs(env, a_userName);
		}
		return null;

	}

	/**
	 * List user names known to the UserContext storage.
	 * @return Array of user names
	 */
	public final String[] listUsers()
	{
		return m_storage.listUsers();
	}

	/**
	 * Check if a wucName exists for Baan environment and Baan or web user.
	 * @param a_session HttpSession for the current request. The session holds
	 * the current Baan environment (if BaanUserAuthentication)
	 * @param a_userName Baan user or web user name
	 * @param a_wucName name of the UserContext
	 * @return true if "a_wucName" exists, otherwise false
	 */
	public boolean existsWUCName(HttpSession a_session, String a_userName,
										String a_wucName)
	{
		String env = getEnvironment(a_session);
		return m_storage.existsWUCName(env, a_userName, a_wucName);
	}


	/**
	 * Store the WUC document with a new revision, unless it is marked
	 * READONLY.
	 * @param a_session HttpSession from current request. The session holds the
	 * current Baan environment (if BaanUserAuthentication)
	 * @param a_document data structure under which the UserContext is kept
	 * in main memory.
	 */
	final void saveWUC(HttpSession a_session, Document a_document)
							throws UserContextException
	{
		String readonly = a_document.getDocumentElement().getAttribute(ATTR_READONLY);
		// A document marked READONLY is never written.
		if(readonly != null && Boolean.valueOf(readonly).booleanValue())
		{
			// do nothing
		}
		else
		{
			addRevisionToElement(a_document, a_document.getDocumentElement());
			save(a_session,a_document);
		}
	}
	
	/**
	 * add Revision attribute to Element object
	 * @param a_document DOM Document 
	 * @param element Element object to add attribute to
	 */
	private void addRevisionToElement(Document a_document, Element element) 
	{
		Attr attr = a_document.createAttribute(ATTR_REVISION);
		// The revision is the current time in milliseconds.
		long revision = (new java.util.Date()).getTime();
		attr.setValue(String.valueOf(revision));
		element.setAttributeNode(attr);
	}

	/**
	 * store a UserContext document on disk.
	 * @param a_document UserContext document to save to disk
	 * @throws UserContextException
	 */
	private void save(HttpSession a_session,Document a_document)
					throws UserContextException
	{
		String env = getEnvironment(a_session);
		String user = a_document.getDocumentElement().getAttribute( ATTR_USER );
		String name = a_document.getDocumentElement().getAttribute( ATTR_NAME );
		// Documents without USER or NAME attributes are silently not saved.
		if(StringUtil.notEmpty(user) && StringUtil.notEmpty(name))
		{
			PrintWriter pout = m_storage.getWUCDocWriter(env,user,name);
			DOMWriter domwriter = new DOMWriter( pout );
			domwriter.print( a_document, 0 );
			pout.close();
			if (pout.checkError())
			{
				throw new UserContextException("Failed to write UserContext " + user + ":" + name);
			}
		}
	}

	/**
	 * Create a new WUC document using a user/name identifier for additional
	 * storage. If this WUC document has been existing before, it will be created
	 * from this file.
	 *
	 */
	private Document createDocument(HttpSession a_session, WUCKey a_wucKey)
								throws UserContextException
	{
		Document document = null;
		InputStream WUCStream = m_storage.getWUCDocInputStream(a_wucKey.getEnvironment(), a_wucKey.getUserName(), a_wucKey.getWUCName());
		if(WUCStream == null)
		{
			// fall back to the default WUC
			WUCStream = m_storage.getWUCDocInputStream(a_wucKey.getEnvironment(), "default", m_defaultWUCName);
		}

		try
		{
			if (WUCStream == null)
			{
				// Construct new document
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				document = factory.newDocumentBuilder().newDocument();
				Element rootElement = document.createElement( "USERCONTEXT" );
				rootElement.setAttribute( "VERSION", "1.0" );
				document.appendChild(rootElement);
				// A new empty document has no USER or NAME yet, so save skips writing it.
				saveWUC( a_session, document);
			}
			else
			{
				// Parse document from XML-file
				DOMParser parser = new DOMParser();
				disableExternalEntities(parser);
				parser.parse( new InputSource( WUCStream ) );
				if (WUCStream != null)
					WUCStream.close();
				document = parser.getDocument();
			}
			return document;
		}
		catch (Exception e)
		{
			m_log.error("Failed to create UserContext object " + a_wucKey + "\n" + e.getMessage());
			throw new UserContextException("Failed to create UserContext object " + a_wucKey + "\t" + e.getMessage());
		}
	}
	
	/**
	 * Create an array of Document objects from an array of input streams
	 * @param a_inputStreams Array of InputStreams
	 * @return Array of Documents created form the input streams
	 */
	private Document[] getIncludeDocuments(InputStream[] a_inputStreams)
	throws SAXException, IOException 
	{
		Document[] documents = new Document[a_inputStreams.length];
		// One parser is reused; each parse yields a new document.
		DOMParser parser = new DOMParser();
		disableExternalEntities(parser);
		for(int i=0; i<a_inputStreams.length; i++)
		{
			InputSource inputSource = new InputSource(a_inputStreams[i]);
			parser.parse(inputSource);
			documents[i] = parser.getDocument();
		}			
		return documents;
	}

	/**
	 * Keeps the parser from resolving external entities.
	 * @param a_parser parser to configure
	 */
	private static void disableExternalEntities(DOMParser a_parser) throws SAXException
	{
		// External general and parameter entities are not resolved while parsing stored or
		// included XML.
		a_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
		a_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	}
	
	/**
	 * Create an instance of DocumentPoolElement and assign it to a_editingSession 
	 * @param a_wucKey key of the WUC
	 * @param a_editingSession session for current user
	 * @param a_editable flag editable / readonly
	 * @return New instance of DocumentPoolElement
	 */
	private DocumentPoolElement createDocumentPoolElement(WUCKey a_wucKey ,
										HttpSession a_editingSession, boolean a_editable)
										throws UserContextException
	{
		Document WUCDocument = createDocument(a_editingSession, a_wucKey);
		WUCDocument.getDocumentElement().setAttribute( ATTR_USER, a_wucKey.getUserName() );
		WUCDocument.getDocumentElement().setAttribute( ATTR_NAME, a_wucKey.getWUCName() );
		return new DocumentPoolElement(WUCDocument,
															a_wucKey, a_editingSession, a_editable);
	}

	/**
	 * remove a DocumentPoolElement from the document pool
	 * @param a_wucKey key to identify the UserContext
	 * @return true if the DocumentPoolElement could be removed. If no
	 * DocumentPoolElement exists for the given key, this function will return false
	 */
	private boolean removeDocumentPoolElement(WUCKey a_wucKey)
	{
		if ( a_wucKey != null )
		{
			DocumentPoolElement docEl = (DocumentPoolElement)m_documentPool.get(a_wucKey);
			if (docEl != null)
			{
				// Marked READONLY so any holder of this document can no longer save it.
				makeReadOnly( docEl.getDocument() );
			}
			return m_documentPool.remove(a_wucKey) != null;
		}
		return false;
	}
}
