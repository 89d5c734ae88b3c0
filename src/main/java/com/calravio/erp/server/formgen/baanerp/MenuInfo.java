package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.LabelSet;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Object that holds all the information for one specific menu.
 *
 */
class MenuInfo extends InfoObject {

    /**
     * Child tags of one MENU_FIELD element.
     */
    private final static String LABEL_TAG = "LABEL";
    private final static String SESSION_CODE_TAG = "SESSION_CODE";

    //The sessionCode of this menu.
    private String m_sessionCode = "";

    //The label of this menu.
    private LabelSet m_sessionLabelSet = new LabelSet();

    /**
     * Initialize the object.
     * @param a_sessDef the SessionDefinition to which the menu will belong
     * @param a_menuFieldNode the DOM node representing the menu tag
     */
    final void initialize(SessionDefinition a_sessDef, Node a_menuFieldNode) {
        setSessDefReference(a_sessDef);
        readOneMenuInfo(a_menuFieldNode);
    }

    /**
     * Read all menuinfo from the DOM structure and fill this object.
     */
    private void readOneMenuInfo(Node a_node) {
        // The session code is read first because it is used as the label when no labels are
        // present.
        m_sessionCode = Util.getDataValueOf((Element) a_node, SESSION_CODE_TAG);
        Util.readLabelsInto(m_sessionLabelSet, Util.getChildNode(a_node, LABEL_TAG));
        
        //Label = <code> in case no labels have been found
        if (!m_sessionLabelSet.hasLabels()) {
            // Fallback label: the session code, with its own length, so a menu always has at least
            // one label.
            m_sessionLabelSet.add("description", m_sessionCode, m_sessionCode.length(), 1);
        }
    }

    /** Returns the sessioncode related to this menu. */
    final String getSessionCode() {
        return m_sessionCode;
    }

    /**
     * Returns the labels of this menu.
     */
    final String[] getLabelArray() {
        return m_sessionLabelSet.getLabels();
    }

} /* class MenuInfo */
