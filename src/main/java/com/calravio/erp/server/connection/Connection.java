package com.calravio.erp.server.connection;

import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.server.util.WebtopProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A connection to the ERP server (method BaanLogin): one TCP connection to the host and port of
 * the ERP environment that logs a user in to a BSE on {@link #connect()}, and then carries that
 * user's DLL calls ({@link #createDLLCall}) and file transfers until {@link #close()}.
 * <p>
 * The wire protocol: each message is a 4-byte big-endian length followed by that many bytes of
 * UTF-8 XML, and each request gets one answer:
 * <ul>
 * <li>&lt;LOGIN USER PASSWORD BSE BSHELL COMMAND BAANIV/&gt; answers &lt;ANSWER/&gt; with the
 * ERP's parameters of the connection as &lt;PARAM NAME&gt;value&lt;/PARAM&gt; (kept in its
 * {@link ConnectionData}), or &lt;ANSWER REASON="n"&gt;&lt;ERROR&gt;text&lt;/ERROR&gt;&lt;/ANSWER&gt;
 * when the ERP refuses (reason 2: wrong user or password).</li>
 * <li>&lt;CALL DLL FUNCTION RETURN&gt;&lt;PARAM NAME MODE TYPE LENGTH&gt;value&lt;/PARAM&gt;...&lt;/CALL&gt;
 * answers &lt;ANSWER&gt;&lt;RETURN&gt;value&lt;/RETURN&gt;&lt;PARAM NAME&gt;value&lt;/PARAM&gt;...&lt;ERROR&gt;text&lt;/ERROR&gt;...&lt;/ANSWER&gt;
 * with the out and inout parameters; an ERROR means the call failed, and UNKNOWN="true" on the
 * answer that the ERP has no such function.</li>
 * <li>&lt;READ FILE/&gt; answers the file's content in Base64 as RETURN (empty when there is no
 * such file); &lt;WRITE FILE&gt;content in Base64&lt;/WRITE&gt; answers &lt;ANSWER/&gt;.</li>
 * <li>&lt;JCA SECURE FLAG1 FLAG2/&gt; answers the address of the started daemon as RETURN.</li>
 * </ul>
 * Values travel as text; XML values (types node and xmlstring) as their XML text.
 */
public class Connection
{
	private static final Logger LOG = Logger.getLogger(Connection.class);

	private String m_backend;
	private int m_port;
	private String m_bse;
	private String m_bshellName;
	private String m_command;
	private String m_user;
	private String m_password;
	private boolean m_baanIV;
	private final ConnectionData m_connectionData = new ConnectionData();
	private Socket m_socket;

	public void setBackend(String a_host)
	{
		m_backend = a_host;
	}

	public void setPort(int a_port)
	{
		m_port = a_port;
	}

	public void setBSE(String a_bse)
	{
		m_bse = a_bse;
	}

	public void setBshellName(String a_bshellName)
	{
		m_bshellName = a_bshellName;
	}

	public void setCommand(String a_command)
	{
		m_command = a_command;
	}

	public void setUser(String a_user)
	{
		m_user = a_user;
		// The user is also kept in the connection data, so code that holds only the ConnectionData
		// can read it.
		m_connectionData.setUser(a_user);
	}

	public void setPassword(String a_password)
	{
		m_password = a_password;
	}

	public void setBaanIV(boolean a_baanIV)
	{
		m_baanIV = a_baanIV;
	}

	/**
	 * Sets host, port, BSE, bshell, command and Baan IV from the settings of an ERP environment
	 * ("BaanERP/ds.connection.&lt;env&gt;" of WebtopProperties).
	 *
	 * @return the environment's settings
	 */
	public Hashtable<String, String> useEnvironment(String a_environment)
	{
		Hashtable<String, String> params = WebtopProperties.getInstance().getBaanEnvironmentParams(a_environment);
		setBackend(params.get(WebtopProperties.HOST));
		// A missing or non-numeric port throws NumberFormatException.
		setPort(Integer.parseInt(params.get(WebtopProperties.PORT)));
		setBSE(params.get(WebtopProperties.BSE));
		setBshellName(params.get(WebtopProperties.BSHELL));
		setCommand(params.get(WebtopProperties.COMMAND));
		// Baan IV is set only when the version equals BAANIV exactly; any other version, or none,
		// gives false.
		setBaanIV(WebtopProperties.BAANIV.equals(params.get(WebtopProperties.BAANVERSION)));
		return params;
	}

	/**
	 * @return the data kept with this connection (its user and values the callers put there)
	 */
	public ConnectionData getConnectionData()
	{
		return m_connectionData;
	}

