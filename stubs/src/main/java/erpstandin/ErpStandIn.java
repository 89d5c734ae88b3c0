package erpstandin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * STAND-IN for the ERP server (its BaanLogin daemon and DLLs), which can't be had. A TCP server on
 * this machine that speaks the wire protocol of com.calravio.erp.server.connection.Connection
 * (4-byte length + UTF-8 XML per message: LOGIN, CALL, READ, WRITE, JCA), logs users in from its
 * data folder and executes the DLL functions registered with it, computing each answer from the
 * data folder's plain files (users.properties, bse.properties, menus.xml, ...). Only the JDK is
 * used, so it runs from the built classes alone:
 *
 * <pre>java -cp target/classes erpstandin.ErpStandIn [port [data folder [CAS URL]]]</pre>
 *
 * (default port {@value #DEFAULT_PORT}, data folder stubs/erp-data; the URL of the CAS stand-in,
 * e.g. http://localhost:8180/cas, validates the proxy tickets of a single sign-on, see
 * {@link SsoLogin}). Tests start it in-process with port 0 and read {@link #getPort()}.
 * <p>
 * Adding a function: write a {@link Function} and register it under its DLL and function name,
 * e.g. in a class of your own called from the constructor beside
 * {@code NavigationFunctions.register(this)}. A call of a function that is not registered, or that
 * bse.properties lists as "&lt;bse&gt;.unknown" for the user's BSE, answers "function unknown".
 */
public class ErpStandIn
{
	public static final int DEFAULT_PORT = 7150;

	/** One DLL function: reads the call's in parameters and sets its answer. */
	public interface Function
	{
		void call(Call a_call) throws Exception;
	}

	private final Map<String, Function> m_functions = new HashMap<String, Function>();
	private final ServerSocket m_server;
	private final File m_data;
	private String m_casUrl;

	public ErpStandIn(int a_port, File a_data) throws IOException
	{
		m_server = new ServerSocket(a_port);
		m_data = a_data;
		NavigationFunctions.register(this);
		HelpFunctions.register(this);
		DemFunctions.register(this);
		XfeFunctions.register(this, a_data);
		AdfsFunctions.register(this);
	}

	public static void main(String[] a_args) throws IOException
	{
		int port = a_args.length > 0 ? Integer.parseInt(a_args[0]) : DEFAULT_PORT;
		File data = new File(a_args.length > 1 ? a_args[1] : "stubs/erp-data");
		ErpStandIn standIn = new ErpStandIn(port, data);
		standIn.setCasUrl(a_args.length > 2 ? a_args[2] : null);
		System.out.println("ERP stand-in on port " + standIn.getPort() + ", data " + data.getAbsolutePath());
		standIn.serve();
	}

	public void register(String a_dll, String a_function, Function a_implementation)
	{
		m_functions.put(a_dll + "." + a_function, a_implementation);
	}

	/**
	 * Sets the URL of the CAS stand-in that validates proxy tickets.
	 */
	public void setCasUrl(String a_url)
	{
		m_casUrl = a_url;
	}

	public int getPort()
	{
		return m_server.getLocalPort();
	}

	/**
	 * Serves in a background thread.
	 */
	public ErpStandIn start()
	{
		Thread thread = new Thread(this::serve, "erp-stand-in");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() throws IOException
	{
		m_server.close();
	}

	private void serve()
	{
		while (!m_server.isClosed())
		{
			try
			{
				Socket socket = m_server.accept();
				Thread thread = new Thread(() -> session(socket), "erp-session");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	/**
	 * One connection: a login, then the logged-in user's requests.
	 */
	private void session(Socket a_socket)
	{
		String user = null;
		String bse = null;
		try (Socket socket = a_socket)
		{
			DataInputStream in = new DataInputStream(socket.getInputStream());
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			while (true)
			{
				byte[] bytes = new byte[in.readInt()];
				in.readFully(bytes);
				Element request = parse(new String(bytes, StandardCharsets.UTF_8));
				Element answer = request.getOwnerDocument().createElement("ANSWER");
				try
				{
					String kind = request.getNodeName();
					if (kind.equals("LOGIN"))
					{
						user = null;
						bse = request.getAttribute("BSE");
						String password = properties("users.properties").getProperty(request.getAttribute("USER") + ".password");
						String credential = request.getAttribute("PASSWORD");
						boolean sso = "sso".equals(properties("bse.properties").getProperty(bse + ".login"));
						if (properties("bse.properties").getProperty(bse + ".version") == null)
						{
							error(answer, "1", "Unknown BSE " + bse);
						}
						else if (password == null || !(sso ? SsoLogin.accepts(request.getAttribute("USER"), credential, m_casUrl) : password.equals(credential)))
						{
							error(answer, "2", "Wrong user name or password");
						}
						else
						{
							user = request.getAttribute("USER");
							// a BSE whose ERP generates its forms itself tells so (<bse>.xmlform)
							String xmlForm = properties("bse.properties").getProperty(bse + ".xmlform");
							if (xmlForm != null)
							{
								Element parameter = (Element)answer.appendChild(answer.getOwnerDocument().createElement("PARAM"));
								parameter.setAttribute("NAME", "erp.xmlform");
								parameter.setTextContent(xmlForm);
							}
						}
					}
					else if (user == null)
					{
						error(answer, null, "Not logged in");
					}
					else if (kind.equals("CALL"))
					{
						new Call(request, answer, user, bse).execute();
					}
					else if (kind.equals("READ"))
					{
						File file = file(request.getAttribute("FILE"));
						byte[] content = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
						value(answer, Base64.getEncoder().encodeToString(content));
					}
					else if (kind.equals("WRITE"))
					{
						File file = file(request.getAttribute("FILE"));
						file.getParentFile().mkdirs();
						Files.write(file.toPath(), Base64.getDecoder().decode(request.getTextContent()));
					}
					else if (kind.equals("JCA"))
					{
						// the daemon's address: this server, the user's BSE and session
						value(answer, "jca://" + socket.getLocalAddress().getHostName() + ":" + getPort() + "/" + bse + "?user=" + user
							+ "&session=" + Integer.toHexString(System.identityHashCode(socket)) + "&secure=" + request.getAttribute("SECURE"));
					}
					else
					{
						error(answer, null, "Unknown request " + kind);
					}
				}
				catch (Exception e)
				{
					error(answer, null, e.toString());
				}
				bytes = toString(answer).getBytes(StandardCharsets.UTF_8);
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
			}
		}
		catch (EOFException e)
		{
			// the client closed the connection
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * @return a file of the ERP server's file system, the data folder's "files" folder
	 */
	private File file(String a_name) throws IOException
	{
		File root = new File(m_data, "files").getCanonicalFile();
		File file = new File(root, a_name).getCanonicalFile();
		if (!file.toPath().startsWith(root.toPath()))
		{
			throw new IOException("Not in the ERP's files: " + a_name);
		}
		return file;
	}

	private static void value(Element a_answer, String a_value)
	{
		a_answer.appendChild(a_answer.getOwnerDocument().createElement("RETURN")).setTextContent(a_value);
	}

	private static void error(Element a_answer, String a_reason, String a_message)
	{
		if (a_reason != null)
		{
			a_answer.setAttribute("REASON", a_reason);
		}
		a_answer.appendChild(a_answer.getOwnerDocument().createElement("ERROR")).setTextContent(a_message);
	}

	/**
	 * @return a properties file of the data folder (UTF-8), read anew on each call
	 */
	public Properties properties(String a_name) throws IOException
	{
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(m_data, a_name)))
		{
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		return properties;
	}

	/**
	 * @return the root element of an XML file of the data folder, without the white space between
	 *         elements
	 */
	public Element xml(String a_name) throws Exception
	{
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(m_data, a_name));
		strip(document.getDocumentElement());
		return document.getDocumentElement();
	}

	private static void strip(Node a_node)
	{
		for (Node child = a_node.getFirstChild(); child != null;)
		{
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.ELEMENT_NODE)
			{
				strip(child);
			}
			else if (child.getNodeType() != Node.TEXT_NODE || child.getTextContent().trim().isEmpty())
			{
				a_node.removeChild(child);
			}
			child = next;
		}
	}

	static Element parse(String a_xml) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(a_xml))).getDocumentElement();
	}

	static String toString(Node a_node) throws Exception
	{
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter writer = new StringWriter();
		transformer.transform(new DOMSource(a_node), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * A DLL call being executed: the in values, the answer being built, the logged-in user and BSE,
	 * and the stand-in's data.
	 */
	public class Call
	{
		private final Element m_request;
		private final Element m_answer;
		private final String m_user;
		private final String m_bse;

		Call(Element a_request, Element a_answer, String a_user, String a_bse)
		{
			m_request = a_request;
			m_answer = a_answer;
			m_user = a_user;
			m_bse = a_bse;
		}

		private void execute()
		{
			String name = m_request.getAttribute("DLL") + "." + m_request.getAttribute("FUNCTION");
			Function function = m_functions.get(name);
			try
			{
				if (function == null || ("," + bse("unknown") + ",").contains("," + name + ","))
				{
					m_answer.setAttribute("UNKNOWN", "true");
					error(m_answer, null, "function unknown: " + name);
				}
				else
				{
					function.call(this);
				}
			}
			catch (Exception e)
			{
				error(m_answer, null, name + ": " + e);
			}
		}

		public String getUser()
		{
			return m_user;
		}

		/**
		 * @return the setting "&lt;bse&gt;.&lt;key&gt;" of bse.properties for the user's BSE, or ""
		 */
		public String bse(String a_key) throws IOException
		{
			return properties("bse.properties").getProperty(m_bse + "." + a_key, "");
		}

		public ErpStandIn standIn()
		{
			return ErpStandIn.this;
		}

		/**
		 * @return the value of an in or inout parameter, or null when the call has no such parameter
		 */
		public String in(String a_name)
		{
			Element parameter = parameter(a_name);
			return parameter == null ? null : parameter.getTextContent();
		}

		/**
		 * Answers an out or inout parameter; a string longer than its length is cut to it.
		 */
		public void out(String a_name, Object a_value) throws Exception
		{
			Element parameter = parameter(a_name);
			String value = a_value instanceof Node ? ErpStandIn.toString((Node)a_value) : String.valueOf(a_value);
			int length = Integer.parseInt(parameter.getAttribute("LENGTH"));
			if ("string".equals(parameter.getAttribute("TYPE")) && length > 0 && value.length() > length)
			{
				value = value.substring(0, length);
			}
			Element answer = (Element)m_answer.appendChild(m_answer.getOwnerDocument().createElement("PARAM"));
			answer.setAttribute("NAME", a_name);
			answer.setTextContent(value);
		}

		/**
		 * Sets the return value (an XML node is sent as its XML text).
		 */
		public void answer(Object a_value) throws Exception
		{
			value(m_answer, a_value instanceof Node ? ErpStandIn.toString((Node)a_value) : String.valueOf(a_value));
		}

		/**
		 * Makes the call fail with this error.
		 */
		public void fail(String a_message)
		{
			error(m_answer, null, a_message);
		}

		private Element parameter(String a_name)
		{
			for (Node node = m_request.getFirstChild(); node != null; node = node.getNextSibling())
			{
				if (node instanceof Element && a_name.equals(((Element)node).getAttribute("NAME")))
				{
					return (Element)node;
				}
			}
			return null;
		}
	}
}
