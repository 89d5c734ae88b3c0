package com.calravio.webtop.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

import com.branerix.webui.server.util.HostUtil;
import com.calravio.webtop.server.fom.ClockType;
import com.calravio.webtop.server.lang.Contract;
import com.calravio.webtop.server.util.XMLProperties;

class SharedHelpersTest
{
	static String printed(Runnable a_main)
	{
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
		String host = printed(() -> { try { HostUtil.main(new String[0]); } catch (Exception e) { throw new RuntimeException(e); } });
		assertTrue(host.startsWith("localhost     : " + HostUtil.getLocalHostName()));
		assertTrue(host.contains("localhost FQDN: "));
	}

	@Test
	void xmlPropertiesMainPrintsItsLookUps()
	{
		String lookUps = printed(() -> { try { XMLProperties.main(new String[] {"test-properties.xml"}); } catch (Exception e) { throw new RuntimeException(e); } });
		assertEquals(String.join(System.lineSeparator(), "myhost", "Not Found", "com.calravio.webtop.servlet.LoginServlet",
			"Environment:baanerp.environment.prod.buscomponent", ""), lookUps);
	}

	@Test
	void enumeratedTypeLooksUpByNameInDeclarationOrder()
	{
		assertSame(ClockType.NO, ClockType.info.value("no"));
		// the webtopform builder looks the clock up with the upper-case name
		assertSame(ClockType.AFTER, ClockType.info.value("AFTER"));
		assertNull(ClockType.info.value("never"));
		Iterator<EnumeratedType> it = ClockType.info.iterator();
		assertEquals(Arrays.asList(ClockType.NO, ClockType.BEFORE, ClockType.AFTER), Arrays.asList(it.next(), it.next(), it.next()));
		assertFalse(it.hasNext());
	}

	@Test
	void splitKeepsInnerEmptyFieldsButNoTrailingOne()
	{
		assertEquals(Arrays.asList("h", "bse", "", "2"), StringUtil.split("h,bse,,2,", ','));
		assertEquals(Arrays.asList("", "a"), StringUtil.split(",a", ','));
		assertTrue(StringUtil.split("", ',').isEmpty());
		assertTrue(StringUtil.split(null, ',').isEmpty());
		assertEquals("my_env_1", StringUtil.stringToIdentifier("my env-1", false));
		assertEquals("_1x", PipelineUtil.makeValidJava("1x"));
		assertEquals("class_", PipelineUtil.makeValidJava("class"));
	}

	@Test
	void contractThrowsOnlyOnAMessage()
	{
		Contract.require(null);
		Contract.check(null);
		Contract.ensure(null);
		assertThrows(IllegalArgumentException.class, () -> Contract.require("x is null"));
		assertThrows(IllegalStateException.class, () -> Contract.ensure("bad result"));
		assertThrows(IllegalStateException.class, () -> Contract.unreachable("no"));
	}
}
