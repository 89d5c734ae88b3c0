package com.calravio.webtop.server.fd.pipeline.document;

import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.util.StringUtil;
import com.calravio.webtop.util.VersionInfo;

import java.io.File;

/**
 * Base for generated source and class documents; equality and hashing rest only on the fully
 * qualified file name.
 */
public abstract class JavaDocument {

	private static final String SWING_ROOT_PACKAGE = "com.calravio.javaforms";

	private final ISessionProperties m_sessionProperties;

	/**
	 * The output directory for the document. Is supposed to be already prepended
	 * with the base directory for JForms.
	 */
	private final String m_destinationDir;

	/**
	 * The fully qualified file name of the document - created when first services
	 * methods call for this.
	 */
	private String m_fullyQualifiedFileName;
	
	/**
	 * Constructor taking the destination directory for this file.
	 */
	public JavaDocument(ISessionProperties a_formProperties, String a_destinationDir) {
		// Some things just can't be nothing...
		Contract.require(!Contract.isOff() && a_formProperties == null ? "First argument should not be null" : null);
		Contract.require(!Contract.isOff() && a_destinationDir == null ? "Second argument should not be null" : null);
		m_sessionProperties = a_formProperties;
		m_destinationDir = a_destinationDir;
	}

	/**
	 * Return the directory where this class file should be stored.
	 * 
	 * @return Destination directory.
	 */
	public String getDestinationDir() {
		return m_destinationDir;
	}
	
    abstract String createFullyQualifiedFileName();
	
	
	/**
     * Gets the fully qualified class file name for this class file.
     * 
     * @return Fully qualified class file name.
     */
    public String getFullyQualifiedFileName()
    {
    	if (m_fullyQualifiedFileName == null)
    		m_fullyQualifiedFileName = createFullyQualifiedFileName();
        return m_fullyQualifiedFileName;
    }

    /**
     * Builds destination dir plus class name as a path, for example "/out" and "a.b.C" give
     * "/out/a/b/C"; a null class name throws NullPointerException.
     */
    final StringBuffer createFullyQualifiedNameWithoutExt() {
		StringBuffer fqName = new StringBuffer(100);
		String destinationDir = getDestinationDir();
		fqName.append(destinationDir);
		if (!destinationDir.endsWith(File.separator))
			fqName.append(File.separator);
        String className = m_sessionProperties.getClassName();
        return fqName.append(className.replace('.', File.separatorChar));
	}

    /**
     * Replaces all the illegal characters if it there are any.
     *
     * @param a_string String with possibly illegal character.
     * @return Replacement string.
     */
    public static final String replaceIllegalCharacters(String a_string)
    {
        if (a_string == null)
            return "";
        // Replace the chars in a_string that are not letters or digits by an
        // underscore; at the first or last position they are dropped.

        StringBuffer buffer = new StringBuffer(a_string.length());
        int length = a_string.length();
        for (int i = 0; i < length; i++)
        {
            char character = a_string.charAt(i);
            if (Character.isLetterOrDigit(character))
            {
                buffer.append(character);
            }
            else if (i > 0 && i < (length-1))  
            {
            	buffer.append('_');            	
            }
        }
        return buffer.toString();
    }

    /**
     * Constructs the package module. The rule is to take the first <code>a_packageModuleLength</code>
     * characters of the session id.
     * 
     * @param a_sessionId Session id.
     * @param a_packageModuleLength The package module length.
     * @return The package module.
     */
    static final String getPackageModule(String a_sessionId, int a_packageModuleLength)
    {
        if (a_sessionId.length() >= a_packageModuleLength)
            return a_sessionId.substring(0, a_packageModuleLength);
        else
            return a_sessionId;
    }

    /**
     * Gets the form generator version, trimmed.
     * 
     * @return The form generator version. 
     */
    static final String getFormGeneratorVersion()
    {
    	return VersionInfo.getFormGeneratorVersion().trim();
    }
    
