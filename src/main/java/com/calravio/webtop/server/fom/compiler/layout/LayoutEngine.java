package com.calravio.webtop.server.fom.compiler.layout;

import com.calravio.webtop.server.fom.ControlOrGroup;
import com.calravio.webtop.server.fom.Form;
import com.calravio.webtop.server.fom.Group;
import com.calravio.webtop.server.fom.IControlOrGroupContainer;
import com.calravio.webtop.server.fom.MultiGroup;
import com.calravio.webtop.server.fom.compiler.tables.Table;
import com.calravio.webtop.server.fom.type.GroupAlignment;
import com.calravio.webtop.server.lang.Contract;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Layout engine to produce a table tree structure for the HTML rendering.
 */
public class LayoutEngine {
	private static final Logger LOG = Logger.getLogger(LayoutEngine.class);

	private final ILeafLayouter m_leafLayouter;

    private Table m_currentTable;

    /**
	 * @param a_leafLayouter the layouter used for leaves.
	 */
	public LayoutEngine(ILeafLayouter a_leafLayouter) {
		m_leafLayouter = a_leafLayouter;
	}

    /**
     * A control or group is laid out as a group only if it is a container that is not a
     * MultiGroup, not shown as tabs and not positioned; everything else goes to the leaf layouter.
     * The cast relies on every remaining container being a Group.
     */
    private static boolean visualizeAsGroup(ControlOrGroup a_controlOrGroup) {
        return a_controlOrGroup.isContainer()
                && !(a_controlOrGroup instanceof MultiGroup)
                && !(((Group) a_controlOrGroup).getShowAsTabs())
                && !a_controlOrGroup.hasTypePositioned();
    }
    
	/**
	 * Provide a TableType layout for a specific Form and mode e.g. "add" or
	 * "edit" or "details".
	 * 
	 * @param a_form the form where to compute the table layout.
	 * @param a_mode the mode for that table layout.
	 * @return the generated/computed table layout for the form and mode.
	 */
	public Table layout(Form a_form, String a_mode) {
		// The Contract idiom passes a message only when the check fails and contracts are on; a
		// null message means the requirement holds.
		Contract.require(!Contract.isOff() && !a_form.hasControlsOfType(a_mode)
				? "form " + a_form + " does not contain a Controls of mode " + a_mode : null);

		// Common controls come first, so they always sit above the mode-specific controls in the
		// single result column.
		List<Table> tables = new ArrayList<Table>();
		convertControlsAndAppendTables(a_form.getCommonControls(), tables);
		convertControlsAndAppendTables(a_form.getControlsOfType(a_mode),
				tables);

		// One child per row stacks every part vertically in a single column.
		Table table = Table.rectangle(tables, 1, GroupAlignment.NONE);
		// Widths are computed once on the finished root table, not per subtable, so nested tables
		// get their sizes from the whole tree.
		table.computeWidths();
		if (LOG.isDebugEnabled()) {
			LOG.debug("LayoutType result: " + table);
		}
		return table;
	}

    /**
     * Layout method to layout a single group, ignoring its own label and
     * boxing information.
     * 
     * @param a_controlOrGroup
     *            control or group to lay out
     * @return layouted table.
     */
    public Table layoutIgnoringBoxAndLabel(ControlOrGroup a_controlOrGroup) {
        Table result = layout(a_controlOrGroup, true);
        result.computeWidths();
        return result;
    }

    /**
     * Basis layout method.
     * 
     * @param a_controlOrGroup
     *            control or group to lay out
     * @param a_ignoreBoxAndLabel
     *            iff true, ignore group boxing and group label.
     * @return layouted table.
     */
    private Table layout(ControlOrGroup a_controlOrGroup, boolean a_ignoreBoxAndLabel) {
        // The result is returned through m_currentTable, so this engine is not reentrant: nested
        // calls overwrite it, and the value must be read before the next layout call.
        handleControlOrGroup(a_controlOrGroup, a_ignoreBoxAndLabel);
        return m_currentTable;
    }

    /**
     * Handle a single control or group and set the m_currentTable member var
     * with the generated table. By default will handle boxing and labels of any
     * group.
     * 
     * @param a_controlOrGroup
     *            control or group to layout.
     * @return layout table produced.
     */
    private Table layout(ControlOrGroup a_controlOrGroup) {
        return layout(a_controlOrGroup, false);
    }

