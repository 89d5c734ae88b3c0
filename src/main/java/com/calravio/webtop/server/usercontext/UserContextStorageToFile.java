package com.calravio.webtop.server.usercontext;

import com.calravio.webtop.server.util.DOMWriter;
import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.commons.io.IOUtils;

/**
 * A Storage mechanism for WUCs so they are stored in the file system. This
 * class is broken out of the main UserContext class so that file access code is
 * isolated in one place.
 */
public class UserContextStorageToFile implements UserContextStorage {
	
	private static final String INCLUDEFILE_EXTENSION = ".winc";
	
	/**
	 * A private class to keep all logic to make sure no whitespace nodes 
	 * will show up so the DOM parser will be sure to be able to parse
	 * the WUC's correctly.
	 */
	private class NoWhitespaceInXMLInputStream extends FilterInputStream {

		// FilterON indicates that we're in between tag
		// markers
		private boolean FilterOn;

		public NoWhitespaceInXMLInputStream(InputStream in) {
			super(in);
			FilterOn = true;
		}

		/*
		 * @see java.io.FilterInputStream#read()
		 */
		public int read() throws IOException {
			return ignoreWhiteSpace(in.read());
		}

		/*
		 * @see java.io.FilterInputStream#read(byte[], int, int)
		 */
		public int read(byte[] buf, int index, int len) throws IOException {
			// read the real bytes, again while a chunk is whitespace only, so that some are
			// returned unless the stream is at its end
			int nAvailable;
			int nKept;
			do {
				if ((nAvailable = in.read(buf, index, len)) == -1)
					return -1;

				// now strip out all the whitespace
				nKept = removeWhiteSpace(buf, index, nAvailable);
			} while (nKept == 0 && len > 0);
			return nKept;
		}

		/*
		 * @see java.io.InputStream.read();
		 */
		private int ignoreWhiteSpace(int unWantedChar) throws IOException {
			// Line ends switch the filter back on, so indentation at the start of the next line is
			// dropped; whitespace inside a tag or in text that follows other characters on the
			// same line is kept.
			switch (unWantedChar) {
			case '\n' :
			case '\r' :
				FilterOn = true;
				return ignoreWhiteSpace(in.read());
			case '<' :
				FilterOn = false;
				break;
			case '>' :
				FilterOn = true;
				break;
			default :
				if (FilterOn) {
					int tempChar = unWantedChar;
					// At end of stream in.read() returns -1; cast to char that is not whitespace,
					// so the loop stops and -1 is passed on through the recursion.
					while (Character.isWhitespace((char) tempChar))
						tempChar = in.read();
					FilterOn = false;
					return ignoreWhiteSpace(tempChar);
				}
			}
			return unWantedChar;
		}
          
		/*
		 * @see java.io.InputStream.read(byte[], int, int)
		 */
		private int removeWhiteSpace(byte[] buf, int index, int nAvailable) {
			// b counts the bytes kept; they are compacted in place at the front of the range, so
			// the returned count can be smaller than the bytes read.
			int b = 0;
			for (int i = index; i < index + nAvailable; i++) {
				// Each byte is treated as one character, so this is only correct for single-byte
				// or ASCII-compatible encodings of the markup characters.
				switch ((char) buf[i]) {
				case '\n' :
				case '\r' :
					FilterOn = true;
					break;
				case '<' :
					FilterOn = false;
					buf[index + b] = buf[i];
					b++;
					break;
				case '>' :
					FilterOn = true;
					buf[index + b] = buf[i];
					b++;
					break;
				default :
					if (FilterOn) {
						if (!Character.isWhitespace((char) buf[i])) {
							FilterOn = false;
							buf[index + b] = buf[i];
							b++;
						}
					} else {
						buf[index + b] = buf[i];
						b++;
					}
				}
			}
			// A chunk made only of whitespace gives 0; read then reads the next chunk.
			return b;
		}
	}

	private UserContextLog m_Log;
	/**
	 * These fields are static but set by every constructor, so the latest instance decides the
	 * home directory used by all static path helpers.
	 */
	private static String m_WUCHome = null;
	private static String m_WUCFileSuffix = null;

