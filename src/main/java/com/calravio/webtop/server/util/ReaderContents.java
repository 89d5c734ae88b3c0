/*
 * Reads the named file on first request and caches its text, with each line appended without its
 * terminator. contents() reuses the cache, and contents(true) rereads the file first.
 */
package com.calravio.webtop.server.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class ReaderContents {
	String m_fileName;
	boolean m_fileCached = false;
	String m_contents;
	   
	public ReaderContents(String a_fileName) {
		m_fileName = a_fileName;
	}
	
	public String contents() throws IOException {
		if (!m_fileCached) read();
		return m_contents;
	}
	
	public String contents(boolean a_refresh) throws IOException {
		if (a_refresh || !m_fileCached) read();
		return m_contents;
	}
	
	private void read() throws IOException {
		StringBuffer strB = new StringBuffer();
		// Lines "ab" and "cd" give "abcd".
		try (BufferedReader in = new BufferedReader (new FileReader (m_fileName))) {
			// Every line is appended without its terminator.
			for (String s = in.readLine(); s != null; s = in.readLine()) strB.append(s);
		} catch (FileNotFoundException ex) {
			// A missing file surfaces as a plain IOException carrying the original text.
			throw new IOException (ex.toString());
		}
		// The cache and flag are set only after a full read, so a failed read leaves earlier
		// contents in place.
		m_contents = strB.toString();
		m_fileCached = true;
	}
}
