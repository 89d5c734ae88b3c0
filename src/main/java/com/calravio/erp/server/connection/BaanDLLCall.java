package com.calravio.erp.server.connection;

import com.calravio.webtop.server.util.DOMConverter;
import com.calravio.webtop.server.util.WebTopResponse;
import com.calravio.webtop.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A call of a function of an ERP DLL on a connection. {@link #execute()} sends it (the wire form
 * is in {@link Connection}); afterwards the return value is read with the getReturn... methods and
 * the out parameters hold the ERP's values. The function and return type may be changed and the
 * call executed again, e.g. to fall back to an older function.
 */
public class BaanDLLCall
{
	private static final Logger LOG = Logger.getLogger(BaanDLLCall.class);

	private final Connection m_connection;
	private final String m_dll;
	private String m_function;
	private String m_returnType;
	private Parameter[] m_parameters;
	private String m_returnValue;
	private boolean m_functionIsUnknown;
	private final List<String> m_errors = new ArrayList<String>();

	BaanDLLCall(Connection a_connection, String a_dll, String a_function, String a_returnType, Parameter[] a_parameters)
	{
		m_connection = a_connection;
		m_dll = a_dll;
		m_function = a_function;
		m_returnType = a_returnType;
		m_parameters = a_parameters;
	}

	public String getDLL()
	{
		return m_dll;
	}

	public String getFunction()
	{
		return m_function;
	}

	public void setFunction(String a_function)
	{
		m_function = a_function;
	}

	public void setReturnType(String a_returnType)
	{
		m_returnType = a_returnType;
	}

	public void setParameters(Parameter[] a_parameters)
	{
		m_parameters = a_parameters;
	}

	/**
	 * Executes the call.
	 *
	 * @throws BaanDLLCallException when the ERP answers errors, does not know the function, or
	 *             cannot be reached
	 */
	public void execute()
	{
		// The reset lets a call be executed again, e.g. after setFunction. Without it, a fallback
		// would still show the first run's return value, errors or unknown flag.
		m_returnValue = null;
		m_functionIsUnknown = false;
		m_errors.clear();
		Element call = Connection.newMessage("CALL");
		call.setAttribute("DLL", m_dll);
		call.setAttribute("FUNCTION", m_function);
		call.setAttribute("RETURN", m_returnType);
		for (Parameter parameter : m_parameters)
		{
			Element element = (Element)call.appendChild(call.getOwnerDocument().createElement("PARAM"));
			element.setAttribute("NAME", parameter.getName());
			element.setAttribute("MODE", parameter.getMode());
			// A parameter without a type is sent as string.
			element.setAttribute("TYPE", parameter.getType() == null ? "string" : parameter.getType());
			element.setAttribute("LENGTH", String.valueOf(parameter.getStringLength()));
			// Out parameters never send a value. An in or inout parameter whose value is null
			// sends an empty element.
			if (!"out".equals(parameter.getMode()) && parameter.getStringValue() != null)
			{
				element.setTextContent(parameter.getStringValue());
			}
		}
		try
		{
			Element answer = m_connection.request(call);
			// This flag is set before any exception is thrown, so a caller can test
			// functionIsUnknown in its catch block.
			m_functionIsUnknown = "true".equals(answer.getAttribute("UNKNOWN"));
			for (Node node = answer.getFirstChild(); node != null; node = node.getNextSibling())
			{
				String name = node.getNodeName();
				if (name.equals("RETURN"))
				{
					m_returnValue = node.getTextContent();
				}
				else if (name.equals("ERROR"))
				{
					m_errors.add(node.getTextContent());
				}
				else if (name.equals("PARAM"))
				{
					// An answered PARAM goes to every parameter with that name. An answered name
					// that matches none is ignored.
					for (Parameter parameter : m_parameters)
					{
						if (parameter.getName().equals(((Element)node).getAttribute("NAME")))
						{
							parameter.setAnswer(node.getTextContent());
						}
					}
				}
			}
		}
		catch (IOException e)
		{
			LOG.error("ERP call " + m_dll + "." + m_function, e);
			// An unreachable server is turned into an error, so callers see a BaanDLLCallException
			// and never an IOException.
			m_errors.add("No answer from the ERP server: " + e);
		}
		if (!m_errors.isEmpty())
		{
			throw new BaanDLLCallException(this);
		}
	}

	/**
	 * Executes the call; when it fails, the ERP's errors are put into the response as
	 * "error.message" (the errors) and "error.detail" (the function) before the exception goes on.
	 *
	 * @throws BaanDLLCallException as {@link #execute()}
	 */
	public void executeCallAndStoreErrors(WebTopResponse a_response)
	{
		try
		{
			execute();
		}
		catch (BaanDLLCallException e)
		{
			a_response.setArg("error.message", getErrorsAsString());
			a_response.setArg("error.detail", "ERP call " + m_dll + "." + m_function + " failed");
			throw e;
		}
	}

	public String getReturnStringValue()
	{
		return m_returnValue;
	}

	/**
	 * @return the root element of the returned XML, or null when the ERP returned none
	 */
	public Node getReturnXMLValue()
	{
		// Both null and "" give null, so callers must check for null before casting.
		return StringUtil.isEmpty(m_returnValue) ? null : DOMConverter.convertStringToNode(m_returnValue);
	}

	public String getReturnXMLValueAsString()
	{
		return m_returnValue;
	}

	public long getReturnLongValue()
	{
		// A call without a return value throws NullPointerException here. A non-numeric value
		// throws NumberFormatException. Surrounding blanks are allowed.
		return Long.parseLong(m_returnValue.trim());
	}

	public boolean getReturnBooleanValue()
	{
		// Anything other than "true", ignoring case, is false. This includes a missing return
		// value.
		return Boolean.parseBoolean(m_returnValue);
	}

	/**
	 * @return true when the last execution failed because the ERP does not know the function
	 */
	public boolean functionIsUnknown()
	{
		return m_functionIsUnknown;
	}

	/**
	 * @return the errors of the last execution, one a line ("" when there were none)
	 */
	public String getErrorsAsString()
	{
		return String.join("\n", m_errors);
	}
}
