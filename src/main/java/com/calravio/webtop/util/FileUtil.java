package com.calravio.webtop.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class FileUtil
{
	private FileUtil()
	{
	}

	/**
	 * Copies a file, replacing the target if it exists.
	 */
	public static void copyFile(File a_source, File a_target) throws IOException
	{
		// A missing source throws NoSuchFileException. Timestamps and other attributes are not
		// copied, since COPY_ATTRIBUTES is not given.
		Files.copy(a_source.toPath(), a_target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
