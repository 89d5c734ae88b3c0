package com.calravio.webtop.server.usercontext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * simulates atomic file write behaviour by first writing to a temp file
 * and renaming the temp file back to the original file name
 */
public class UserContextPrintWriter extends PrintWriter
{
	protected static final String TEMP_PREFIX = "_";

	private String m_originalFileName = null;
	private boolean m_backupCreated;
	private UserContextLog m_Log = null;

	/**
	 * Constructor for a PrintWriter, with optional flush on write.
	 * @param a_userContextFileName	File on which the PrintWriter operates
	 * @param autoFlush	If true, flush after each write to file
	 */
	public UserContextPrintWriter( String a_userContextFileName, boolean autoFlush ) throws IOException
	{
		// All writes go to the temporary file; the target file is replaced only on close.
		super(getTempFileWriter(a_userContextFileName),autoFlush);
		m_Log = new UserContextLog(getClass().getName());
		m_originalFileName = a_userContextFileName;
	}

	/**
	 * Constructor for a PrintWriter with no flush on write.
	 * @param a_userContextFileName	File on which the PrintWriter operates
	 */
	public UserContextPrintWriter( String a_userContextFileName ) throws IOException
	{
		this(a_userContextFileName,false);
	}

	/**
	 * closes the writer and persists the temp file, unless a write failed
	 * @see #persistTempFile(String)
	 */
	public void close()
	{
		super.close();

		// The temporary file replaces the original only after the stream is closed and flushed
		// without an error; after a failed write the original stays and checkError() tells so.
		if (!checkError())
		{
			persistTempFile(m_originalFileName);
		}
	}

	/**
	 * returns an OutputStreamWriter on a temp file in the same directory as
	 * a_userContextFileName, and with the same base name but with TEMP_PREFIX
	 * prepended to it.
	 */
	private static OutputStreamWriter getTempFileWriter(String a_userContextFileName)
	throws IOException 
	{
		File userContextFile = new File(a_userContextFileName);
		FileOutputStream fileOutputStream =
			new FileOutputStream(new File(userContextFile.getParentFile(), TEMP_PREFIX + userContextFile.getName()));
		return new OutputStreamWriter(fileOutputStream, "UTF8");
	}

	/**
	 * Persist the temporary file, keeping a backup of the original file
	 * in the same directory while doing so.
	 * The following sequence is executed:
	 * 1) open original file (may exist or not)
	 * 1a exists
	 * 2) create tempTempfile length+1 by prepending TEMP_PREFIX and rename
	 *    original file into tempTempFile (to preserve a backup)
	 * 3) open original file again
	 * 1b does not exist
	 * 4) execute 3) on orginal file
	 * finally)
	 * 5) rename temp file 
	 * 6) delete temp temp file
	 */		
	private void persistTempFile(String a_userContextFileName)
	{
		File orgFile = new File(a_userContextFileName);
		File tempFile = new File(orgFile.getParentFile(), TEMP_PREFIX + orgFile.getName());
		File tempTempFile = new File(orgFile.getParentFile(), TEMP_PREFIX + TEMP_PREFIX + orgFile.getName());

		if (orgFile.exists())
		{
			// The original is kept as "__" plus its name while the new file is moved in; an
			// existing backup of that name can make this rename fail.
			if (!orgFile.renameTo(tempTempFile))
			{
				String errorMessage = "Failed to rename " + a_userContextFileName;
				errorMessage += "\n";
				errorMessage += "Possible cause(s): disk full or write-protected or ";
				errorMessage += tempTempFile.getAbsolutePath();
				errorMessage += " already exists.\n";
				errorMessage += "!!! Changes made to the Webtop environment have not been saved !!!";
				m_Log.error(errorMessage);
				// On failure the new content stays in the temporary file and the original is left
				// untouched.
				return;
			}
			orgFile = new File(a_userContextFileName);
		}
		if(tempFile.renameTo(orgFile))
		{
			tempTempFile.delete();
		}
		else
		{
			// restore the backup
			tempTempFile.renameTo(orgFile);
			String errorMessage = "Failed to rename " + tempFile.getAbsolutePath() + " to " + a_userContextFileName;
			errorMessage += "\n";
			errorMessage += "Possible cause(s): disk full or write-protected or ";
			errorMessage += orgFile.getAbsolutePath();
			errorMessage += " already exists.\n";
			errorMessage += "!!! Changes made to the Webtop environment have not been saved !!!";
			m_Log.error(errorMessage);
		}
	}
}
