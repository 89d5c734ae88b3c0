/*
 * Turns one group-box element of a form's XML into grid coordinates and a label, then draws it on
 * a webtop container as a horizontal line, a vertical line or a framed group. A zero height or
 * length marks a line, and any other size marks a box. The two geometry tests, overlapsWith and
 * insideOf, let the owning collection drop boxes that cross each other.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFFieldAlignment;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFLine;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;
import com.calravio.webtop.util.StringUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class GroupBox extends InfoObject
{
    private static final String HEIGHT_TAG = "HEIGHT";
    private static final String LENGTH_OF_SPECIAL_TAG = "LENGTH_OF_SPECIAL";
    private static final String ROW_SCREEN_POSITION_TAG = "ROW_SCREEN_POSITION";
    private static final String COLUMN_SCREEN_POSITION_TAG = "COLUMN_SCREEN_POSITION";
    private static final String DESCRIPTION_CONTEXT = "description";
    private static final String LABEL_TAG = "LABEL";

    /**
     * Column and row of the top-left cell, then the span in columns (length) and in rows (height),
     * as read from the element; the drawn size is one larger on each axis.
     */
    private int m_position_column;
    private int m_position_row;
    private int m_size_length;
    private int m_size_height;
    private String m_label;

    /**
     * The session definition must be set before parsing, because the read values are used later
     * against the same definition.
     */
    void initialize( SessionDefinition a_sessDef, Node a_node )
    {
        this.setSessDefReference( a_sessDef );
        this.getOneGroupBox( a_node );
    }

    final void buildOneGroupBox( IWFContainerFactory a_wfGroup, int a_formOffset )
    {
        // There are two kinds of group boxes. One where the group box should be some kind of line or if the group box is a "real" group box.
        WFPosition wfPosition = new WFPosition( m_position_row - a_formOffset,
                                                m_position_column );
        // The stored spans count one less than the cells covered, so one is added: length 10 and
        // height 0 give a size of 11 by 1.
        WFSize wfSize = new WFSize( m_size_length + 1, m_size_height + 1 );

        // A zero (or negative) height means a horizontal line and a zero length means a vertical
        // one; the boolean passed to creaddWFLine is the vertical flag. Lines are only made when
        // the container can also create controls, otherwise even a flat box falls through to a
        // group box. Example: row 5, offset 2, column 3, length 10, height 0 gives a horizontal
        // line at (3, 3) sized 11 by 1.
        if( m_size_height < 1 && a_wfGroup instanceof IWFControlFactory )
        {
            // this is the horizontal case.
            WFLine wfLine = ((IWFControlFactory)a_wfGroup).creaddWFLine( getGroupboxLabel() ,wfSize , wfPosition , false );
            wfLine.setAlignment(WFFieldAlignment.CENTRE);
        }
        else if( m_size_length < 1 && a_wfGroup instanceof IWFControlFactory )
        {
            // this is the vertical case.
            WFLine wfLine = ((IWFControlFactory)a_wfGroup).creaddWFLine( getGroupboxLabel(), wfSize, wfPosition, true );
            wfLine.setAlignment(WFFieldAlignment.CENTRE);
        }
        else // Normal group box
        {
            WFGroup wfGroup = a_wfGroup.creaddWFGroupBox( wfPosition, wfSize );
            String label = getGroupboxLabel();
            // getGroupboxLabel returns null for an empty label, so the group is left without a
            // caption.
            if( label != null )
            {
                wfGroup.setLabel( label );
            }
        }
    }

    protected int getColumnPosition()
    {
        return m_position_column;
    }

    protected int getRowPosition()
    {
        return m_position_row;
    }

    /**
     * Return the number of columns in the group box
     */
    protected int getLength()
    {
        return m_size_length;
    }

    /**
     * Return the number of rows in the group box
     */
    protected int getHeight()
    {
        return m_size_height;
    }

    /**
     * Method to extract the groupbox label from the Group Box Element.
     */
    private void setGroupboxLabel( Node a_groupBoxElement )
    {
        m_label = Util.processPercentSign( Util.readLabelWithContext( a_groupBoxElement,
                                                                     LABEL_TAG,
                                                                     DESCRIPTION_CONTEXT ) );
    }

    final String getGroupboxLabel()
    {
        // An empty or missing label is reported as null so callers need one check only.
        if( StringUtil.isEmpty( m_label ) )
        { return null; }
        else
        { return m_label; }
    }

    /**
     * Method to extract needed information for a Group Box
     * 
     * @param a_node
     */
    private void getOneGroupBox( Node a_node )
    {
        Element groupBoxElement = (Element) a_node;

        // Each value must be a plain integer; anything else makes Integer.parseInt throw an
        // unchecked NumberFormatException, which escapes initialize.
        m_position_column = Integer.parseInt( Util.getDataValueOf( groupBoxElement,
                                                                   COLUMN_SCREEN_POSITION_TAG ) );
        m_position_row = Integer.parseInt( Util.getDataValueOf( groupBoxElement,
                                                                ROW_SCREEN_POSITION_TAG ) );
        m_size_length = Integer.parseInt( Util.getDataValueOf( groupBoxElement,
                                                               LENGTH_OF_SPECIAL_TAG ) );
        m_size_height = Integer.parseInt( Util.getDataValueOf( groupBoxElement,
                                                               HEIGHT_TAG ) );

        this.setGroupboxLabel( groupBoxElement );
    }

    /**
     * True when this box's top-left corner lies strictly within the other box's area but this box
     * is not wholly inside it. Example: other at row 2, column 2, height 5, length 10; this at row
     * 4, column 5, height 6, length 3 gives 2<4<7 and 2<5<12, and 4+6=10 is not below 7, so it
     * overlaps.
     */
    protected boolean overlapsWith( GroupBox a_groupbox )
    {
        if( a_groupbox.equals( this ) )
        {
            return( false );
        }
        
        boolean betweenY =
            a_groupbox.getRowPosition() < this.m_position_row &&
            this.m_position_row < a_groupbox.getRowPosition() + a_groupbox.getHeight();
        
        boolean betweenX =
            a_groupbox.getColumnPosition() < this.m_position_column &&
            this.m_position_column < a_groupbox.getColumnPosition() + a_groupbox.getLength();
        
        return( betweenY && betweenX && !this.insideOf( a_groupbox ) );
    }
    
    /**
     * Strict containment on both axes: a box sharing an edge with the other one does not count as
     * inside.
     */
    boolean insideOf( GroupBox a_groupbox )
    {
        if( a_groupbox.equals( this ) )
        {
            return( false );
        }
        
        boolean betweenY =
            this.m_position_row > a_groupbox.getRowPosition() &&
            this.m_position_row + this.m_size_height <
            a_groupbox.getRowPosition() + a_groupbox.getHeight();
        
        boolean betweenX =
            this.m_position_column > a_groupbox.getColumnPosition() &&
            this.m_position_column + this.m_size_length <
            a_groupbox.getColumnPosition() + a_groupbox.getLength();
        
        return( betweenY && betweenX );
    }
}
