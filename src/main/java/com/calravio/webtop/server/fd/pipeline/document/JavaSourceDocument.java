package com.calravio.webtop.server.fd.pipeline.document;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Holds generated Java source in memory rather than on disk.
 */
public class JavaSourceDocument extends JavaDocument {

    /**
     * The local string writer on which the document contents will be written.
     */
    private StringWriter m_stringWriter;

    /**
     * The buffer size for the <code>m_stringWriter</code>.
     */
    private static final int BUFFER_SIZE = 9000;

    /** Constructor. */
    public JavaSourceDocument(ISessionProperties a_sessionProperties, String a_destinationDir) {
    	super(a_sessionProperties, a_destinationDir);
    }

    /**
     * Get a print writer that can be used to write the document contents to. <br>
     * The caller is then supposed to save this information to a file.
     * @return print writer associated with the document.
     */
    public PrintWriter getStringPrintWriter()
    {
        if (m_stringWriter == null)
            m_stringWriter = new StringWriter(BUFFER_SIZE);
        return new PrintWriter(m_stringWriter, true);
    }

    /**
     * Creates the full qualified java source file name including package structure. This method is
     * called just once per object.
     * 
     * @return Fully qualified java source file name.
     */
    @Override
    String createFullyQualifiedFileName()
    {
    	StringBuffer fullName = super.createFullyQualifiedNameWithoutExt();
        fullName.append(".java");
        return fullName.toString();
    }    
	
    /**
     * A class is stored as a string in memory. This method returns this string.
     * @return class as a string.
     */
    @Override
    public String toString()
    {
        if (m_stringWriter != null)
            return m_stringWriter.toString();
        else
            return null;
    }
}
