package com.calravio.webtop.server.fom.compiler.layout;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.compiler.tables.Table;

/**
 * Layouter for leaf controls. Implementations of this class know about the width
 * of a button or edit control and so can lay it out into a table. 
 */
public interface ILeafLayouter {

    /**
	 * Convert one leaf into a table.
	 * @param a_controlOrGroup provides the information how to generate the 
	 * leaf table.
	 * @return the table layout for this leaf.
	 */
    public Table layoutLeaf(ControlOrGroup a_controlOrGroup);
    
    /**
     * @return the number of columns used by each leaf cell.
     */
    public int getColumnsPerLeaf();
}