    /**
     * @param a_controlOrGroup leaf to convert into table
     */
    private void handleLeaf(ControlOrGroup a_controlOrGroup) {
        m_currentTable = m_leafLayouter.layoutLeaf(a_controlOrGroup);
    }

    /**
     * Each logical column spans columnsPerLeaf table columns. For a hidden logical column, the
     * separators inside it are hidden, which are offsets 1 to columnsPerLeaf-1.
     */
    private void handleVAlign(ControlOrGroup a_controlOrGroup) {

        int columnsPerLeaf = m_leafLayouter.getColumnsPerLeaf();
        int numberOfColumns = m_currentTable.getNumberOfColumns() / columnsPerLeaf;
        for (int i = 0; i < numberOfColumns; i++) {
            if (a_controlOrGroup.isColumnHidden(i)) 
                for (int j =1; j < columnsPerLeaf; j++) {
                    m_currentTable.hideColumnSeparator(i*columnsPerLeaf + j);
                }
        }
        
        // The loop runs to the column count inclusive, so the separator after the last logical
        // column is checked too. With 3 logical columns of 2 table columns each, separators 0, 2,
        // 4 and 6 are tested.
        for (int i = 0; i <= numberOfColumns; i++) {
            if (a_controlOrGroup.isColumnSeparatorHidden(i))
                m_currentTable.hideColumnSeparator(i*columnsPerLeaf);
        }
    }
    
    /**
     * @param a_group group to lay out. Note that Controls and Dashboard are also handled like groups.
     * @param a_ignoreBoxAndLabel iff true, ignore boxing and group label. 
     *        Otherwise deliver result with its own label and boxing part in the table result.
     */
    private void handleGroup(Group a_group, boolean a_ignoreBoxAndLabel) {
        List<Table> tables = new ArrayList<Table>();
        convertControlsAndAppendTables(a_group,
                tables);

        // Child tables are recursively produced before this call, which overwrites m_currentTable
        // with the group's own table.
        m_currentTable = Table.rectangle(tables,
                                         a_group.getActualChildrenPerRow(), a_group.getGroupAlignment());
        m_currentTable.setDashboardGroup(a_group.isDashboardGroup());
        m_currentTable.setDerivedFrom(a_group);
        m_currentTable.setGroupAlignment(a_group.getGroupAlignment());
        // Box, checkbox field, label and id are skipped together when the caller draws the group's
        // own frame itself.
        if (!a_ignoreBoxAndLabel) {
            if (a_group.isBoxed()) {
                m_currentTable.setBoxed(true);
                m_currentTable.setCheckboxField(a_group.getCheckboxField());

            }
            if (a_group.hasLabel()) {
                m_currentTable.setLabel(a_group.getLabel());
            }
            if (a_group.getId() != null) {
                m_currentTable.setId(a_group.getId());
            }
        }
    }
	
	/**
     * Handle a collection of column layout parts (Controls, Groups, and
     * Leaves). Convert each layouted part into a corresponding table.
     * 
     * @param a_container the layout object containing all layout parts.
     * @param a_tables list to which the corresponding table of each part
     *            is appended.
     */
    private void convertControlsAndAppendTables(
            IControlOrGroupContainer a_container, List<Table> a_tables) {
        for (ControlOrGroup controlOrGroup : a_container.getControlOrGroups()) {
            // Parts that are not layouted are dropped here, which is what the precondition in
            // handleControlOrGroup depends on.
            if (controlOrGroup.isLayouted()) {
                Table table = layout(controlOrGroup);
                a_tables.add(table);
            }
        }
    }

	/**
	 * Compute the table for a control or group and store it in m_currentTable.
	 * 
	 * @param a_controlOrGroup the part of a column to be laid out.
	 * @param a_ignoreBoxAndLabel iff true, group boxing and label aren't
	 *        generated.
	 */
	private void handleControlOrGroup(ControlOrGroup a_controlOrGroup, boolean a_ignoreBoxAndLabel) {
		Contract.require(!Contract.isOff() && !a_controlOrGroup.isLayouted()
				? "unlayouted parts should be ignored earlier" : null);
		if (!visualizeAsGroup(a_controlOrGroup)) {
			handleLeaf(a_controlOrGroup);
		} else {
			handleGroup((Group)a_controlOrGroup, a_ignoreBoxAndLabel);
		}
		// Separator hiding runs for leaves and groups alike, after m_currentTable holds this
		// part's table.
		handleVAlign(a_controlOrGroup);
	}
}
