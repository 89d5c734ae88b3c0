/*
 * Moves the configuration folder with WebtopUtils.changeWebtopConfigPath. It checks that
 * WebtopProperties.xml and the usercontexts folder arrive in the new folder, the old file is gone,
 * and configuration.properties records the new path. Afterwards, both WebtopProperties and
 * UserContextPool read and write at the new place.
 */
package com.calravio.webtop.server.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

import com.calravio.webtop.server.usercontext.UserContextPool;

class ConfigMoveTest
{
	@Test
	void theAdministratorMovesTheConfigurationFolder() throws Exception
	{
		File webapp = Files.createTempDirectory("webapp").toFile();
		File config = new File(webapp, "config");
		config.mkdir();
		// An empty configuration.properties in the webapp folder is where the move records
		// WebtopConfigPath.
		Files.writeString(new File(webapp, "configuration.properties").toPath(), "");
		System.setProperty("WT_WEBAPPPATH", webapp.getPath() + File.separator);
		System.setProperty("WT_CONFIGPATH", config.getPath());
		// Changing a property writes WebtopProperties.xml into the old folder, so the move has a
		// file to carry.
		WebtopProperties.getInstance().changeProperty("General", "recording.dir", "kept");
		// the user context pool is open before the move
		assertEquals(0, UserContextPool.getInstance().listUsers().length);

		File moved = new File(webapp, "moved");
		assertTrue(WebtopUtils.changeWebtopConfigPath(moved.getPath()));
		// The stored path ends with a separator.
		assertEquals(moved.getPath() + File.separator, WebtopUtils.getWebtopConfigPath());
		assertTrue(new File(moved, "WebtopProperties.xml").isFile());
		assertTrue(new File(moved, "usercontexts").isDirectory());
		assertFalse(new File(config, "WebtopProperties.xml").exists());
		Properties configuration = new Properties();
		configuration.load(Files.newInputStream(new File(webapp, "configuration.properties").toPath()));
		assertEquals(moved.getPath() + File.separator, configuration.getProperty("WebtopConfigPath"));
		// later changes go to the moved file
		WebtopProperties.getInstance().changeProperty("General", "recording.dir", "after");
		assertTrue(Files.readString(new File(moved, "WebtopProperties.xml").toPath()).contains("after"));
		// and so does the user context storage
		new File(moved, "usercontexts/piet").mkdirs();
		Files.writeString(new File(moved, "usercontexts/piet/home.wuc").toPath(), "<USERCONTEXT/>");
		// piet is listed only because the pool now reads the moved usercontexts folder.
		assertArrayEquals(new String[] { "piet" }, UserContextPool.getInstance().listUsers());
	}
}
