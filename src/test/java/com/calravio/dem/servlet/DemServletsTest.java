package com.calravio.dem.servlet;

import static com.calravio.webtop.servlet.EmbeddedTomcat.arg;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.calravio.webtop.server.util.WebtopProperties;
import com.calravio.webtop.servlet.EmbeddedTomcat;

import erpstandin.ErpStandIn;

/**
 * W6 DEM model tree, W7 DEM data methods and W8 process diagrams through web.xml, after a login
 * against the ERP stand-in with a copy of its data (dem/model.xml); the diagram cache lies in a
 * fresh java.io.tmpdir.
 */
class DemServletsTest
{
	private static final String PACKAGE = "com.calravio.dem.servlet.";
	private static final String DATASET = "dataset=" + URLEncoder.encode("<dataset company=\"100\" version=\"2\" model=\"BASE\" language=\"2\"/>", StandardCharsets.UTF_8);
	private static final String ORDER = "<BPD NAME=\"Purchase order\"><STEP ID=\"1\" NAME=\"Enter order\"/><STEP ID=\"2\" NAME=\"Approve order\"/></BPD>";

	static Path s_data;
	static ErpStandIn s_erp;
	static EmbeddedTomcat s_tomcat;

	@BeforeAll
	static void start() throws Exception
	{
		s_data = Files.createTempDirectory("erp-data");
		try (Stream<Path> files = Files.walk(Paths.get("stubs/erp-data")))
		{
			for (Path file : (Iterable<Path>)files::iterator)
			{
				Path copy = s_data.resolve(Paths.get("stubs/erp-data").relativize(file).toString());
				if (!Files.isDirectory(copy))
				{
					Files.copy(file, copy);
				}
			}
		}
		System.setProperty("java.io.tmpdir", Files.createTempDirectory("tmp").toString());
		s_erp = new ErpStandIn(0, s_data.toFile()).start();
		s_tomcat = new EmbeddedTomcat();
		WebtopProperties.getInstance().addBaanEnvironment("erpln", "localhost,erpln,BaanLogin," + s_erp.getPort() + ",bshell,cmd");
	}

	@AfterAll
	static void stop() throws Exception
	{
		s_tomcat.stop();
		s_erp.stop();
	}

	/**
	 * Logs in and opens the dataset's tree.
	 */
	@BeforeEach
	void login() throws Exception
	{
		assertEquals("ok", arg(s_tomcat.post("com.calravio.webtop.servlet.login.LoginServlet", "username=jan&password=secret&baan.environment=erpln"), "status"));
		assertEquals("<NODES><NODE DESCRIPTION=\"Purchase\" ID=\"PUR\" TYPE=\"function\"/><NODE DESCRIPTION=\"Finance\" ID=\"FIN\" TYPE=\"function\"/></NODES>",
			nodes("method=get.root.nodes&" + DATASET));
	}

	private static String nodes(String a_form) throws Exception
	{
		return arg(s_tomcat.post(PACKAGE + "NavigationServlet", a_form), "nodes");
	}

	private static String data(String a_form, String a_answer) throws Exception
	{
		return arg(s_tomcat.post(PACKAGE + "DEMDataServlet", a_form), a_answer);
	}

	private static String diagram(String a_form, String... a_headers) throws Exception
	{
		return s_tomcat.post(PACKAGE + "ProcessViewerServlet", a_form, a_headers);
	}

	@Test
	void modelTree() throws Exception
	{
		assertEquals("<NODES><NODE DESCRIPTION=\"Purchase order\" ID=\"PUR.ORD\" TYPE=\"process\"/><NODE DESCRIPTION=\"Purchase invoice\" ID=\"PUR.INV\" TYPE=\"process\"/></NODES>",
			nodes("method=get.child.nodes&id=PUR"));
		assertEquals("<NODES></NODES>", nodes("method=get.child.nodes&id=FIN"));
	}

	@Test
	void dataMethods() throws Exception
	{
		// the central parameters came with the model
		assertEquals("200", data("method=getCentralModelingCompany&companyIndex=2", "cmcompany"));
		// jan holds the role BUYER and the property MTO of the two each that the node lists
		assertEquals("<ROLES><ROLE DESCRIPTION=\"Buyer\" ID=\"BUYER\"/></ROLES>", data("method=getRoles&nodeID=<NODE ID=\"PUR\"/>", "roles"));
		assertEquals("<PROPERTIES><PROPERTY DESCRIPTION=\"Make to order\" ID=\"MTO\"/></PROPERTIES>", data("method=getProperties&nodeID=<NODE ID=\"PUR\"/>", "properties"));
		assertEquals("Unknown node X", data("method=getRoles&nodeID=<NODE ID=\"X\"/>", "error.message"));
		assertEquals("false", data("method=evaluateStaticConditions", "evaluate"));
		assertEquals("true", data("method=allowedToChangeCompany&cm.company=100", "allowed"));
		assertEquals("false", data("method=allowedToChangeCompany&cm.company=200", "allowed"));
		// the ERP fails for a company it does not have: the answer is then "true"
		assertEquals("true", data("method=allowedToChangeCompany&cm.company=999", "allowed"));

		// the model stays cached until deleteCache
		Path model = s_data.resolve("dem/model.xml");
		String original = Files.readString(model);
		Files.writeString(model, original.replace("\"Finance\"", "\"Controlling\""));
		try
		{
			assertTrue(nodes("method=get.root.nodes").contains("\"Finance\""));
			s_tomcat.post(PACKAGE + "DEMDataServlet", "method=deleteCache");
			assertTrue(nodes("method=get.root.nodes").contains("\"Controlling\""));
		}
		finally
		{
			Files.writeString(model, original);
			s_tomcat.post(PACKAGE + "DEMDataServlet", "method=deleteCache");
		}
	}

	@Test
	void diagramsAndTheirCache() throws Exception
	{
		String order = "method=getDiagram&demkey=<PROCESS ID=\"PUR.ORD\"/>&processid=PUR.ORD";
		assertEquals(ORDER, arg(diagram(order), "returnValue"));
		File modelFolder = new File(System.getProperty("java.io.tmpdir"), "webtopcache/erpln/dem/100/2/BASE");
		Path cached = new File(modelFolder, "2/PUR.ORD.bpd").toPath();
		assertEquals(ORDER, Files.readString(cached));

		// the ERP's change date (2024) is older than the cached file: the cache answers
		Files.writeString(cached, "<BPD NAME=\"cached\"/>");
		assertEquals("<BPD NAME=\"cached\"/>", arg(diagram(order), "returnValue"));
		// the browser's copy is current
		assertEquals("", arg(diagram(order, "If-Modified-Since", "Fri, 01 Jan 2100 00:00:00 GMT"), "returnValue"));

		diagram("method=deleteCache");
		assertFalse(modelFolder.exists());
		assertEquals(ORDER, arg(diagram(order), "returnValue"));
	}

	@Test
	void diagramWithoutProcessIdIsRefused() throws Exception
	{
		// it was cached as "null.bpd", and each process asked for later without one got that diagram
		assertEquals("dem.error.pv", arg(diagram("method=getDiagram&demkey=<PROCESS ID=\"PUR.ORD\"/>"), "error.message"));
	}
}
