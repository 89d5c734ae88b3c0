package com.calravio.webtop.server.fd.pipeline.document;

import java.io.File;

/**
 * Describes a compiled class file and the class path used to build it.
 */
public class JavaClassDocument extends JavaDocument {

	private static final String JAVA_CLASS_PATH = "java.class.path";
	
	/**
	 *  The classpath. This is built up by the 'base' classpath and the value of the
	 *  java.class.path system property.
	 */
	private StringBuffer m_classPath;

	/**
	 * The base part of the classpath.
	 */
	private String m_classPathBaseDir;

	/**
	 * The name of the back end jar; null if there is none.
	 */
	private String m_backendJarName;
	
    /** Constructor. */
    public JavaClassDocument(ISessionProperties a_sessionProperties, String a_classCacheDir, String a_classPathBaseDir, String a_BackendJarName)
    {
        super(a_sessionProperties, a_classCacheDir);
        m_backendJarName = a_BackendJarName;
        // The base dir is stored with a trailing separator so jar paths can be appended directly.
        if (a_classPathBaseDir != null)
        {
        	if (!a_classPathBaseDir.endsWith(File.separator))
        		m_classPathBaseDir = a_classPathBaseDir + File.separator;
        	else
        		m_classPathBaseDir = a_classPathBaseDir;
        }
    }
    
    /**
     * The class path is built once on first use, so later changes to java.class.path are not seen.
     */
    public String getClassPath()
    {
    	if (m_classPath == null)
        	setClassPath();
    	return m_classPath.toString();
    }
	
    /**
     * Creates the full qualified class file name including package structure. This method is called
     * just once per object.
     * 
     * @return Fully qualified class file name.
     */
    @Override
    final String createFullyQualifiedFileName()
    {
    	StringBuffer fullName = super.createFullyQualifiedNameWithoutExt();
        fullName.append(".class");
        return fullName.toString();
    }

    /**
     * Builds the classpath used to compile the session classes.
     */
    private void setClassPath()
    {
    	// IF a 'base' directory has been specified as the base part of the classpath, append that first...
    	if (this.hasClassPathBaseDir()) {
    		m_classPath = new StringBuffer(300);
    		String classPathBaseDir = getClassPathBaseDir();
    		m_classPath.append(classPathBaseDir);
            m_classPath.append("applets" + File.separator + "webtop.jar"  + File.pathSeparator);
            m_classPath.append(classPathBaseDir);
            m_classPath.append("WEB-INF" + File.separator + "lib" + File.separator + "ms.zip" + File.pathSeparator);
            m_classPath.append(classPathBaseDir);
            m_classPath.append("applets" + File.pathSeparator); // To extend with additional jars/zips.
            if (m_backendJarName != null)
            {
                m_classPath.append(classPathBaseDir);
                m_classPath.append("applets" + File.separator + m_backendJarName + File.pathSeparator);
            }
    	}
    	// Finally, append the java.class.path system property.
        String javaClassPath = System.getProperty(JAVA_CLASS_PATH);
        if (m_classPath == null)
        	m_classPath = new StringBuffer(javaClassPath.length());
    	m_classPath.append(javaClassPath);
    }
    
    private boolean hasClassPathBaseDir()
    {
    	return getClassPathBaseDir() != null;
    }
    
    private String getClassPathBaseDir()
    {
    	return m_classPathBaseDir;
    }
    
}
