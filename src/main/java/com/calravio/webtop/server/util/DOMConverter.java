package com.calravio.webtop.server.util;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Converts between XML strings and DOM nodes.
 */
public final class DOMConverter
{
	private DOMConverter()
	{
	}

	/**
	 * Parses an XML string.
	 *
	 * @return the root element of the parsed document
	 * @throws IllegalArgumentException when the string is no well-formed XML
	 */
	public static Node convertStringToNode(String a_xml)
	{
		try
		{
			// Each call builds a fresh factory, so no parser state is shared between calls. The
			// default factory is not namespace-aware.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(a_xml))).getDocumentElement();
		}
		catch (Exception e)
		{
			// Parse and setup failures both end here, and so does a null string, whose exception
			// is caught as well. The whole input goes into the message.
			throw new IllegalArgumentException("No XML: " + a_xml, e);
		}
	}

	/**
	 * Serializes a node and its children as XML, without an XML declaration.
	 */
	public static String convertNodeToString(Node a_node)
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(a_node), new StreamResult(writer));
			return writer.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("Cannot serialize " + a_node.getNodeName(), e);
		}
	}
}
