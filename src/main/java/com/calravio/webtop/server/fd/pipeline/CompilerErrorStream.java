/*
 * Prints into an in-memory byte buffer and keeps a reference to that buffer, so everything written
 * can later be read back as one string.
 */
package com.calravio.webtop.server.fd.pipeline;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

class CompilerErrorStream extends PrintStream
{
    ByteArrayOutputStream m_byteArrayOutputStream;

    public CompilerErrorStream(ByteArrayOutputStream a_byteArrayOutputStream)
    {
        super (a_byteArrayOutputStream);
        m_byteArrayOutputStream = a_byteArrayOutputStream;
    }

    public CompilerErrorStream(ByteArrayOutputStream a_byteArrayOutputStream, boolean autoFlush)
    {
        super (a_byteArrayOutputStream, autoFlush);
        m_byteArrayOutputStream = a_byteArrayOutputStream;
    }

    public String getErrorMessage()
    {
        // Decodes the buffered bytes with the platform default charset; the text is still readable
        // after the stream is closed.
        return m_byteArrayOutputStream.toString();
    }
}
