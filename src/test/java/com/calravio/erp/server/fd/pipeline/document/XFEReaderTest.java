package com.calravio.erp.server.fd.pipeline.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.calravio.webtop.server.util.WebtopProperties;

/**
 * L9: the XFE basic info of a dump of the ERP stand-in, and the conversion settings.
 */
class XFEReaderTest
{
	@Test
	void mainPrintsTheSessionAndItsNewestDate() throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			XFEBasicInfoReader.main(new String[] { "stubs/erp-data/xfe/tfgld1100m000.xml" });
		}
		finally
		{
			System.setOut(out);
		}
		// the form changed after the session
		assertEquals("tfgld1100m000 : " + Date.from(Instant.parse("2024-04-02T12:30:00Z")), printed.toString().trim());
	}

	@Test
	void conversionInfoDefaultsAndEnvironmentInfo() throws Exception
	{
		System.setProperty("WT_CONFIGPATH", Files.createTempDirectory("config").toString());
		WebtopProperties.getInstance().addBaanEnvironment("gemini", "erphost,gemini,BaanLogin,7150,bshell,cmd");
		ConversionInfo info = new ConversionInfo("gemini");
		assertArrayEquals(new String[] { "  ", "zz", "aaa", "zzz" }, new String[] { info.getPackFrom(), info.getPackTo(), info.getModFrom(), info.getModTo() });
		info.setPackFrom("tdx");
		info.setModTo("ipur");
		assertEquals("td ipu", info.getPackFrom() + " " + info.getModTo());
		assertEquals("erphost | gemini", info.getEnvironmentInfo());
		info.setPackComb("pacc_erp");
		info.setLanguage("2");
		assertEquals("erphost | gemini | pacc_erp | 2", info.getEnvironmentInfo());
		info.setHostname(null);
		info.setBse(null);
		info.setPackComb(null);
		info.setLanguage(null);
		assertEquals("(all)", info.getEnvironmentInfo());
	}
}
