/*
 * Runs the main methods of VersionInfo, HostUtil and XMLProperties with standard output captured
 * and checks the printed lines.
 */
package com.calravio.webtop.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.util.XMLProperties;

/**
 * L14 and L1: the programs that the README runs from the built classes print what they read.
 */
class ProgramsTest
{
	static String printed(Runnable a_main)
	{
		// System.out is swapped for a buffer and restored in finally, so the console comes back
		// even when a main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try
		{
			a_main.run();
		}
		finally
		{
			System.setOut(old);
		}
		return out.toString();
	}

	@Test
	void versionAndHostMainsPrintTheirFields()
	{
		String version = printed(() -> VersionInfo.main(new String[0]));
		assertTrue(version.contains("Webtop version          :  10.24"));
		assertTrue(version.contains("Build number            :  OR0108"));
		assertTrue(version.contains("Form Generator Version  :  v047"));
		// Checked exceptions of main are wrapped because a Runnable cannot throw them.
		String host = printed(() -> { try { HostUtil.main(new String[0]); } catch (Exception e) { throw new RuntimeException(e); } });
		assertTrue(host.startsWith("localhost     : " + HostUtil.getLocalHostName()));
		assertTrue(host.contains("localhost FQDN: "));
	}

	@Test
	void xmlPropertiesMainPrintsItsLookUps()
	{
		String lookUps = printed(() -> { try { XMLProperties.main(new String[] {"test-properties.xml"}); } catch (Exception e) { throw new RuntimeException(e); } });
		// One printed line per lookup in test-properties.xml, plus a trailing separator; the
		// second lookup prints Not Found.
		assertEquals(String.join(System.lineSeparator(), "myhost", "Not Found", "com.calravio.webtop.servlet.LoginServlet",
			"Environment:baanerp.environment.prod.buscomponent", ""), lookUps);
	}
}
