package com.calravio.webtop.server.util;

import java.io.File;

/**
 * Names the web server's cache folder, in which forms and diagrams are kept (see CachedForm).
 */
public class CacheDisposer
{
	/** Name of the cache folder. */
	public static final String CACHE_PATH_NAME = "webtopcache";

	private CacheDisposer()
	{
	}

	/**
	 * @return the cache folder in the given folder
	 */
	public static String appendCachePathName(String a_path)
	{
		// A trailing separator in a_path is kept, so "/tmp/" gives "/tmp//webtopcache" where the
		// separator is "/".
		return a_path + File.separator + CACHE_PATH_NAME;
	}
}
