package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.util.WebTopException;

/**
 * Exception for the runtime pipe line in the backend. The exception contains a
 * type - Generator, Xfe or Qbr - indicating the type of exception that has
 * occurred.
 */
public class ExecutionException extends WebTopException
{
    /** Generator exception. */
    public static final int GENERATOR = 1;

    /** Xfe exception. */
    public static final int XFE = 2;

    /** Qbr exception. */
    public static final int QBR = 3;

    /** Type of exception. */
    private final int m_type;

    /**
     * Creates a <code>ExecutionException</code> instance.
     *
     * @param a_message Message.
     * @param a_throwable Throwable.
     * @param a_doi18n If <code>true</code> message will be translated.
     * @return A new instance of the class.
     */
    public static final ExecutionException createGeneratorException(String a_message, Throwable a_throwable, boolean a_doi18n)
    {
        return new ExecutionException(GENERATOR, a_message, a_throwable, a_doi18n);
    }

    /**
     * Creates a <code>ExecutionException</code> instance.
     *
     * @param a_message Message.
     * @param a_throwable Throwable.
     * @param a_doi18n If <code>true</code> message will be translated.
     * @return A new instance of the class.
     */
    public static final ExecutionException createXFEException(String a_message, Throwable a_throwable, boolean a_doi18n)
    {
        return new ExecutionException(XFE, a_message, a_throwable, a_doi18n);
    }

    /**
     * Creates a <code>ExecutionException</code> instance.
     *
     * @param a_message Message.
     * @param a_throwable Throwable.
     * @param a_doi18n If <code>true</code> message will be translated.
     * @return A new instance of the class.
     */
    public static final ExecutionException createQBRException(String a_message, Throwable a_throwable, boolean a_doi18n)
    {
        return new ExecutionException(QBR, a_message, a_throwable, a_doi18n);
    }

    /**
     * Callers use the static factories so the type is always one of the three constants.
     */
    protected ExecutionException(int a_type, String a_message, Throwable a_throwable, boolean a_doi18n)
    {
        // The first argument and the null third argument are passed unchanged to WebTopException
        // for every pipeline type.
        super(SESSION_FATAL, a_message, null, a_throwable, a_doi18n);
        m_type = a_type;
    }

    /**
     * Returns the type of the exception.
     *
     * @return the type of the exception: {@link ExecutionException#GENERATOR},
     * {@link ExecutionException#QBR} or {@link ExecutionException#XFE}.
     */
    public int getType()
    {
        return m_type;
    }

}
