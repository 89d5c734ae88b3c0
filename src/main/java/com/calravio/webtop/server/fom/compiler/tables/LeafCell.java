/*
 * Wraps leaf contents as a table cell whose one column takes its width from those contents. Both
 * width passes do nothing here, and toXML nests the contents' XML inside the base cell element.
 */
package com.calravio.webtop.server.fom.compiler.tables;

import org.jdom.Element;

public class LeafCell extends TableCell {
    private final ILeafCellContents m_contents;

    /**
     * @param a_contents the leaf cell contents.
     * 
     */
    public LeafCell(int a_row, int a_col, ILeafCellContents a_contents) {
        super (a_row, a_col);
        m_contents = a_contents;
    }

    LeafCell(int a_row, int a_col, int a_rowSpan, int a_colSpan,
               ILeafCellContents a_contents) {
        super (a_row, a_col, a_rowSpan, a_colSpan);
        m_contents = a_contents;
    }

    
    /**
     * Equal only when the base cell fields match and the contents are equal; hashCode keeps the
     * base hash, so equal cells still hash alike.
     */
    public boolean equals(Object a_object) {
    	if (a_object == null || !(a_object instanceof LeafCell))
    		return false;
    	LeafCell other = (LeafCell)a_object;
    	return super.equals(other)
    			&& getContents().equals(other.getContents());
    }
    
    
    public int hashCode() {
    	return super.hashCode();
    }
    
    /**
     * The copy receives the same contents reference, not a copy of it.
     */
    public Object clone() {
        return new LeafCell(getRow(), getColumn(), getInternalRowSpan(), getInternalColSpan(),
                 getContents());
    }

    final String contentsToString() {
        return getContents().toString();
    }

    final void computeWidthsBottumUp() {
        // all widths are defined via the contents
    }

    /**
     * One column whose width and total width are both the contents width, e.g. contents width 12
     * gives [12; 12].
     */
    final ColumnWidths getMergedWidths() {
        IWidth width = getContents().getContentsWidth();
        return new ColumnWidths(new IWidth[] {width}, width);
    }

    /**
     * Parent widths are ignored, so a leaf is never resized from above.
     */
    final void computeWidthsTopDown(ColumnWidths a_widths) {
        // do nothing.
    }

    /**
     * Returns the content of this leaf.
     * @return the content of this leaf.
     */
    public ILeafCellContents getContents() {
        return m_contents;
    }
    
    public Element toXML() {
    	Element parentElement = super.toXML();
    	parentElement.addContent(m_contents.toXML());
    	return parentElement;
    }
}
