/*
 * Wraps a DOM document together with the file it came from, and offers XPath-based reads and
 * writes of attributes and elements plus a save back to that file. The static factories either
 * parse a file or stream or start an empty document; all but the factory-taking parseFrom share
 * one builder. Every lookup evaluates an XPath expression against the whole document and uses only
 * the first matching node. Each instance owns a Transformer used by save and toString; an optional
 * XmlDocSaveHandler replaces the default output properties on save.
 */
package com.branerix.webui.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * A class for working with XML documents.
 * 
 *
 */
public class XmlDoc {

    /**
     * The factory is shared, but every method asks it for a fresh XPath object on each call.
     */
    private static final XPathFactory XPATH_FACTORY = XPathFactory.newInstance();
    private static DocumentBuilder s_documentBuilder;
    private static TransformerFactory s_transformerFactory;

    static {
        // One builder and one factory are shared by all instances; DocumentBuilder is not
        // thread-safe, so the static methods that use the builder are synchronized.
        try {

            //Secure against XXE expansion attacks
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setXIncludeAware(false);
            // Entity references stay unexpanded and external entities are not loaded, so parsed
            // trees can contain entity reference nodes.
            dbf.setExpandEntityReferences(false);

            s_documentBuilder = dbf.newDocumentBuilder();
            s_transformerFactory = TransformerFactory.newInstance();
        }
        catch (ParserConfigurationException e) {
            // If the parser cannot be configured, the class fails to initialise and every later
            // use of XmlDoc fails with an initialisation error.
            throw new RuntimeException(e);
        }
    }

    private final Document m_document;
    private final Transformer m_transformer;
    /**
     * The target of save. It is null for documents parsed from a stream, and save then throws
     * IllegalStateException.
     */
    private final File m_file;
    /**
     * When set, save takes its output properties from this handler instead of setting standalone
     * and indent itself.
     */
    private XmlDocSaveHandler m_saveHandler = null;

    /**
     * The new document has no root until createRootElement adds one.
     */
    public static synchronized XmlDoc createNew(File file) throws ConfigurationException {
        return new XmlDoc(file, s_documentBuilder.newDocument());
    }

    /**
     * Read and parse failures become a ConfigurationException wrapping the cause; the file is kept
     * so save can write back to it.
     */
    public static synchronized XmlDoc parseFrom(File file) throws ConfigurationException {

        XmlDoc xmlDoc = null;
        try {
            xmlDoc = new XmlDoc(file, s_documentBuilder.parse(file));
        }
        catch (IOException | SAXException e) {
            throw new ConfigurationException(e);
        }

        return xmlDoc;
    }

    public static synchronized XmlDoc parseFrom(InputStream xml) throws ConfigurationException {
        XmlDoc xmlDoc = null;
        try {
            xmlDoc = new XmlDoc(null, s_documentBuilder.parse(xml));
        }
        catch (IOException | SAXException e) {
            throw new ConfigurationException(e);
        }
        return xmlDoc;
    }

    /**
     * Not synchronized, because it builds a private DocumentBuilder whose settings come from the
     * caller's factory rather than the shared builder's.
     */
    public static XmlDoc parseFrom(File file, DocumentBuilderFactory factory) throws ConfigurationException {
        XmlDoc xmlDoc = null;
        try {
            DocumentBuilder documentBuilder = factory.newDocumentBuilder();
            xmlDoc = new XmlDoc(file, documentBuilder.parse(file));
        }
        catch (IOException | SAXException | ParserConfigurationException e) {
            throw new ConfigurationException(e);
        }
        return xmlDoc;
    }

    /**
     * Overwrites m_file with the current tree; write and transform errors become
     * ConfigurationException, and the stream is closed quietly in every case.
     */
    public void save() throws ConfigurationException {
        FileOutputStream stream = null;
        if (m_file == null) {
            throw new IllegalStateException("XmlDoc was opened for read-only");
        }

        try {
            stream = new FileOutputStream(m_file);
            Result result = new StreamResult(stream);
            // Only the document element is serialized, so comments, processing instructions or a
            // doctype outside it are not written back.
            Source source = new DOMSource(m_document.getDocumentElement());
            // Output properties persist on this instance's transformer, so values left by an
            // earlier toString or save still apply when a handler sets only some of them.
            if (m_saveHandler == null) {
                m_transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                m_transformer.setOutputProperty(OutputKeys.INDENT, "3");
            }
            else {
                m_saveHandler.setOutputProperties(m_transformer);
            }
            m_transformer.transform(source, result);
        }
        catch (IOException | TransformerException e) {
            throw new ConfigurationException(e);
        }
        finally {
            IOUtils.closeQuietly(stream);
        }
    }

    @Override
    public String toString() {
        Writer output = new StringWriter();
        try {
            Result result = new StreamResult(output);
            Source source = new DOMSource(m_document.getDocumentElement());
            m_transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
            m_transformer.setOutputProperty(OutputKeys.INDENT, "3");
            m_transformer.transform(source, result);
        }
        catch (TransformerException e) {}

        return output.toString();
    }

    /**
     * Has the same signature as XmlDocSaveHandler's method but sets only standalone, with no
     * indentation; XmlDoc does not declare that interface.
     */
    public void setOutputProperties(Transformer transformer) {
        transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
    }

