package com.calravio.webtop.server.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Base WebTop Exception class to which all custom WebTop exceptions must
 * conform.
 */
public class WebTopException extends RuntimeException implements
		IExceptionContainer
{

	// fallback messages used when no localized resource is found
	private final static Map<String, String> s_messages = new HashMap<String, String>();
	/**
	 * These texts are used only when ResourceManager has no translation; "[n]" markers are later
	 * replaced by message arguments.
	 */
	static
	{
		s_messages.put("message.not.found",
				"Message with code \"[0]\" has not been found!");
		s_messages
				.put(
						"message.test.1",
						"Errorcode {[0]} with args {[1]},{[2]} and {[3]} has occurred!");
		s_messages
				.put(
						"message.test.2",
						"Errorcode {[0]} with args {[1]},{[a]} and {[3]} has occurred!");
		s_messages
				.put(
						"message.test.3",
						"Errorcode {[0]} with args {[1]},{[2]} and {[6]} has occurred!");
		s_messages
				.put(
						"message.test.4",
						"Errorcode {[0]} with args {[1]},{[2]} and {[3} has occurred!");
		s_messages
				.put(
						"message.test.5",
						"Errorcode {[0]} with args {[1]},{[]} and {[3} has occurred!");

	}

	/**
	 * Informational
	 */
	public static final int INFO = 1;

	/**
	 * Normal (or WARNING)
	 */
	public static final int GENERAL = 2;

	/**
	 * Session-fatal
	 */
	public static final int SESSION_FATAL = 3;

	/**
	 * WebTop-fatal
	 */
	public static final int WEBTOP_FATAL = 4;

	// All members

	private String m_userMessage;

	private StringBuffer m_loggingInfo;

	private String m_additionalDetails;

	private int m_category;

	private Throwable m_throwable;

	private final boolean m_doi18n;

	private String m_icon;

	private String m_args[];

	// Factory methods

	public static WebTopException createInfoException(String a_userMessage,
			String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
	{

		return new WebTopException(INFO, a_userMessage, a_additionalDetails,
				a_throwable, a_doi18n);
	}

	public static WebTopException createGeneralException(
			String a_userMessage, String a_additionalDetails,
			Throwable a_throwable, boolean a_doi18n)
	{

		return new WebTopException(GENERAL, a_userMessage,
				a_additionalDetails, a_throwable, a_doi18n);
	}

	public static WebTopException createSessionFatalException(
			String a_userMessage, String a_additionalDetails,
			Throwable a_throwable, boolean a_doi18n)
	{

		return new WebTopException(SESSION_FATAL, a_userMessage,
				a_additionalDetails, a_throwable, a_doi18n);
	}

	public static WebTopException createWebtopFatalException(
			String a_userMessage, String a_additionalDetails,
			Throwable a_throwable, boolean a_doi18n)
	{

		return new WebTopException(WEBTOP_FATAL, a_userMessage,
				a_additionalDetails, a_throwable, a_doi18n);
	}

	// Needed for setting language before making localized messages

	private String m_language = null;

	// Protected ctor to a) avoid direct instantiation here
	// and b) allow particular subclass instantiation
	protected WebTopException(int a_category, String a_userMessage,
			String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
	{

		m_category = a_category;
		m_userMessage = a_userMessage;
		// Details never stay null, so the " <= " chain below can always be appended.
		m_additionalDetails = (a_additionalDetails != null ? a_additionalDetails
				: "");

		if (a_throwable != null)
		{

			m_additionalDetails += " <= ";

			if (a_throwable instanceof WebTopException)
			{

				// Only a nested WebTopException adds its details; other causes just leave the " <=
				// " marker.
				m_additionalDetails += ((WebTopException) a_throwable)
						.getDetails();
			}
		}

		m_throwable = a_throwable;
		m_doi18n = a_doi18n;
		m_loggingInfo = new StringBuffer();

		// Define default category icons
		switch (m_category)
		{
		case INFO:
			m_icon = "info.gif";
			break;

		default:
			m_icon = "error.gif";
			break;
		}
	}

	public String getMessage()
	{
		String msg;
		// Text comes, in order, from the user message, then the cause's message or toString, then
		// the category text.
		if (m_userMessage == null)
		{
			Throwable t = getException();
			if (t != null)
			{
				msg = t.getMessage();
				if (msg == null)
				{
					msg = t.toString();
				}
			} else
			// consider category message as a last option
			{
				msg = getCategoryMessage();
			}
		} else
		{
			if (m_doi18n)
			{
				msg = getResourceString(m_userMessage);
			} else
			{ // no language parsing required!
				msg = m_userMessage;
			}

		}
		// Arguments are applied to whichever text was chosen, including fallback texts.
		return replaceArgs(msg, m_args);
	}

	public Throwable getException()
	{
		return m_throwable;
	}

	public final int getCategory()
	{
		int category = m_category;

		Throwable t = getException();
		if (t != null)
		{
			if (t instanceof WebTopException)
			{
				// The most severe category in the cause chain wins, so a nested fatal error keeps
				// an outer info exception fatal.
				if (((WebTopException) t).getCategory() > category)
				{
					category = ((WebTopException) t).getCategory();
				}
			}
		}
		return category;
	}

	public final String getCategoryMessage()
	{
		return getResourceString("webtop.error.category." + m_category);
	}

	/**
	 * Tries to obtain the localized string using language set by caller
	 * 
	 */
	protected String getResourceString(String a_resourceId)
	{
		String msg = ResourceManager.getMessage(m_language, a_resourceId);
		// ResourceManager returns the id unchanged when nothing is found; that is the signal to
		// use the built-in texts and finally "message.not.found".
		if (msg.equals(a_resourceId))
		{
			msg = s_messages.get(a_resourceId);
			if (msg == null)
			{
				msg = s_messages.get("message.not.found");
			}
		}
		return msg;
	}

	public String getDetailsMessage()
	{
		return com.calravio.webtop.server.util.ExceptionUtil.stackTraceFor(this);
	}

	public final void setLanguage(String a_language)
	{
		m_language = a_language;
	}

	public final String getLanguage()
	{
		return m_language;
	}

	public void setMessageArgs(String[] a_args)
	{
		m_args = a_args;
	}

	/**
	 * Gets the additional details message that was passed at creation time.
	 * 
	 */
	public String getDetails()
	{
		return m_additionalDetails != null ? m_additionalDetails : "";
	}

	/**
	 * Gets the name of the icon to use for this exception
	 * 
	 */
	public String getIcon()
	{
		return m_icon;
	}

	/**
	 * Sets a new name of the icon to use for this exception
	 * 
	 */
	public void setIcon(String a_icon)
	{
		m_icon = a_icon;
	};

	public final String getLoggingInfo()
	{
		// A copy is built so repeated calls never append the cause twice to the stored buffer.
		StringBuffer info = new StringBuffer(m_loggingInfo.toString());
		if (m_throwable != null)
		{
			info.append(": ");
			if (m_throwable instanceof WebTopException)
			{
				info.append(((WebTopException) m_throwable).getLoggingInfo());
			} else
			{
				info.append(m_throwable.toString());
			}
		}
		return info.toString();
	}

	public final void addLoggingInfo(String a_loggingInfo)
	{
		m_loggingInfo.append(a_loggingInfo);
	}

	public String getMessageId()
	{
		// Only a translated exception has a message id; plain text messages return null.
		return (m_doi18n ? m_userMessage : null);
	}

	/**
	 * Replaces the placeholders of type [n], where n is the argument index,
	 * with the values specified in a_args. In case a_args is null the original text is returned.
	 */
	private String replaceArgs(String a_str, String[] a_args)
	{
		String result = a_str;
		if (a_args != null)
		{
			for (int i = 0; i < a_args.length; i++)
			{
				// Each index replaces every occurrence of its marker, so ["E1","a"] turns "[0] in
				// [1]" into "E1 in a"; markers without an argument stay as they are.
				String replace = "[" + i + "]";
				result = (result.replace(replace, a_args[i]));
			}
		}
		return result.toString();
	}
}