    /**
     * Constructs the package. The package module is only appended if
     * <code>a_packageModuleLength</code> is positive.
     * 
     * @param a_hostName Host name.
     * @param a_bse Base site extension.
     * @param a_packageCombination Package combination.
     * @param a_language Language.
     * @param a_sessionId The session Id without the base site and host name extensions.
     * @param a_packageModuleLength Length of package module. If 0 or less no package module.
     * @return The package.
     */
    public static String getJavaPackage(String a_hostName, String a_bse, String a_packageCombination, String a_language,
        String a_sessionId, int a_packageModuleLength)
    {
        return getJavaPackageAsSB(a_hostName, a_bse, a_packageCombination, a_language, a_sessionId,
            a_packageModuleLength).toString();
    }

    /**
     * Constructs the package as a StringBuffer. The package module is only appended if
     * <code>a_packageModuleLength</code> is positive.
     * 
     * @param a_hostName Host name.
     * @param a_bse Base site extension.
     * @param a_packageCombination Package combination.
     * @param a_language Language.
     * @param a_sessionId The session Id without the base site and host name extensions.
     * @param a_packageModuleLength Length of package module. If 0 or less no package module.
     * @return The package as StringBuffer.
     */
    private static StringBuffer getJavaPackageAsSB(String a_hostName, String a_bse, String a_packageCombination,
        String a_language, String a_sessionId, int a_packageModuleLength)
    {
        StringBuffer newPackage = new StringBuffer(100);
        newPackage.append(SWING_ROOT_PACKAGE);
        newPackage.append('.');
        // Add the form generator version
        newPackage.append(getFormGeneratorVersion());
        // The host name is cleaned before its first character is tested. An all-symbol name cleans
        // to an empty string, and charAt(0) then throws.
        if (StringUtil.notEmpty(a_hostName))
        {
            newPackage.append(".");
            String hostName = replaceIllegalCharacters(a_hostName);
            // To make sure we do not get a number as the first char a prepend is added.
            if (!Character.isJavaIdentifierStart(hostName.charAt(0)))
                newPackage.append("ipa_");
            newPackage.append(replaceIllegalCharacters(a_hostName));
        }

        if (a_bse != null && !a_bse.equals(""))
        {
            newPackage.append(".");
            newPackage.append(replaceIllegalCharacters(a_bse));
        }
        newPackage.append(".");
        newPackage.append("pacc");
        newPackage.append(replaceIllegalCharacters(a_packageCombination));
        newPackage.append(".l");
        // The language is appended uncleaned, so it must already be valid in a package name.
        newPackage.append(a_language);
        if (a_packageModuleLength > 0)
        {
            newPackage.append('.');
            newPackage.append(getPackageModule(a_sessionId, a_packageModuleLength));
        }
        return newPackage;
    }
	
	/**
	 * Compares this JavaDocument with another.
	 *
	 * @param a_object JavaDocument to compare with.
	 * @return <code>false</code> if <code>a_object</code> is <code>null</code>;
	 * otherwise returns value returned by comparing the two
	 * documents for full qualified class file name equality.
	 */
	@Override
	public boolean equals(Object a_object) {
	    if (a_object != null && a_object instanceof JavaDocument) {
	        JavaDocument javaDocument = (JavaDocument)a_object;
	        // Compares file names only; because of the extension a source document and a class
	        // document for the same class never compare equal.
	        if (!getFullyQualifiedFileName().equals(javaDocument.getFullyQualifiedFileName()))
	            return false;

	        return true;
	    }
	    return false;
	}

	/**
	 * Gets hashcode for object. This is a requirement of any class that overrides equals methods.
	 *
	 * @return hashcode of object.
	 */
	@Override
	public int hashCode() {
	    return getFullyQualifiedFileName().hashCode();
	}
	
	public final ISessionProperties getSessionProperties() {
		return m_sessionProperties;
	}
}