	protected UserContextStorageToFile() {

		m_Log = new UserContextLog("UserContextStorageToFile");

		// get the root directory under which all WUCs and WUCChanges will be
		// stored
		WebtopProperties wp = WebtopProperties.getInstance();
		m_WUCHome = wp.getUserContextDirectory();
		m_Log.info("Constructor: WUCHome is " + m_WUCHome);

		// create the directory if it doesn't exists
		File wucDir = new File(m_WUCHome);
		if (!wucDir.exists())
			wucDir.mkdirs();

		if (!m_WUCHome.endsWith(File.separator)) {
			// The trailing separator lets user names be appended directly, e.g. "/data/wuc"
			// becomes "/data/wuc/" and then "/data/wuc/jdoe".
			m_WUCHome = m_WUCHome.concat(File.separator);	// '\\ for windows, '/' for unix
		}

		// get the extension of the file storing the saved state
		if (m_WUCFileSuffix == null) {
			m_WUCFileSuffix = wp.getUserContextSuffix();
		}
	}

	/* (non-Javadoc)
	 * @see com.calravio.webtop.server.usercontext.UserContextStorage#getWUCDocInputStream(java.lang.String, java.lang.String, java.lang.String)
	 */
	public InputStream getWUCDocInputStream(final String a_env, final String a_UserName, final String a_WUCName)
		throws UserContextException {
		
        InputStream WUCStream = null;
		// The environment-specific file is tried first; if it does not exist, the WUC stored
		// directly under the user directory is used. Null is returned when neither exists.
		WUCStream = getCleanXMLStream(getFullPathName(a_env, a_UserName, a_WUCName));
	    if (WUCStream == null) {
	    	WUCStream = getCleanXMLStream(getFullPathName(null, a_UserName, a_WUCName));
	    }

		return WUCStream;
	}

