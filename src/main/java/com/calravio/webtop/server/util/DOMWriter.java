package com.calravio.webtop.server.util;

import java.io.PrintWriter;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Pretty-prints a DOM node as XML, one element a line, indented by two spaces a level. A start tag
 * with all its attributes always stays on one line, and an element that holds only text is written
 * on one line with its text; line ends inside values are written as character references. Readers
 * of these files drop line ends and the indentation after them.
 */
public class DOMWriter
{
	private final PrintWriter m_out;

	public DOMWriter(Writer a_writer)
	{
		// An existing PrintWriter is used as it is, so the caller shares its buffer; any other
		// writer is wrapped.
		m_out = a_writer instanceof PrintWriter ? (PrintWriter)a_writer : new PrintWriter(a_writer);
	}

	/**
	 * Prints the node and its children, starting at the given indentation level, and flushes.
	 */
	public void print(Node a_node, int a_indent)
	{
		if (a_node != null)
		{
			printNode(a_node, a_indent);
		}
		// The flush also runs for a null node, so output pending from earlier prints still reaches
		// the writer.
		m_out.flush();
	}

	private void printNode(Node a_node, int a_indent)
	{
		switch (a_node.getNodeType())
		{
			case Node.DOCUMENT_NODE:
				// The declaration is fixed text and names UTF-8 whatever encoding the underlying
				// writer uses.
				m_out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				for (Node child = a_node.getFirstChild(); child != null; child = child.getNextSibling())
				{
					printNode(child, a_indent);
				}
				break;
			case Node.ELEMENT_NODE:
				printElement(a_node, a_indent);
				break;
			case Node.TEXT_NODE:
				// Text mixed with elements is trimmed, and runs of only whitespace are dropped, so
				// re-printing a file adds no blank lines.
				if (a_node.getNodeValue().trim().length() > 0)
				{
					m_out.println(indent(a_indent) + escape(a_node.getNodeValue().trim(), false));
				}
				break;
			case Node.CDATA_SECTION_NODE:
				m_out.println(indent(a_indent) + "<![CDATA[" + a_node.getNodeValue() + "]]>");
				break;
			case Node.COMMENT_NODE:
				m_out.println(indent(a_indent) + "<!--" + a_node.getNodeValue() + "-->");
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				m_out.println(indent(a_indent) + "<?" + a_node.getNodeName() + " " + a_node.getNodeValue() + "?>");
				break;
			default:
				break;
		}
	}

	private void printElement(Node a_element, int a_indent)
	{
		StringBuilder startTag = new StringBuilder(indent(a_indent)).append('<').append(a_element.getNodeName());
		NamedNodeMap attributes = a_element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attribute = (Attr)attributes.item(i);
			startTag.append(' ').append(attribute.getName()).append("=\"")
				.append(escape(attribute.getValue(), true)).append('"');
		}

		NodeList children = a_element.getChildNodes();
		if (children.getLength() == 0)
		{
			m_out.println(startTag.append("/>"));
		}
		else if (hasOnlyText(children))
		{
			// A text-only element keeps its text untrimmed, spaces included. getTextContent joins
			// all the text children before they are escaped.
			m_out.println(startTag.append('>').append(escape(a_element.getTextContent(), false))
				.append("</").append(a_element.getNodeName()).append('>'));
		}
		else
		{
			m_out.println(startTag.append('>'));
			for (int i = 0; i < children.getLength(); i++)
			{
				printNode(children.item(i), a_indent + 1);
			}
			m_out.println(indent(a_indent) + "</" + a_element.getNodeName() + ">");
		}
	}

	private static boolean hasOnlyText(NodeList a_children)
	{
		for (int i = 0; i < a_children.getLength(); i++)
		{
			if (a_children.item(i).getNodeType() != Node.TEXT_NODE)
			{
				return false;
			}
		}
		return true;
	}

	private static String indent(int a_level)
	{
		// A negative level gives no indentation, because String.repeat throws on a negative count.
		return "  ".repeat(Math.max(a_level, 0));
	}

	private static String escape(String a_text, boolean a_inAttribute)
	{
		StringBuilder result = new StringBuilder(a_text.length());
		for (int i = 0; i < a_text.length(); i++)
		{
			char c = a_text.charAt(i);
			switch (c)
			{
				case '&': result.append("&amp;"); break;
				case '<': result.append("&lt;"); break;
				case '>': result.append("&gt;"); break;
				// Double quotes are escaped only in attributes, because attribute values are
				// wrapped in them.
				case '"': result.append(a_inAttribute ? "&quot;" : "\""); break;
				case '\n': result.append("&#10;"); break;
				case '\r': result.append("&#13;"); break;
				default: result.append(c);
			}
		}
		return result.toString();
	}
}
