package com.calravio.webtop.server.usercontext;

import javax.servlet.http.HttpSession;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A user's WUC (WebTop user context), opened through the {@link UserContextPool}: the editing
 * session gets the pool's live document, every other caller a read-only copy.
 * <p>
 * A value is kept as the text of
 * <code>&lt;USERCONTEXT&gt;&lt;backend&gt;&lt;section&gt;&lt;key NAME="name"&gt;value</code>, e.g.
 * the ERP environment as
 * <code>&lt;erp&gt;&lt;settings&gt;&lt;environment NAME="baan.environment"&gt;prod&lt;/environment&gt;</code>.
 */
public class UserContext
{
	private final Document m_document;

	/**
	 * Opens the WUC read-only, without a session.
	 */
	public UserContext(String a_user, String a_wucName) throws UserContextException
	{
		this(a_user, a_wucName, null, false);
	}

	/**
	 * Opens the WUC read-only for the session (which holds the ERP environment).
	 */
	public UserContext(String a_user, String a_wucName, HttpSession a_session) throws UserContextException
	{
		this(a_user, a_wucName, a_session, false);
	}

	/**
	 * Opens the WUC; for editing, its include files are merged in first.
	 *
	 * @throws UserContextException also when there is no user (e.g. before the login)
	 */
	public UserContext(String a_user, String a_wucName, HttpSession a_session, boolean a_editable) throws UserContextException
	{
		if (a_user == null)
		{
			throw new UserContextException("No user to open the user context \"" + a_wucName + "\" for");
		}
		// The editable flag is passed twice, because it also decides whether include files are
		// merged into the WUC.
		m_document = UserContextPool.getInstance().openWUC(a_user, a_wucName, a_session, a_editable, a_editable);
	}

	public Document getDocument()
	{
		return m_document;
	}

	/**
	 * @return the value, or null when the WUC does not hold it
	 */
	public String getWUCValue(String a_backend, String a_section, String a_key, String a_name)
	{
		// A missing backend or section gives a null parent, which child treats as no match, so the
		// result is null rather than an exception.
		Element section = child(child(m_document.getDocumentElement(), a_backend, null), a_section, null);
		Element value = child(section, a_key, a_name);
		// getTextContent joins the text of all descendants, so nested markup is flattened into one
		// string.
		return value == null ? null : value.getTextContent();
	}

	private static Element child(Element a_parent, String a_tag, String a_name)
	{
		// Only direct children are searched, and the first match in document order wins. With a
		// null name, any NAME attribute matches.
		for (Node node = a_parent == null ? null : a_parent.getFirstChild(); node != null; node = node.getNextSibling())
		{
			if (node instanceof Element && node.getNodeName().equals(a_tag)
				&& (a_name == null || a_name.equals(((Element)node).getAttribute("NAME"))))
			{
				return (Element)node;
			}
		}
		return null;
	}
}
