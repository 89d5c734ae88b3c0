package com.calravio.webtop.server.fom.compiler.tables;

import org.jdom.Element;

/**
 * The contents of a leaf cell to display to the end user.
 */
public interface ILeafCellContents {

    /**
     * The width of the contents. In the final generated table this width will
     * be used as guaranteed minimum contents width in the table. The table will
     * at least have that much space available for that content.
     * 
     * @return the width of the (minimum) content.
     */
    public IWidth getContentsWidth();

    /**
     * The height of the contents. In the final generated table this height will
     * be used as guaranteed minimum contents height in the table. The table
     * will at least be that much vertically separated for that content.
     *
     * @return the height.
     */
    public IWidth getContentsHeight();

    /**
     * Convert this leaf cell contents into a XML presentation object.
     * 
     * @return the XML presentation object for this leaf cell content.
     */
    public Element toXML();
}
