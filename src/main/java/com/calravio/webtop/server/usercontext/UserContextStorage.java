package com.calravio.webtop.server.usercontext;

import java.io.InputStream;
import java.io.PrintWriter;

/**
 * An interface for the storage of WUC data. Create your class as an
 * implementation of this interface and implement the several required methods.
 */
interface UserContextStorage
{

	/**
	 * Read WUC data from storage
	 *
	 *	returns an inputstream that holds initial XML elements to construct the
	 * 	UserContext DOM document from
	 */
	public InputStream getWUCDocInputStream(String a_environment,
							String a_userName, String a_wucName)
							throws UserContextException;

	/**
	 * save in UserContextPool closes the returned writer once the document is printed.
	 */
	public PrintWriter getWUCDocWriter(String a_environment,
								String a_user,String a_wucName)
								throws UserContextException;

	/**
	 * UserContextPool closes these streams after the include documents are merged.
	 */
	public InputStream[] getIncludeInputStreams(String a_environment,
										String a_userName,String a_wucName)
										throws UserContextException;

	public void deleteWUCDoc(String a_environment,String a_userName,String a_wucName);

	/**
	 * Called only after the merged document has been saved.
	 */
	public void deleteIncludes(String a_environment,String a_user,String a_wucName)
											throws UserContextException;

	public String[] listUsers();

	public String[] listWUCDocs(String a_environment, String a_userName);

	public boolean existsWUCName(String a_environment,
								String a_userName, String a_wucName);

	public long getLastModified(String a_environment,String a_userName,String a_wucName);
}