    public String getAttribute(String attributeKey) throws ConfigurationException {

        String result = "";
        try {
            XPath xpath = XPATH_FACTORY.newXPath();
            Node node = (Node) xpath.evaluate(attributeKey, m_document, XPathConstants.NODE);
            if (node == null || !(node instanceof Attr)) {
                throw new ConfigurationException("Attribute not found at " + attributeKey);
            }
            Attr attribute = (Attr) node;
            result = attribute.getValue();
        }
        catch (XPathExpressionException e) {
            throw new ConfigurationException(e);
        }

        return result;
    }

    /**
     * Returns defaultValue for a missing attribute and also for an invalid expression, because
     * both surface as ConfigurationException.
     */
    public String getAttribute(String attributeKey, String defaultValue) {
        try {
            return getAttribute(attributeKey);
        }
        catch (ConfigurationException e) {
            return defaultValue;
        }
    }

    /**
     * Changes only the first matching attribute; it cannot create a missing attribute, which
     * throws instead.
     */
    public void setAttribute(String attributeKey, String value) throws ConfigurationException {
        try {
            XPath xpath = XPATH_FACTORY.newXPath();
            Node node = (Node) xpath.evaluate(attributeKey, m_document, XPathConstants.NODE);
            if (node == null || !(node instanceof Attr)) {
                throw new ConfigurationException("Attribute not found at " + attributeKey);
            }
            Attr attribute = (Attr) node;
            attribute.setValue(value);

        }
        catch (XPathExpressionException e) {
            throw new ConfigurationException(e);
        }
    }

    /**
     * Unlike getAttribute, an invalid expression gives false instead of an exception.
     */
    public boolean hasAttribute(String attributeKey) {

        XPath xpath = XPATH_FACTORY.newXPath();
        try {
            Node node = (Node) xpath.evaluate(attributeKey, m_document, XPathConstants.NODE);
            return (node != null && node instanceof Attr);
        }
        catch (XPathExpressionException e) {
            return false;
        }
    }

    /**
     * getTextContent joins the text of all descendants, so an element with child elements yields
     * their combined text.
     */
    public String getElement(String elementKey) throws ConfigurationException {
        String value = "";
        Element elementNode = getElementNode(elementKey);
        if (elementNode != null) {
            value = elementNode.getTextContent();
        }
        else {
            throw new ConfigurationException("Element not found at " + elementKey);
        }
        return value;
    }

    /**
     * Replaces all children of the first matching element with the text; a path that matches
     * nothing, or matches a non-element, is ignored without error.
     */
    public void setElement(String elementKey, String value) throws ConfigurationException {

        try {
            XPath xpath = XPATH_FACTORY.newXPath();
            Node node = (Node) xpath.evaluate(elementKey, m_document, XPathConstants.NODE);
            if (node != null && node instanceof Element) {
                Element element = (Element) node;
                element.setTextContent(value);
            }
        }
        catch (XPathExpressionException e) {
            throw new ConfigurationException(e);
        }
    }

    public Element getDocumentElement() {
        return m_document.getDocumentElement();
    }

    public Element createElement(String name) {
        return m_document.createElement(name);
    }

    public File getFile() {
        return m_file;
    }

    public String getSystemId() {
        return m_document.getDoctype().getSystemId();
    }

    /**
     * Each instance takes its own Transformer from the shared factory; if one cannot be created, a
     * ConfigurationException is raised.
     */
    protected XmlDoc(File file, Document document) throws ConfigurationException {
        m_file = file;
        m_document = document;

        try {
            m_transformer = s_transformerFactory.newTransformer();
        }
        catch (TransformerConfigurationException e) {
            throw new ConfigurationException(e);
        }
    }

    public void setSaveHandler(XmlDocSaveHandler handler) {
        this.m_saveHandler = handler;
    }

    public boolean hasElement(String elementPath) throws ConfigurationException {
        return getElementNode(elementPath) != null;
    }

    /**
     * Appends directly to the document, which can hold only one document element, so a document
     * that already has a root rejects the call.
     */
    public Element createRootElement(String rootName) throws ConfigurationException {
        Element root;
        Document doc = this.getDocument();
        root = this.createElement(rootName);
        doc.appendChild(root);
        return root;
    }

    /**
     * The parent path is resolved by getElementNode and must match an element; the child is added
     * after the parent's existing children.
     */
    public Element appendElement(String parentPath, String nodeName) throws ConfigurationException {
        Element child = m_document.createElement(nodeName);
        getElementNode(parentPath).appendChild(child);
        return child;
    }

    public Element appendElement(Element parentElement, String nodeName) throws ConfigurationException {
        Element child = m_document.createElement(nodeName);
        parentElement.appendChild(child);
        return child;
    }

    /**
     * Returns null, not an exception, when the path matches nothing or a non-element node;
     * hasElement and getElement rely on this.
     */
    public Element getElementNode(String path) throws ConfigurationException {
        Element elementNode = null;
        try {
            XPath xpath = XPATH_FACTORY.newXPath();
            Node node = (Node) xpath.evaluate(path, m_document, XPathConstants.NODE);
            if (node != null && node instanceof Element) {
                elementNode = (Element) node;
            }
        }
        catch (XPathExpressionException e) {
            throw new ConfigurationException(e);
        }
        return elementNode;
    }

    public Document getDocument() {
        return m_document;
    }
}
