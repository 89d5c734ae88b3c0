/*
 * Runs the connection layer and BaanDLLCallUtil against an ErpStandIn serving a temporary copy of
 * the files in stubs/erp-data. connect builds a BAANLOGIN connection to the ErpStandIn's port as
 * user jan for the given BSE. The tests read packages, modules, languages and the user from the
 * "erpln" BSE and expect no module tree from "baan5". They also check how a failing DLL call
 * reports the ERP's errors, either in a WebTopResponse or in the thrown exception.
 */
package com.calravio.erp.server.connection;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import com.calravio.erp.server.BaanDLLCallUtil;
import com.calravio.webtop.server.util.WebTopResponse;

import erpstandin.ErpStandIn;

/**
 * The connection layer and BaanDLLCallUtil against the ERP stand-in (on a copy of its data).
 */
class ConnectionTest
{
	static Path s_data;
	static ErpStandIn s_erp;

	@BeforeAll
	static void start() throws Exception
	{
		s_data = Files.createTempDirectory("erp-data");
		// Only files directly in stubs/erp-data are copied; its subfolders are not.
		for (File file : new File("stubs/erp-data").listFiles(File::isFile))
		{
			Files.copy(file.toPath(), s_data.resolve(file.getName()));
		}
		s_erp = new ErpStandIn(0, s_data.toFile()).start();
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_erp.stop();
	}

	/**
	 * The backend, port, BSE, user and password are all set before connect is called.
	 */
	static Connection connect(String a_bse, String a_password) throws Exception
	{
		Connection connection = ConnectionManager.createConnection(ConnectionMethod.BAANLOGIN);
		connection.setBackend("localhost");
		connection.setPort(s_erp.getPort());
		connection.setBSE(a_bse);
		connection.setUser("jan");
		connection.setPassword(a_password);
		connection.connect();
		return connection;
	}

	@Test
	void baanDLLCallUtilCalls() throws Exception
	{
		Connection connection = connect("erpln", "secret");
		assertArrayEquals(new String[] { "pacc_erp", "pacc_gt" }, BaanDLLCallUtil.getPackageCombinations(connection));
		// session counts are not asked for
		assertEquals("<NODE NAME=\"pacc_erp\"><NODE NAME=\"tf\"><NODE NAME=\"gld\"/><NODE NAME=\"cmg\"/></NODE><NODE NAME=\"tt\"><NODE NAME=\"aad\"/></NODE></NODE>",
			BaanDLLCallUtil.getPackageModuleAsXML(connection, "pacc_erp"));
		assertEquals("English", ((Element)BaanDLLCallUtil.callLanguagesAsNode(connection).getFirstChild()).getAttribute("DESCRIPTION"));
		assertEquals("en_us", BaanDLLCallUtil.callIsoLanguageCode(connection));
		// Language code "9" yields null rather than an ISO code.
		assertNull(BaanDLLCallUtil.callIsoLanguageCode(connection, "9"));
		assertEquals("jan", BaanDLLCallUtil.getUser(connection));
		connection.close();
		// a backend without package and module information
		assertNull(BaanDLLCallUtil.getPackageModuleAsXML(connect("baan5", "secret"), "pacc_erp"));
	}

	@Test
	void aFailedCallStoresTheErpErrorsInTheResponse() throws Exception
	{
		Connection connection = connect("erpln", "secret");
		WebTopResponse response = new WebTopResponse();
		// The same call object is reused below with another function and parameters.
		BaanDLLCall call = connection.createDLLCall("ottdllreadmenu", "nosuchfunction", "string", new Parameter[0]);
		// Besides throwing, executeCallAndStoreErrors writes error.message and error.detail into
		// the response.
		assertThrows(BaanDLLCallException.class, () -> call.executeCallAndStoreErrors(response));
		assertTrue(call.functionIsUnknown());
		assertEquals("function unknown: ottdllreadmenu.nosuchfunction", response.getArg("error.message"));
		assertEquals("ERP call ottdllreadmenu.nosuchfunction failed", response.getArg("error.detail"));

		// a known function that fails
		Parameter user = new Parameter("usercode", "in");
		user.setValue("nobody");
		call.setFunction("getusername");
		call.setParameters(new Parameter[] { user });
		// execute() is given no response, so the ERP's error text is read from the call through
		// getErrorsAsString, and the exception carries that call.
		BaanDLLCallException e = assertThrows(BaanDLLCallException.class, () -> call.execute());
		assertFalse(e.getBaanDLLCall().functionIsUnknown());
		assertEquals("Unknown user nobody", call.getErrorsAsString());
	}
}
