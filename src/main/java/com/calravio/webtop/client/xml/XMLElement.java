package com.calravio.webtop.client.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An element of a server response, as the client reads it.
 */
public class XMLElement
{
  private final Element m_element;

  private XMLElement(Element a_element)
  {
    m_element = a_element;
  }

  /**
   * @return the root element of the XML document read from the stream
   */
  public static XMLElement parse(InputStream a_in) throws IOException
  {
    try
    {
      // Uses a fresh factory with default settings, so parsing is not namespace-aware. Parse
      // errors become IOException, so callers handle one exception type.
      return new XMLElement(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(a_in).getDocumentElement());
    }
    catch (ParserConfigurationException | SAXException e)
    {
      throw new IOException(e);
    }
  }

  /**
   * @return the attribute's value, or null when the element does not have it
   */
  public String getAttribute(String a_name)
  {
    // DOM returns an empty string for a missing attribute. The check lets callers tell a missing
    // attribute (null) from an empty one.
    return m_element.hasAttribute(a_name) ? m_element.getAttribute(a_name) : null;
  }

  public String getText()
  {
    // The text of all descendants, joined together.
    return m_element.getTextContent();
  }

  /**
   * @return the elements of that name below this one, in document order
   */
  public List<XMLElement> getElements(String a_name)
  {
    // Matches elements at any depth, not only direct children.
    NodeList nodes = m_element.getElementsByTagName(a_name);
    List<XMLElement> elements = new ArrayList<XMLElement>();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      elements.add(new XMLElement((Element)nodes.item(i)));
    }
    return elements;
  }
}
