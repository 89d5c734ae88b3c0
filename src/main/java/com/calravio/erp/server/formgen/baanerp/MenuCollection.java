package com.calravio.erp.server.formgen.baanerp;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The object which collects all the menu information.
 *
 */
class MenuCollection extends InfoObject {
    /**
     * Tags read inside the MENU node given to initialize.
     */
    private final static String MENU_FIELD_TAG = "MENU_FIELD";
    private final static String MENU_FIELDS_TAG = "MENU_FIELDS";

    /** Vector holding all the menu info. */
    private Vector m_menuInfoSet = new Vector();

    /**
     * Constructor.
     * @param a_sessDef the SessionDefinition to which this MenuCollection
     * belongs.
     */
    MenuCollection(SessionDefinition a_sessDef) {
        // Set in the constructor so initialize can build MenuInfo objects that share this
        // definition.
        setSessDefReference(a_sessDef);
    }

    /**
     * Initialize the object.
     * @param a_menuNode Node of the MenuCollection XML resource
     */
    final void initialize(Node a_menuNode) {
        this.readAllMenuInfo(a_menuNode);
    }

    /**
     * Read all menu information from the DOM structure and add it to the
     * MenuCollection object.
     */
    private void readAllMenuInfo(Node a_menuNode) {
        // Only a direct MENU_FIELDS child is looked at; without one, the menu stays empty.
        Node menuFields = Util.getChildNode(a_menuNode, MENU_FIELDS_TAG);

        if (menuFields != null) {
            // Searches all descendants of MENU_FIELDS, keeping document order.
            NodeList nodeList = ((Element) menuFields).getElementsByTagName(MENU_FIELD_TAG);
            int length = nodeList.getLength();
            for (int i = 0; i < length; i++) {
                addMenuInfo(newMenuInfo(nodeList.item(i)));
            }
        }
    }

    /**
     * This method will create a MenuInfo object.
     */
    private MenuInfo newMenuInfo(Node a_menuInfoNode) {
        MenuInfo menuInfo = new MenuInfo();

        // Each menu item gets the same session definition as its collection.
        menuInfo.initialize(getSessDefReference(), a_menuInfoNode);
        return menuInfo;
    }

    /** Get the total vectorcollection of menu information. */
    final Vector getMenuInfo() {
        return m_menuInfoSet;
    } /* getMenuInfo () */

    /** Returns the size of the menu. */
    final int size() {
        return m_menuInfoSet.size();
    } /* size() */

    /** Adds a new MenuInfo object to the total vector collection. */
    private void addMenuInfo(MenuInfo a_menuInfo) {
        m_menuInfoSet.addElement(a_menuInfo);
    } /* addMenuInfo( MenuInfo ) */
}
