/*
 * Compiles a session's in-memory Java source into a class file and stamps that file with the
 * session's last-modified time. compile builds a JavaClassDocument from the session properties and
 * the directories and jar name held here, compiles into its destination directory, then adjusts
 * the file date. While the compiler runs, the process-wide System.err is redirected into a
 * CompilerErrorStream so its diagnostics are buffered. Any failure surfaces as a generator
 * ExecutionException.
 */
package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.fd.pipeline.document.JavaClassDocument;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fd.pipeline.kjcextension.KJCReaderCompiler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Generates a java class file by compiling a java source file.
 */
public class JavaClassGenerator
{
    /** Access to logging system. */
    private static final Logger LOG = Logger.getLogger(JavaClassGenerator.class);

    /** The name of the backend jar. */
    private String m_backendJarName;

    /** The cacheDir. */
    private final String m_cacheDir;

    /** The base part of the classPath. */
    private final String m_classPathBaseDir;


    /**
     * Constructor.
     * 
     * @param a_backendJarName Name of backend jar.
     * @param a_cacheDir The cache dir.
     * @param a_classPathBaseDir The base part of the classPath.
     */
    public JavaClassGenerator(String a_backendJarName, String a_cacheDir, String a_classPathBaseDir)
    {
        m_backendJarName = a_backendJarName;
        m_cacheDir = a_cacheDir;
        m_classPathBaseDir = a_classPathBaseDir;
    }

    /**
     * Compiles the java source doucment.
     * 
     * @param a_javaSourceDocument Java source document.
     * @return The java class document.
     */
    public JavaClassDocument compile(JavaSourceDocument a_javaSourceDocument)
    {
        JavaClassDocument javaClassDocument = new JavaClassDocument(a_javaSourceDocument.getSessionProperties(), m_cacheDir, m_classPathBaseDir, m_backendJarName);
        compileSourceString(a_javaSourceDocument, javaClassDocument);
        // Runs only after a successful compile, because compileSourceString throws on failure; the
        // class file must exist for its date to change.
        adjustDateLastModified(javaClassDocument);
        return javaClassDocument;
    }

    private void adjustDateLastModified(JavaClassDocument a_javaClassDocument)
    {
        ISessionProperties sessionProperties = a_javaClassDocument.getSessionProperties();
        Date lastModified = sessionProperties.getSessionLastModified();
        // With no session date, the class file keeps the time at which the compiler wrote it.
        if (lastModified != null)
        {
            String fqFileName = a_javaClassDocument.getFullyQualifiedFileName();
            File classFile = new File(fqFileName);
            if (LOG.isDebugEnabled())
            {
                DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                String classFileDate = dateFormat.format(new Date(classFile.lastModified()));
                String sessionDate = dateFormat.format(lastModified);
                LOG.debug("Changed last modified date of " + fqFileName + " from " + classFileDate + " into " + sessionDate);
            }
            classFile.setLastModified(lastModified.getTime());
        }
    }

    private void compileSourceString(JavaSourceDocument a_javaSourceDocument, JavaClassDocument a_javaClassDocument)
    {
        boolean result = false;
        PrintStream saveErr = System.err;
        CompilerErrorStream compilerErrorStream = new CompilerErrorStream(new ByteArrayOutputStream(), true);
        System.setErr(compilerErrorStream);
        try
        {
            ISessionProperties sessionProperties = a_javaSourceDocument.getSessionProperties();
            // The compilation unit name is session id plus mode plus .java; for example, id SBA302
            // and mode E give SBA302E.java.
            String className = sessionProperties.getSessionId() + sessionProperties.getSessionMode() + ".java";
            String classPath = a_javaClassDocument.getClassPath();
            // Compile the java source
            result = new KJCReaderCompiler(null, new PrintWriter(compilerErrorStream, true)).run(className, classPath,
                new StringReader(a_javaSourceDocument.toString()), a_javaClassDocument.getDestinationDir());
            // A false result is handled after the finally block, where the buffered compiler text
            // is appended to the exception message.
            if (result)
            {
                LOG.debug("Succesfully compiled session " + a_javaSourceDocument.getSessionProperties().getSessionId());
            }
        }
        catch(Exception e)
        {
            // Any exception is logged and rethrown as a generator exception that wraps the cause
            // but omits the captured compiler text. This includes the NullPointerException that
            // StringReader throws when nothing was written to the source document and its toString
            // returns null.
            LOG.debug(getFailedCompileMessage(a_javaSourceDocument), e);
            throw ExecutionException.createGeneratorException(getFailedCompileMessage(a_javaSourceDocument), e, false);
        }
        finally
        {
            // Restoring System.err in finally keeps the redirect from outliving this call on both
            // the success and failure paths.
            System.setErr(saveErr);
            compilerErrorStream.close();
        }

        if (!result)
        {
            // Reading the buffer after close still works, because closing a ByteArrayOutputStream
            // has no effect on its contents.
            String errorMessage = getFailedCompileMessage(a_javaSourceDocument) + compilerErrorStream.getErrorMessage();
            System.setErr(saveErr);
            compilerErrorStream.close();
            LOG.debug(errorMessage);
            throw ExecutionException.createGeneratorException(errorMessage, null, false);
        }
    }
        
    private String getFailedCompileMessage(JavaSourceDocument a_javaSourceDocument)
    {
        // The trailing newline puts the appended compiler output on its own line, for example
        // Failed to compile SBA302E followed by the diagnostics.
        return "Failed to compile " + a_javaSourceDocument.getSessionProperties().getSessionId() + a_javaSourceDocument.getSessionProperties().getSessionMode() + "\n";
    }
    
}