	/* (non-Javadoc)
	 * @see com.calravio.webtop.server.usercontext.UserContextStorage#getWUCDocWriter(java.lang.String, java.lang.String, java.lang.String)
	 */
	public PrintWriter getWUCDocWriter(String a_env, String a_UserName, String a_WUCName)
		throws UserContextException {
		
		File f = new File(getUserWUCHomeDir(a_env, a_UserName, a_WUCName));
		if (!(f.exists()))
			f.mkdirs();

		String fullPathName = getFullPathName(a_env, a_UserName, a_WUCName);
		
		try {
			// The directory is created first because the writer opens the file inside it.
			return new UserContextPrintWriter(fullPathName, true);
		} catch (Exception e) {
			String msg = "getWUCDocWriter: failed to create, open or close file " + fullPathName;
			m_Log.error(msg);
			String userFriendlyMsg = "Could not create, read or close file for the profile.";
			throw new UserContextException( userFriendlyMsg  + "\n" +e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.calravio.webtop.server.usercontext.UserContextStorage#deleteWUCDoc(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void deleteWUCDoc(String a_env, String a_userName, String a_WUCName) {
        String fullPathName = getFullPathName(a_env, a_userName, a_WUCName);
		File f = new File(fullPathName);
		if (!f.exists()) {
			String msg = "deleteWUCDoc: failed to delete non-existing file " + fullPathName;
			m_Log.info(msg);
		}
		// Delete is attempted even when the file is missing, and its result is ignored, so this
		// method never reports a failure.
		f.delete();
	}

    private static boolean isSSOWUC(File a_wucFile,String a_userName){
        // The name is everything before the last dot, e.g. "main.wuc" gives "main".
        if(a_wucFile.getAbsolutePath().endsWith(m_WUCFileSuffix)){
            final String wucName = a_wucFile.getName().substring(0, a_wucFile.getName().lastIndexOf('.'));
            try{
                UserContext uc = new UserContext(a_userName, wucName);
                String env = uc.getWUCValue("erp", "settings", "environment", "baan.environment");

                // if we don't know what enviroment its from, it probably isn't a Baan WUC
                if (env == null)
                    return false;
                
                String protocol = WebtopProperties.getInstance().getBaanEnvironmentParam( env, "PROTOCOL");
                // Only WUCs whose environment uses the SSO login protocol count as SSO WUCs. Any
                // failure while loading or reading them counts as not SSO.
                return "jca.baanlogin.sso".equals(protocol);
            }
            catch(Exception e){
                return false;
            }
        } else {
            return false;
        }
        
    }
    
    
	/* (non-Javadoc)
	 * @see com.calravio.webtop.server.usercontext.UserContextStorage#listWUCDocs(java.lang.String, java.lang.String)
	 */
	public String[] listWUCDocs(String a_env, String a_userName) {
		File WUCDir = new File(getUserWUCHomeDir(null, a_userName, null));
		String[] wucs = null;
		
		if (WUCDir.exists()) {
			File[] WUCFiles = WUCDir.listFiles();
			
            // Under Baan authentication, non-SSO WUCs lying directly in the user directory are
            // moved into their environment subdirectory. WUCs without an environment stay where
            // they are.
            if (WebtopProperties.getInstance().useBaanAuthentication()) {
                for (int i = 0; i < WUCFiles.length; i++) {
                    if(WUCFiles[i].getAbsolutePath().endsWith(m_WUCFileSuffix)) {
                        if(isSSOWUC(WUCFiles[i], a_userName)) {
                            // this file belongs here
                            continue;
                        } else {
                            // move the WUC into its environment directory
                            final String wucName = WUCFiles[i].getName().substring(0, WUCFiles[i].getName().lastIndexOf('.'));
                            try {
                                UserContext uc = new UserContext(a_userName, wucName);
                                final String env = uc.getWUCValue("erp", "settings", "environment", "baan.environment");
                                
                                if(env != null) {
                                    PrintWriter pout = getWUCDocWriter(env, a_userName, wucName);
                                    DOMWriter domwriter = new DOMWriter(pout);
                                    // READONLY is dropped from the copy that is written to the
                                    // environment directory.
                                    uc.getDocument().getDocumentElement().removeAttribute("READONLY");
                                    domwriter.print(uc.getDocument(),0);
                                    pout.close();
                                    // The original is deleted only after the copy has been written
                                    // and closed without an error; on an exception or a failed write
                                    // it is left in place.
                                    if (!pout.checkError())
                                        WUCFiles[i].delete();
                                }
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // The list is read again because the migration above may have removed files.
            WUCFiles = WUCDir.listFiles(); // refresh list
            
			Vector<String> list = new Vector<String>();
			for (int i = 0; i < WUCFiles.length; i++) {
				if(WUCFiles[i].isDirectory() && WebtopProperties.getInstance().useBaanAuthentication()) {
					// Directory names are compared with the identifier form of the environment,
					// the same form getUserWUCHomeDir uses to build the path.
					if ((a_env!=null) && !(StringUtil.stringToIdentifier( a_env, false).equals(WUCFiles[i].getName()))) {
					   continue;
					}

					File[] moreWUCs = WUCFiles[i].listFiles();
					for (int j = 0; j < moreWUCs.length; j++) {
						if(moreWUCs[j].getAbsolutePath().endsWith(m_WUCFileSuffix)){
							String wucName = moreWUCs[j].getName().substring(0, moreWUCs[j].getName().lastIndexOf('.'));
							if (a_env==null)
							{
								// With no environment requested, names are qualified as
								// "env/name". A name containing a separator later makes
								// getUserWUCHomeDir ignore the environment, so the path resolves
								// under the user directory.
								wucName = WUCFiles[i].getName() + File.separator + wucName;
							}
							list.add(wucName);
						}
					}
				}
				else{
					// Return only wucs that dont have identifier prefixed - as they are not env specific
					if(WUCFiles[i].getAbsolutePath().endsWith(m_WUCFileSuffix) && ( ( !WebtopProperties.getInstance().useBaanAuthentication()) ||  (a_env == null)) ) {
						list.add(WUCFiles[i].getName().substring(0, WUCFiles[i].getName().lastIndexOf('.')));
					}
				}
			}

			wucs = new String[list.size()];
			list.copyInto(wucs);
		}

		// The result is null, not an empty array, when the user has no directory.
		return wucs;
	}

	/* (non-Javadoc)
	 * @see com.calravio.webtop.server.usercontext.UserContextStorage#existsWUCName(java.lang.String, java.lang.String, java.lang.String)
	 */
	public boolean existsWUCName(String a_env, String a_userName, String a_wucName) {
		File WUCFile = new File(getFullPathName(a_env, a_userName, a_wucName));
		return WUCFile.exists();
	}

	/* (non-Javadoc)
	 * @see com.calravio.webtop.server.usercontext.UserContextStorage#getLastModified(java.lang.String, java.lang.String, java.lang.String)
	 */
	public long getLastModified(String a_env, String a_UserName, String a_WUCName) {
		File WUCFile = new File(getFullPathName(a_env, a_UserName, a_WUCName));
		return WUCFile.lastModified();
	}

	/**
	 * Opens the file at the indicated location wrapped in a stream that
	 * strips the whitespace between tags. Returns null if the file does
	 * not exist.
	 */
	private NoWhitespaceInXMLInputStream getCleanXMLStream(final String a_FileName) throws UserContextException {
		try {
            File f = new File(a_FileName);
            if(!f.exists())
                return null;
			return new NoWhitespaceInXMLInputStream(new FileInputStream(f));
		} catch (IOException e) {
			m_Log.error("getCleanXMLStream: ran into an I/O error on file " + a_FileName);
			throw new UserContextException("getCleanXMLStream: IOEXception occurred: \t" + e.getMessage());
		}
	}
    
    public static String getDirectoryName(String a_userName){
        // "name:domain" becomes "domain@name"
        if(a_userName.indexOf(":")!= -1){   //NOVELL user
            // Example: "jdoe:corp" becomes "corp@jdoe". A name with more than one colon keeps only
            // its first two parts.
            a_userName = a_userName.replaceAll(":","@");
            String[] split = a_userName.split("@");
            a_userName = split[1] + "@"+ split[0];
        }
        return a_userName;
    }

	// translates a list of 'parent' resources into
	// a directory path //
	public static String getUserWUCHomeDir(String a_env, String a_userName, String a_WUCName) {
		// replace any backslashes to underscores in a user name
		a_userName = a_userName.replaceAll("\\\\", "_");
        a_userName = getDirectoryName(a_userName);
		
		String envDir = null;
		
		if(a_env != null)
			envDir = StringUtil.stringToIdentifier( a_env, false);
			
		if (a_WUCName != null) {
			int index = a_WUCName.indexOf(File.separator);
			if (index != -1) {  // if there is a file separator
				// A WUC name that already carries a directory, such as "env/name", overrides the
				// environment.
				envDir = null;	// set envdir to null
			}
		}
		
		// if useBaanAuth is false than envDir should be null
		if (!WebtopProperties.getInstance().useBaanAuthentication()) {
			envDir = null;
		}
		
		// baan SSO wucs should always be stored by default
		if(envDir != null) {
		    File wucFile = new File(m_WUCHome+a_userName+File.separator+envDir+File.separator+a_WUCName+"."+m_WUCFileSuffix);
		    if(isSSOWUC(wucFile, a_userName)) {
		        envDir = null;
		    }
		}
	    if(envDir != null)
	        return requireInWUCHome(m_WUCHome+a_userName+File.separator+envDir);
	    else
	        return requireInWUCHome(m_WUCHome+a_userName);
			
	}

	public static String getFullPathName(String a_env, String a_UserName, String a_WUCName) {
		return requireInWUCHome(getUserWUCHomeDir(a_env, a_UserName, a_WUCName) + File.separator + a_WUCName + "." + m_WUCFileSuffix);
	}

	/**
	 * Returns the given path if it lies within the WUC home directory,
	 * otherwise throws an IllegalArgumentException.
	 */
	private static String requireInWUCHome(String a_path) {
		// Before the constructor has set the home directory, no containment check is possible, so
		// any path passes through unchanged.
		if (m_WUCHome == null)
			return a_path;
		try {
			// Both sides are made canonical, so ".." segments and symbolic links are resolved
			// before comparing; a user or WUC name such as "../x" that escapes the home directory
			// is rejected here.
			String base = new File(m_WUCHome).getCanonicalPath();
			String path = new File(a_path).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/wuc2" from matching a base of
			// "/wuc" by plain prefix.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if (path.equals(base) || path.startsWith(prefix))
				return a_path;
		} catch (IOException e) {
		}
		// An I/O error while canonicalizing falls through to here as well, so a path that cannot
		// be resolved is treated as outside the home directory.
		throw new IllegalArgumentException("Path is outside the user context directory: " + a_path);
	}

	/**
	 * Returns streams to all include files for the referenced wuc.
	 * Caller must close the streams for all elements of the array.
	 * <br>
	 * @throws UserContextException if an include file cannot be opened
	 * 
	 * @see com.calravio.webtop.server.usercontext.UserContextStorage#getIncludeInputStreams(java.lang.String, java.lang.String, java.lang.String)
	 */
	public InputStream[] getIncludeInputStreams(final String a_env, final String a_userName, final String a_WUCName) throws UserContextException {
		File[] includeFiles = getIncludeFiles(a_env, a_userName, a_WUCName);
		InputStream[] streams = new InputStream[includeFiles.length];
		
		try {
			for(int i = 0; i < includeFiles.length; i++) {				
				// If one open fails, the streams already opened are closed below.
				streams[i] = new FileInputStream(includeFiles[i]);
			}
			
		} catch(FileNotFoundException e) {
			for(int i = 0; i < streams.length; i++)
				IOUtils.closeQuietly(streams[i]);
			throw new UserContextException("Failed to create array of InputStreams for include files", e);
		}
		return streams;
	}
	
	/**
	 * Deletes all include files for the given WUC.  Exception is thrown if the
	 * delete fails for any reason.
	 * @throws UserContextException
	 * 
	 * @see com.calravio.webtop.server.usercontext.UserContextStorage#deleteIncludes(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void deleteIncludes(final String a_env, final String a_userName, final String a_WUCName) throws UserContextException {
		File[] includeFiles = getIncludeFiles(a_env, a_userName, a_WUCName);
		for(int i = 0; i < includeFiles.length; i++) {
			if(includeFiles[i].exists() && !includeFiles[i].delete()) {
				throw new UserContextException("(1) Failed to delete include file " + includeFiles[i].getPath());
			}
			int testcount=0;
			// Waits up to about ten seconds, 100 checks of 100 ms each, for the file to disappear;
			// an interrupt only shortens one wait.
			while (includeFiles[i].exists() && (testcount++) < 100) {
				// wait for the file to be gone
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			} 

			if (includeFiles[i].exists()) // file is still here, give up
			{
				throw new UserContextException("(2) Failed to delete include file " + includeFiles[i].getPath());
			}
		}
	}

	/**
	 * Helper method to get the include files.  Note if, there aren't any 
	 * include files then this method will return a zero length array.
	 */
	private File[] getIncludeFiles(final String a_env, final String a_userName, final String a_WUCName) {
		// Include files live in "<name>_winc" beside the WUC and must end in ".winc".
		File includeDir = new File(getUserWUCHomeDir(a_env, a_userName, a_WUCName), a_WUCName + "_winc");
		// Called only for its check; it throws when the include directory would lie outside the
		// home directory.
		requireInWUCHome(includeDir.getPath());
		
		if(includeDir.exists() && includeDir.isDirectory()) {
			File[] includeFiles = includeDir.listFiles(new FilenameFilter(){
				public boolean accept(File a_dir, String a_name) {
					return a_name.endsWith(INCLUDEFILE_EXTENSION);
				}});
			
			if(includeFiles != null) {
				return includeFiles;
			}
		}
		return new File[0];
	}

	/**
	 * Returns the names of all user directories under the WUC home.
	 */
	public String[] listUsers() {
		Vector<String> users = new Vector<String>();
		listUsers(new File(m_WUCHome), users, "");
		String[] arr = new String[users.size()];
		users.copyInto(arr);
		return arr;
	}

	private void listUsers(File a_directory, Vector<String> a_users, String a_prefix) {
		// Only the immediate subdirectories of the home are listed; the prefix is prepended to
		// each name as it is added.
		if(a_directory.isDirectory()) {
			File[] files = a_directory.listFiles();
			for(int i = 0; i < files.length; i++) {
				if(files[i].isDirectory()) {
					String name = files[i].getName();
					a_users.addElement(a_prefix + name);
				}
			}
		}
	}
}