	/**
	 * Opens the connection and logs the user in.
	 *
	 * @throws BaanConnectionException when the ERP refuses the login
	 * @throws IOException when the ERP cannot be reached
	 */
	public void connect() throws Exception
	{
		// Closing first makes a second connect drop the old socket, so every login runs on a fresh
		// TCP connection.
		close();
		m_socket = new Socket(m_backend, m_port);
		Element login = newMessage("LOGIN");
		login.setAttribute("USER", m_user);
		login.setAttribute("PASSWORD", m_password);
		login.setAttribute("BSE", m_bse);
		login.setAttribute("BSHELL", m_bshellName);
		login.setAttribute("COMMAND", m_command);
		login.setAttribute("BAANIV", String.valueOf(m_baanIV));
		Element answer = request(login);
		if (answer.hasAttribute("REASON"))
		{
			// After a refused login the socket is closed, so later requests fail with "not open"
			// instead of being sent unauthenticated.
			close();
			// The message is the whole text of the answer, i.e. all ERROR texts run together. A
			// non-numeric REASON throws NumberFormatException.
			throw new BaanConnectionException(answer.getTextContent(), Integer.parseInt(answer.getAttribute("REASON")));
		}
		NodeList parameters = answer.getElementsByTagName("PARAM");
		for (int i = 0; i < parameters.getLength(); i++)
		{
			Element parameter = (Element)parameters.item(i);
			m_connectionData.putString(parameter.getAttribute("NAME"), parameter.getTextContent());
		}
		LOG.debug("Logged in " + m_user + " to " + m_bse + " on " + m_backend + ":" + m_port);
	}

	/**
	 * Closes the connection; closing a closed connection does nothing.
	 */
	public void close()
	{
		if (m_socket != null)
		{
			try
			{
				m_socket.close();
			}
			catch (IOException e)
			{
				LOG.debug("close", e);
			}
			m_socket = null;
		}
	}

	/**
	 * @param a_returnType node, string, int, i8, boolean or void
	 * @return a call of the function on this connection, to be executed
	 */
	public BaanDLLCall createDLLCall(String a_dll, String a_function, String a_returnType, Parameter[] a_parameters)
	{
		return new BaanDLLCall(this, a_dll, a_function, a_returnType, a_parameters);
	}

	/**
	 * Reads a file of the ERP server's file system; a file that is not there reads as empty.
	 *
	 * @param a_text not used: the content is transferred byte for byte
	 */
	public InputStream openForRead(String a_file, boolean a_text) throws IOException
	{
		Element read = newMessage("READ");
		read.setAttribute("FILE", a_file);
		// An empty RETURN decodes to zero bytes, which is how a missing file reads as empty. The
		// basic decoder rejects line breaks in the Base64 text.
		return new ByteArrayInputStream(Base64.getDecoder().decode(requestValue(read)));
	}

	/**
	 * Writes a file of the ERP server's file system; the file is sent when the stream is closed.
	 *
	 * @param a_text not used: the content is transferred byte for byte
	 */
	public OutputStream openForWrite(final String a_file, boolean a_text) throws IOException
	{
		// The whole content is buffered in memory until close.
		return new ByteArrayOutputStream()
		{
			private boolean m_sent;

			public void close() throws IOException
			{
				// Only the first close sends the file. Because the flag is set before sending, a
				// failed send is not retried by closing again.
				if (!m_sent)
				{
					m_sent = true;
					Element write = newMessage("WRITE");
					write.setAttribute("FILE", a_file);
					write.setTextContent(Base64.getEncoder().encodeToString(toByteArray()));
					requestValue(write);
				}
			}
		};
	}

	/**
	 * @return a new request element with the given name
	 */
	static Element newMessage(String a_name)
	{
		try
		{
			// Each message gets its own document, so no request shares nodes with another.
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			return (Element)document.appendChild(document.createElement(a_name));
		}
		catch (ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends a request that is not a DLL call.
	 *
	 * @return the text of the answer's RETURN, or "" when it has none
	 * @throws IOException with the ERP's error when it answers one
	 */
	String requestValue(Element a_request) throws IOException
	{
		Element answer = request(a_request);
		NodeList errors = answer.getElementsByTagName("ERROR");
		if (errors.getLength() > 0)
		{
			// Only the first ERROR text becomes the exception's message.
			throw new IOException(errors.item(0).getTextContent());
		}
		NodeList value = answer.getElementsByTagName("RETURN");
		return value.getLength() > 0 ? value.item(0).getTextContent() : "";
	}

	/**
	 * Sends a request and waits for its answer.
	 *
	 * @return the answer's root element
	 */
	synchronized Element request(Element a_request) throws IOException
	{
		if (m_socket == null)
		{
			throw new IOException("The connection to the ERP server is not open");
		}
		byte[] bytes = DOMConverter.convertNodeToString(a_request).getBytes(StandardCharsets.UTF_8);
		DataOutputStream out = new DataOutputStream(m_socket.getOutputStream());
		// The length counts UTF-8 bytes, not characters: "<A/>" is 4, and each "ü" adds 2.
		out.writeInt(bytes.length);
		out.write(bytes);
		out.flush();
		DataInputStream in = new DataInputStream(m_socket.getInputStream());
		byte[] answer = new byte[in.readInt()];
		// readFully waits for the whole answer; it throws EOFException if the server closes the
		// socket before sending it all.
		in.readFully(answer);
		return (Element)DOMConverter.convertStringToNode(new String(answer, StandardCharsets.UTF_8));
	}
}
