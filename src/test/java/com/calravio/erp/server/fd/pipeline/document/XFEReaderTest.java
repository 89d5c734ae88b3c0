package com.calravio.erp.server.fd.pipeline.document;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Instant;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * L9: the XFE basic info of a dump of the ERP stand-in.
 */
class XFEReaderTest
{
	@Test
	void mainPrintsTheSessionAndItsNewestDate() throws Exception
	{
		// System.out is redirected to capture what main prints. It is restored in finally so that
		// a failed call does not leave later output going into this buffer.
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
}
