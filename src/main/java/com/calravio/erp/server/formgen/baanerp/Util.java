package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.LabelSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for reading an XFE form dump. Values are the trimmed text of a direct child element;
 * labels are LABEL elements holding one CONTEXT child per label, its NAME the context (such as
 * "description") and its text the label.
 */
final class Util
{
    private static final String CONTEXT_TAG = "CONTEXT";
    private static final String NAME_ATTR = "NAME";

    private Util()
    {
    }

    /**
     * @return the first direct child element of a_node called a_tagName, or null
     */
    static Node getChildNode(Node a_node, String a_tagName)
    {
        if (a_node != null)
        {
            // Only direct children are searched; text and comment nodes are skipped.
            for (Node child = a_node.getFirstChild(); child != null; child = child.getNextSibling())
            {
                if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(a_tagName))
                {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * The first tag must be the start node's own; each following tag is the first descendant
     * element of that name below the previous match.
     *
     * @return the last node of the path, or null when a step is missing
     */
    static Node matchPath(Node a_startNode, String[] a_path)
    {
        // a_path must hold at least one tag. The first tag is matched against the start node's own
        // name, not a child.
        if (a_startNode == null || !a_startNode.getNodeName().equals(a_path[0]))
        {
            return null;
        }
        // A one-tag path leaves this empty and returns the start node itself.
        String[] below = new String[a_path.length - 1];
        System.arraycopy(a_path, 1, below, 0, below.length);
        return descendTag((Element) a_startNode, below);
    }

    /**
     * Follows a path of tags below the start element, each the first descendant of that name.
     *
     * @return the last element of the path, or null when a step is missing
     */
    static Node descendTag(Element a_startElement, String[] a_path)
    {
        Element result = a_startElement;
        for (int i = 0; i < a_path.length && result != null; i++)
        {
            // Searches all descendants in document order, so a step can match at any depth.
            NodeList nodes = result.getElementsByTagName(a_path[i]);
            // Null when no element has the name, which also ends the loop.
            result = (Element) nodes.item(0);
        }
        return result;
    }

    /**
     * @return the trimmed text of the direct child a_tagName, or null when it is missing or empty
     */
    static String getDataValueOf(Element a_element, String a_tagName)
    {
        Node child = getChildNode(a_element, a_tagName);
        // An element with no content, or whose first node is not text (e.g. CDATA or an element),
        // gives null. One holding only whitespace gives "".
        if (child == null || child.getFirstChild() == null || child.getFirstChild().getNodeType() != Node.TEXT_NODE)
        {
            return null;
        }
        return child.getFirstChild().getNodeValue().trim();
    }

    /**
     * @return the attribute a_attrName of the direct child a_tagName, or null without that child
     */
    static String getAttrValueOf(Element a_element, String a_tagName, String a_attrName)
    {
        Element child = (Element) getChildNode(a_element, a_tagName);
        // DOM gives "" for a missing attribute, so null means only that the child is missing.
        return child == null ? null : child.getAttribute(a_attrName);
    }

    /**
     * @return true when the child a_tagName holds the engine's true value "true"
     */
    static boolean getERPEngineBoolean(Element a_element, String a_tagName)
    {
        // Only "true", in any case, is true. Null, "1" and "yes" give false.
        return Boolean.parseBoolean(getDataValueOf(a_element, a_tagName));
    }

    /**
     * Adds every label of a LABEL node (null adds none) to the set.
     */
    static void readLabelsInto(LabelSet a_labelSet, Node a_labelNode)
    {
        if (a_labelNode != null)
        {
            // CONTEXT elements at any depth count.
            NodeList contexts = ((Element) a_labelNode).getElementsByTagName(CONTEXT_TAG);
            for (int i = 0; i < contexts.getLength(); i++)
            {
                Element context = (Element) contexts.item(i);
                String text = context.getTextContent().trim();
                // Each context's trimmed text and its length are passed on.
                a_labelSet.add(context.getAttribute(NAME_ATTR), text, text.length(), 1);
            }
        }
    }

    /**
     * @return the label of context a_context in the child a_tagName of a_node, or null
     */
    static String readLabelWithContext(Node a_node, String a_tagName, String a_context)
    {
        Node labelNode = getChildNode(a_node, a_tagName);
        if (labelNode != null)
        {
            NodeList contexts = ((Element) labelNode).getElementsByTagName(CONTEXT_TAG);
            for (int i = 0; i < contexts.getLength(); i++)
            {
                Element context = (Element) contexts.item(i);
                // The first context with a matching NAME wins. The match is case-sensitive.
                if (a_context.equals(context.getAttribute(NAME_ATTR)))
                {
                    return context.getTextContent().trim();
                }
            }
        }
        return null;
    }

    /**
     * A single '%' marks the mnemonic of a label and is dropped; "%%" stands for a '%'.
     */
    static String processPercentSign(String a_label)
    {
        if (a_label == null)
        {
            return null;
        }
        StringBuilder result = new StringBuilder(a_label.length());
        for (int i = 0; i < a_label.length(); i++)
        {
            char c = a_label.charAt(i);
            if (c != '%')
            {
                result.append(c);
            }
            else if (i + 1 < a_label.length() && a_label.charAt(i + 1) == '%')
            {
                result.append('%');
                i++;
            }
        }
        return result.toString();
    }

    /**
     * @return the source id with the extension appended, e.g. "tdsls400.odat" and ".date" give
     * "tdsls400.odat.date"
     */
    static String addExtentionToSourceId(String a_sourceId, String an_extension)
    {
        // No separator is inserted, so the extension carries its own dot.
        return a_sourceId + an_extension;
    }
}
