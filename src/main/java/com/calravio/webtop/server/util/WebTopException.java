package com.calravio.webtop.server.util;

import java.util.Hashtable;

/**
 * A <I>WebTopExcpetion</I> is meant to be used throughout the
 * WebTop code.  It's a base exception that provides various
 * levels of information that can be used to
 * (a) display info to the user and
 * (b) log detailed information for debugging.
 *
 * WebTopExeptions can be nested and thereby create an exception trace.
 *
 * Parts of the information can be provided language sensitive. This
 * means that the UI of the web tier can get a linguistic exception
 * message. For this to work the language of the user session has to be
 * set.</p>
 *
 * @see IExceptionContainer
 */
public class WebTopException
extends RuntimeException
implements IExceptionContainer {

    /**
     * This is a hardcoded map of messages to be used when their keys are not
     * found in PropertyBundles.  Currently it only holds messages associated
     * with meta exceptions that will be thrown if resource bundle lookups fail
     * for regular WebTopException messages.
     */
    private static final Hashtable s_messages = new Hashtable();

    /**
     * This exception represents an informational message.  Much akin to
     * a warning.
     * <p>Example messages for this exception type may be:</p>
     * <ul>
     * <li>Finished docuemnt</li>
     * <li>Unassigned new tasks for user</li>
     * </ul>
     */
    public static final int INFO = 1;
    /**
     * This exception represents a general error.
     */
    public static final int GENERAL = 2;

    /**
     * Fatal to the current user session only; see createSessionFatalException.
     */
    public static final int SESSION_FATAL = 3;

    /**
     * The most severe category; getCategory relies on higher numbers meaning more severe.
     */
    public static final int WEBTOP_FATAL = 4;


    /**
     * The error message intended to be seen by the user.
     */
    private String m_userMessage;

    /**
     * Buffer for internal detailed information to be used for logging
     */
    private StringBuffer m_loggingInfo;

    /**
     * Additional detailed information about the error.
     */
    private String m_additionalDetails;

    /**
     * The category of the exception, i.e information, general or fatal.
     */
    private int m_category;

    /**
     * The previous exception in the trace (Throwable)
     */
    private Throwable m_throwable;

    /**
     * Indicates whether the message is coming from the RB (<code>true</code> or
     * if it is a "straight" message already.
     */
    private boolean m_doi18n;

    /**
     * The icon to use when displaying the exception
     */
    private String m_icon;

    /**
     * Arguments used to parameterize the user message
     */
    private String[] m_args;

    /**
     * Creates an information exception. An exception for an information
     * message as it may occur on specific actions.
     * <p>The constructor accepts three strings.  One for the main human
     * readable message to be displayed. Another to carry additional
     * detailed information that will be displayed on request (optional).
     * The third string carries internal debug information that will <B>not</B>
     * be displayed.
     *
     * @param a_userMessage The user message
     * @param a_additionalDetails The details of the message
     * @param a_throwable The throwable of this exception.
     * @param a_doi18n <code>true</code> if the message should be taken from the RB
     * @return A new information exception.
     * @see ExceptionUtil
     */
    public static WebTopException createInfoException(
        String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        return new WebTopException(INFO, a_userMessage, a_additionalDetails, a_throwable, a_doi18n);
    }

    /**
     * Creates a general exception. The exception is created with a user message
     * and a detailed message.
     *
     * @param a_userMessage The user message
     * @param a_additionalDetails The details of the message
     * @param a_throwable The throwable of this exception.
     * @param a_doi18n <code>true</code> if the message should be taken from the RB
     * @return The general exception.
     * @see ExceptionUtil
     */
    public static WebTopException createGeneralException(
        String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        return new WebTopException(GENERAL, a_userMessage, a_additionalDetails, a_throwable, a_doi18n);
    }

    /**
     * Creates a fatal exception. An exception for a fatal error that makes it impossible for
     * the current session to proceed
     *
     * @param a_userMessage The user message
     * @param a_additionalDetails The details of the message
     * @param a_throwable The thrown exception.
     * @param a_doi18n <code>true</code> if the message should be taken from the RB
     * @return The new fatal exception
     * @see ExceptionUtil
     */
    public static WebTopException createSessionFatalException(
        String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        return new WebTopException(SESSION_FATAL, a_userMessage, a_additionalDetails, a_throwable, a_doi18n);
    }

    /**
     * Creates an exception of category WEBTOP_FATAL, which means that something
     * has happened that is so fatal that we can't let the session continue anymore
      *
     * @param a_userMessage The user message
     * @param a_additionalDetails The details of the message
     * @param a_throwable The thrown exception.
     * @param a_doi18n <code>true</code> if the message should be taken from the RB
     * @return The new fatal exception
     * @see ExceptionUtil
     */
    public static WebTopException createWebtopFatalException(
        String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        return new WebTopException(WEBTOP_FATAL, a_userMessage, a_additionalDetails, a_throwable, a_doi18n);
    }

    /** The language currently used for providing error messages */
    private String m_language = null;

    /**
     * Initializes map from key to messages for use when looking up messages in
     * our resources has failed and we need to generate an exception about
     * this.
     */
    static
    {
        // "[0]" is filled in by replaceArgs from the message args, when any are set.
        s_messages.put ("message.not.found", "Message with code \"[0]\" has not been found!");
        
        // these are just for testing multi-id functionality
        s_messages.put ("message.test.1", "Errorcode {[0]} with args {[1]},{[2]} and {[3]} has occurred!");
        s_messages.put ("message.test.2", "Errorcode {[0]} with args {[1]},{[a]} and {[3]} has occurred!");
        s_messages.put ("message.test.3", "Errorcode {[0]} with args {[1]},{[2]} and {[6]} has occurred!");
        s_messages.put ("message.test.4", "Errorcode {[0]} with args {[1]},{[2]} and {[3} has occurred!");
        s_messages.put ("message.test.5", "Errorcode {[0]} with args {[1]},{[]} and {[3} has occurred!");
    }

    /**
     * Creates a WebTopException. This constructor is protected. Callers must use
     * the various factory methods of this class to create the exception object
     */
    protected WebTopException(
        int a_category, String a_userMessage, String a_additionalDetails, Throwable a_throwable, boolean a_doi18n)
    {
        super();
        m_category = a_category;
        m_userMessage = a_userMessage;
        // Null details become "", so the appends below never produce the text "null".
        m_additionalDetails = a_additionalDetails != null ? a_additionalDetails : "";
        if (a_throwable != null) {
            // " <= " marks a cause. Only a nested WebTopException adds its own details, so details
            // chain down the whole cause list.
            m_additionalDetails += " <= ";
            if (a_throwable instanceof WebTopException) m_additionalDetails += ((WebTopException)a_throwable).getDetails();
        }
        m_throwable = a_throwable;
        m_doi18n = a_doi18n;
        m_loggingInfo = new StringBuffer();

        // Only INFO gets the info icon; every other category, even unknown values, shows the error
        // icon.
        switch (m_category) {
            case INFO:
                m_icon ="info.gif";
                break;

            default:
                m_icon = "error.gif";
                break;
        }
    }

    /**
     * @see java.lang.Throwable#getMessage()
     */
    public String getMessage()
    {
        String msg;
        
        // With no user message the cause's text is used, else its toString, and with no cause the
        // localized category name.
        if (m_userMessage == null) {
            Throwable t = getException();
            if (t != null)
            {
	            msg = t.getMessage();
	            if (msg == null)
	                msg = t.toString();
            }
            else
            	msg = getCategoryMessage();
        } 
        else if (m_doi18n) {
            msg = getResourceString (m_userMessage);
        } 
        else {
            msg = m_userMessage;
        }
        
        // Arguments are substituted into every message path, even ones taken from a cause.
        return replaceArgs(msg, m_args);
    }

    /**
     * If the exception contains a previous exception in the trace this is
     * returned, otherwise null is returned.
     *
     * @return Throwable The previous exception in the trace or null
     */
    public Throwable getException()
    {
        return m_throwable;
    }

    /**
     * Provides the category of the exception.
     *
     * @return The category of this exception
     */
    public final int getCategory()
    {
        int category = m_category;
        Throwable t = getException();
        if (t != null && t instanceof WebTopException) {
            WebTopException wte = (WebTopException)t;
            // The more severe of this category and the cause's, taken recursively, so a fatal
            // cause makes the whole chain fatal.
            if (wte.getCategory() > category) category = wte.getCategory();
        }
        return category;
    }

    /**
     * Provides a text name for the category. The name is used for titles, etc.
     *
     * @return The category associated with this exception
     */
    public final String getCategoryMessage()
    {
        return getResourceString ("webtop.error.category." + m_category);
    }

    /**
     * Gets a resource message from the UI resources.
     * @param a_resourceId
     * @return String The requested message.
     */
    protected String getResourceString(String a_resourceId)
    {
        String msg = ResourceManager.getMessage (m_language, a_resourceId);
        // Getting the id itself back is taken to mean "not found"; the local table is then tried,
        // and finally the generic "message.not.found" text.
        if (msg.equals(a_resourceId)) {
            // fall back to our truly hardcoded hashtable
            msg = (String)s_messages.get(a_resourceId);
            // The generic fallback keeps its "[0]" placeholder unless args were set.
            if (msg == null) {
                // Ahh, it's not even in the hardcoded table!  So we can 
                // only put something very general up as many assumptions
                // can't be made.
                msg = (String)s_messages.get ("message.not.found");
            }
        }
        return msg; 
    }

    /**
     * Gets the details message. This is extracted from the stack trace.
     *
     * @return The details message
     */
    public String getDetailsMessage()
    {
        return ExceptionUtil.stackTraceFor(this);
    }

    /**
     * Sets the language to be used for providing error messages.
     *
     * @param a_language The ISO code of the language currently used
     */
    public final void setLanguage(String a_language)
    {
        m_language = a_language;
    }

    /**
     * Provides the language in which error messages are provided.
     *
     * @return The ISO code of the language currently used
     */
    public final String getLanguage()
    {
        return m_language;
    }

    /**
     * Sets the arguments for parameterizing the message.
     * @param a_args
     */
    public void setMessageArgs(String[] a_args)
    {
        this.m_args = a_args;        
    }

    /**
     * Provide detailed information about this exception. This is a user-visible
     * attribute defining details about the error message
     *
     * @return The detail information
     */
    public String getDetails()
    {
        return m_additionalDetails != null ? m_additionalDetails : "";
    }

    /**
     * Get the icon of the exception
     * @return The icon of the exception
     */
    public String getIcon()
    {
        return m_icon;
    }

    /**
     * Set the icon of the exception
     * @param a_icon The icon of the exception
     */
    public void setIcon(String a_icon)
    {
        m_icon = a_icon;
    }

    /**
     * Provide internal logging information.  This characterizes not only
     * this exception, but also nested exceptions and thereby creates a
     * stack dump of the object (not the VM!).
     *
     * @return The internal exception information
     */
    public final String getLoggingInfo()
    {
        // Copies the buffer so the nested info appended below never lands in this exception's own
        // logging info.
        StringBuffer info = new StringBuffer(m_loggingInfo.toString());
        if (m_throwable != null) {
            info.append(": ");
            if (m_throwable instanceof WebTopException) {
                WebTopException wte = (WebTopException)m_throwable;
                // Recurses through nested WebTopExceptions, e.g. "a: b: java.io.IOException",
                // ending at the first other throwable.
                info.append(wte.getLoggingInfo());
            } else {
                info.append(m_throwable.toString());    
            }
        }
        return info.toString();
    }

    /**
     * Add internal information for persisting of the exception.
     *
     * @param a_loggingInfo The exception information to add.
     */
    public final void addLoggingInfo(String a_loggingInfo)
    {
        m_loggingInfo.append(a_loggingInfo);
    }

    /**
     * {@inheritDoc}
     */
    public String getMessageId()
    {
        // Only i18n messages have an id; a literal message gives null.
        if (m_doi18n) return m_userMessage;
        else return null;
    }

    /**
     * Returns a given string with its individual args substituted within.
     * <p>
     * Arguments are format-commands of the form <code>[N]</code> where "N" is
     * an integer representing the position in the given arguments array where
     * to substitute that argument's string representation with.
     *
     * @param a_str The unformatted string
     * @param a_args The arguments to format the string with
     * @return The formatted string
     */
    private String replaceArgs(String a_str, String[] a_args)
    {
        String result = a_str;

        if (a_args != null) {
            // Index i replaces "[i]"; with args {"x","y"}, "[0] and [1]" becomes "x and y". A null
            // arg leaves its placeholder as written.
            for (int i = 0; i < a_args.length; i++) {
                String replace = "[" + i + "]"; //[1] [2], ...
                // Literal replacement, so the brackets are not taken as a regex class
                if (a_args[i] != null)
                    result = result.replace(replace, a_args[i]);
            }
        }

        return result.toString();
    }

}
