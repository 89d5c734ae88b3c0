package com.calravio.webtop.server.fd.pipeline;

import com.calravio.webtop.server.fd.pipeline.document.ISessionProperties;
import com.calravio.webtop.server.fd.pipeline.document.SessionProperties;
import com.calravio.webtop.server.lang.Contract;

import java.io.File;

/**
 * Holds the directories and class path shared by pipelines and hands them to the class generator.
 */
public abstract class SessionPipeLine
{
    private String m_backendJarName;

    private final String m_frameworkClassPath;

    private final String m_intermediateDir;

    private final String m_classCacheDir;

    public SessionPipeLine(String a_backendJarName, String an_intermediateDir, String a_classCacheDir, String a_frameworkClassPath)
    {
        // backendJarName can be null, but not the class cache dir.
        m_backendJarName = a_backendJarName;
        // A missing intermediate dir falls back to the JVM temp directory; a missing class cache
        // dir fails the contract check.
        if (a_classCacheDir != null)
        {
            if (an_intermediateDir != null)
                m_intermediateDir = an_intermediateDir;
            else
                m_intermediateDir = System.getProperty("java.io.tmpdir");
            m_classCacheDir = a_classCacheDir;
            m_frameworkClassPath = a_frameworkClassPath;
        }
        else
        {
            // The check fires only while contracts are enabled; otherwise construction continues
            // with null fields.
            Contract.require(!Contract.isOff() && a_classCacheDir == null ? "Null argument not allowed" : null);
            // These values are supposed to be never read.
            m_intermediateDir = an_intermediateDir;
            m_classCacheDir = a_classCacheDir;
            m_frameworkClassPath = a_frameworkClassPath;
        }
    }

    /**
     * Returns an instance of class <code>JavaClassGenerator</code>.
     * 
     * @return Constructed class generator.
     */
    protected JavaClassGenerator getJavaClassGenerator()
    {
        return new JavaClassGenerator(m_backendJarName, m_classCacheDir, m_frameworkClassPath);
    }

    /**
     * Returns the full qualified class file name for this class file.
     * 
     * @param a_cacheDir Cache directory.
     * @param a_sessionProperties Session properties.
     * @return Fully qualified class file name.
     */
    public static String getFullyQualifiedClassFileName(String a_cacheDir, ISessionProperties a_sessionProperties)
    {
        String className = a_sessionProperties.getClassName();
        if (className == null)
            return null;

        StringBuffer fullName = prependCacheDir(a_cacheDir);
        fullName.append(className.replace('.', File.separatorChar));
        fullName.append(".class");
        return fullName.toString();
    }

    /**
     * Ensures exactly one trailing separator is added, so "/cache" and "/cache/" give the same
     * prefix.
     */
    static StringBuffer prependCacheDir(String a_cacheDir)
    {
        StringBuffer fullName = new StringBuffer(100);
        fullName.append(a_cacheDir);
        if (!fullName.toString().endsWith(File.separator))
            fullName.append(File.separator);
        return fullName;
    }

    /**
     * Returns the full qualified package file name for a class file.
     * 
     * @param a_cacheDir Cache directory.
     * @param a_sessionProperties Session properties.
     * @return Fully qualified package, null if the package name is unknown.
     */
    public static String getFullyQualifiedPackageFileName(String a_cacheDir, ISessionProperties a_sessionProperties)
    {
        String packageName = ((SessionProperties) a_sessionProperties).getPackageName();
        if (packageName == null)
            return null;

        StringBuffer fullName = prependCacheDir(a_cacheDir);
        fullName.append(packageName.replace('.', File.separatorChar));
        return fullName.toString();
    }

    public final String getIntermediateDir()
    {
        return m_intermediateDir;
    }

    protected String getClassCacheDir()
    {
        return m_classCacheDir;
    }
}
