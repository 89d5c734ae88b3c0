package com.calravio.erp.server.formgen.baanerp;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The object containing all the information of the labels in a specific form.
 *
 */
class LabelCollection extends InfoObject {
    //TAGS
    private final static String FORM_TAG = "FORM";
    /**
     * Together these tags form the two paths below, where labels and texts are looked up.
     */
    private final static String CHILDREN_TAG = "CHILDREN";
    private final static String FORM_LAYOUTS_TAG = "FORM_LAYOUTS";
    private final static String TEXTS_TAG = "TEXTS";
    private final static String FORM_SPECIALS_TAG = "FORM_SPECIALS";
    private final static String FORM_SPECIAL_LABELS_TAG = "FORM_SPECIAL_LABELS";
    
    // convenient XPaths
    /** "FORM/CHILDREN/FORM_LAYOUTS/TEXTS" */
    private static final String[] FORM_CHILDREN_FORM_LAYOUTS_TEXTS_PATH = {
        FORM_TAG, CHILDREN_TAG, FORM_LAYOUTS_TAG, TEXTS_TAG };
    
    /** "FORM/CHILDREN/FORM_SPECIALS/FORM_SPECIAL_LABELS" */
    private static final String[] FORM_CHILDREN_FORM_SPECIALS_FORM_SPECIAL_LABELS_PATH = {
        FORM_TAG, CHILDREN_TAG, FORM_SPECIALS_TAG, FORM_SPECIAL_LABELS_TAG };

    private final static String TEXT_TAG = "TEXT";
    private final static String FIELDS_TAG = "FIELDS";

    /** A vector holding all static labels */
    private Vector m_vectorStaticLabel = new Vector();

    /**
     * Initialize the object.
     * @param a_sessDef the SessionDefinition related to this LabelCollection
     * @param a_formNode the XML FORM tag Node
     */
    final void initialize(SessionDefinition a_sessDef, Node a_formNode) throws FormParseException {
        // The reference must be set first, because reading labels asks the session definition to
        // build them.
        setSessDefReference(a_sessDef);
        getAllStaticLabels(a_formNode);
    }

    /**
     * This method will process all the label information for the labels in the
     * form.
     * @param a_formNode the DOM node representing the form
     * @throws FormParseException in case label information culd not be retrieved from
     * <code>a_formNode</code> DOM structure
     */
    private void getAllStaticLabels(Node a_formNode) throws FormParseException {
        // Either path may be absent, and each is then skipped; a match that is not an Element
        // fails the cast.
        Element labelsElement = (Element) Util.matchPath(a_formNode, FORM_CHILDREN_FORM_SPECIALS_FORM_SPECIAL_LABELS_PATH);
        Element textsElement = (Element) Util.matchPath(a_formNode, FORM_CHILDREN_FORM_LAYOUTS_TEXTS_PATH);
        if (labelsElement != null) {
            // getElementsByTagName searches all descendants, not only direct children.
            NodeList labelsList = labelsElement.getElementsByTagName(FIELDS_TAG);
            int length = labelsList.getLength();
            // optimized initialization of Vector
            m_vectorStaticLabel = new Vector(length);
            for (int i = 0; i < length; i++) {
                addStaticLabelInfo(newStaticLabel(labelsList.item(i)));
            }
        }
        // handle static labels saved as Texts
        if (textsElement != null) {
            NodeList textsList = textsElement.getElementsByTagName(TEXT_TAG);
            int length = textsList.getLength();
            for (int i = 0; i < length; i++) {
                addStaticLabelInfo(newTextAsLabel(textsList.item(i)));
            }
        }
    }

    /**
     * Factory method that creates a new StaticLabelInfo object appropriate to
     * the session type.
     * @param a_node DOM node representing the FIELDS tag attributes element
     * @throws FormParseException in case the StaticLabelInfo object could not be created
     */
    final StaticLabelInfo newStaticLabel(Node a_node) throws FormParseException {
        // asStatic() shows that labels are built through the static session definition.
        return getSessDefReference().asStatic().createStaticLabelInfo(a_node);
    }

    /**
     * This method will create a label from a TEXT node of the form.
     * @param a_node DOM node representing TEXT in the form
     * @return a StaticLabelInfo object
     * @throws FormParseException in case the StaticLabelInfo object could not be created
     */
    final StaticLabelInfo newTextAsLabel(Node a_node) throws FormParseException {
        return getSessDefReference().asStatic().createTextAsLabel(a_node);
    }

    /** Returns the m_vectorStaticLabel object. */
    final Vector getStaticLabel() {
        return m_vectorStaticLabel;
    }

    /** Add a staticlabelInfo object to the total collection of labels. */
    final void addStaticLabelInfo(StaticLabelInfo a_staticLabel) {
        m_vectorStaticLabel.addElement(a_staticLabel);
    }
}
