/*
 * Checks that HomepageArchive names the archive file inside an existing folder and refuses a
 * folder that does not exist.
 */
package com.calravio.erp.server.homepage;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * L15: the archive file of a homepage folder.
 */
class HomepageArchiveTest
{
	@Test
	void archiveOfAnExistingFolderOnly(@TempDir File a_dir) throws Exception
	{
		IHomepageInfo info = () -> "home.zip";
		assertEquals(new File(a_dir, "home.zip"), new HomepageArchive(a_dir, info).getFile());
		// The constructor itself throws, before getFile can be called.
		HomepageException e = assertThrows(HomepageException.class, () -> new HomepageArchive(new File(a_dir, "missing"), info));
		assertEquals(-100, e.getCode());
	}
}
