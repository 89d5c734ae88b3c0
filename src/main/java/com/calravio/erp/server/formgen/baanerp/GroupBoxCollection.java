/*
 * Gathers every group box of a form and keeps those that do not cross an earlier one. Each FIELDS
 * element below FORM/CHILDREN/FORM_SPECIALS/FORM_SPECIAL_GROUPS is built through the session
 * definition, and the list is then pruned in document order.
 */
package com.calravio.erp.server.formgen.baanerp;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class GroupBoxCollection extends InfoObject
{
    private static final String FIELDS_TAG = "FIELDS";
    private static final String[] FORM_CHILDREN_FORM_SPECIALS_FORM_SPECIAL_GROUPS_PATH
                                  = new String[] { "FORM","CHILDREN",
                                                   "FORM_SPECIALS", "FORM_SPECIAL_GROUPS" };

    // Variables
    private Vector<GroupBox> m_vectorGroupBox = new Vector<GroupBox>();

    final void initialize( SessionDefinition a_sessDef, Node a_formNode )
            throws FormParseException
    {
        this.setSessDefReference( a_sessDef );
        this.getAllGroupBoxes( a_formNode );
    }
    
    final GroupBox newGroupBox( Node a_node ) throws FormParseException
    {
        return( this.getSessDefReference().asStatic().createGroupBox( a_node ) );
    }

   final Vector<GroupBox> getGroupBox()
    {
        return m_vectorGroupBox;
    }

   /**
    * Method to scan the form elements and extract the GroupBoxes of them.
    * The elements are stored in a Vector
    */
    private void getAllGroupBoxes( Node a_formNode ) throws FormParseException
    {
        // Retrieve FORM_SPECIAL_GROUPS Element
        Element groupsElement = (Element) Util.matchPath(
        	a_formNode, FORM_CHILDREN_FORM_SPECIALS_FORM_SPECIAL_GROUPS_PATH );

        if( groupsElement != null )
        {
            // getElementsByTagName matches FIELDS elements at any depth under the groups element,
            // not only direct children.
            NodeList boxesList = groupsElement.getElementsByTagName( FIELDS_TAG );

            int length = boxesList.getLength();
            // Replaces the initial empty vector; without a groups element the vector stays empty
            // and the pruning loops do nothing.
            this.m_vectorGroupBox = new Vector<GroupBox>( length );
            for( int i = 0; i < length; i++ )
            {
                this.m_vectorGroupBox.addElement( newGroupBox( boxesList.item( i ) ) );
            }
        }
        
        // scan the list of group boxes for overlaps
        Set<GroupBox> toBeRemoved = new HashSet<GroupBox>();
        
        int size = m_vectorGroupBox.size();
        GroupBox groupOuter;
        GroupBox groupInner;
        // Each box is tested against every earlier one, in one direction only: a later box whose
        // corner falls inside an earlier box is marked. Marked boxes stay in the vector during the
        // scan, so they still serve as outer boxes for boxes after them.
        for(int outerI = 0; outerI < size - 1; outerI++)
        {
            groupOuter = m_vectorGroupBox.get(outerI);
            
            for(int innerI = outerI + 1; innerI < size; innerI++)
            {
                groupInner = m_vectorGroupBox.get(innerI);
                
                // If inner overlaps outer, mark inner to be removed
                if(groupInner.overlapsWith( groupOuter ))
                {
                    toBeRemoved.add(groupInner);
                }
            }
        }
        
        
        if( !toBeRemoved.isEmpty() )
        {
            // Removal goes through equals, so every element equal to a marked box is taken out.
            m_vectorGroupBox.removeAll( toBeRemoved );
        }
    }
}
