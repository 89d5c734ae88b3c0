package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.util.BinaryTree;
import com.calravio.webtop.server.webtopform.IWFContainerFactory;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFGroup;
import com.calravio.webtop.server.webtopform.WFTab;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A dynamic session: its first form's fields are laid out by the tree of form groups. The details
 * show each group with its fields, sub-groups nested or on tabs; the overview and the zoom list
 * show the view fields (and the fields of the first sorted index in view) above a grid with a
 * column per field.
 */
final class DynSessionDefinition extends SessionDefinition
{
    DynSessionDefinition(Element a_rootElement, Element a_headerElement) throws FormParseException
    {
        super(a_rootElement, a_headerElement);
    }

    @Override
    boolean sessionIsDynamic()
    {
        return true;
    }

    @Override
    FormCollection newFormCollection()
    {
        return new DynFormCollection(this);
    }

    @Override
    CommandInfo createCommandInfo()
    {
        // isShown and showOnDetails cast every command info to DynCommandInfo, as created here;
        // any other CommandInfo subtype would throw ClassCastException.
        return new DynCommandInfo(this);
    }

    FormInfo createFormInfo(Node a_formNode) throws FormParseException
    {
        FormInfo formInfo = new FormInfo(this);
        formInfo.initialize(a_formNode);
        return formInfo;
    }

    GroupInfo createGroupInfo(Node a_groupNode)
    {
        GroupInfo groupInfo = new GroupInfo(this);
        groupInfo.initialize(a_groupNode);
        return groupInfo;
    }

    @Override
    boolean isShown(CommandInfo a_commandInfo)
    {
        DynCommandInfo commandInfo = (DynCommandInfo) a_commandInfo;
        return commandInfo.validForCurrentBindType() && commandInfo.validForCurrentRepresentation();
    }

    @Override
    boolean showOnDetails(CommandInfo a_commandInfo)
    {
        return ((DynCommandInfo) a_commandInfo).showCommandOnMenubarOfDetails();
    }

    @Override
    void buildForms(WFCanvas a_wfCanvas)
    {
        GroupCollection groupCollection = getGroupCollection();
        GroupInfo rootGroup = groupCollection.getRootGroupInfo();
        if (rootGroup == null)
        {
            // Without a root group nothing is added and the canvas stays empty.
            return;
        }
        // In both trees getLeft is the next sibling and getRight the first child: sub-groups for
        // groups, child fields for fields.
        BinaryTree groupTree = new GroupInfoTreeCompiler(groupCollection.getGroupInfo()).getTree(rootGroup);
        DynFieldInfoTreeCompiler fieldTrees = new DynFieldInfoTreeCompiler(getFieldInfoOnFirstForm());
        if (inDetail())
        {
            buildGroups(groupTree, a_wfCanvas, fieldTrees);
        }
        else
        {
            // The group tree is walked twice. The first pass goes into one group that holds only
            // view and index fields. The second goes into the grid, with a column per field. The
            // group is added before the grid.
            buildGroupFields(groupTree, fieldTrees, a_wfCanvas.creaddWFGroup(), false);
            buildGroupFields(groupTree, fieldTrees, a_wfCanvas.creaddWFGrid(), true);
        }
    }

    /**
     * Builds each group of a chain of siblings with its fields and its sub-groups.
     */
    private void buildGroups(BinaryTree a_groupTree, IWFContainerFactory a_parent, DynFieldInfoTreeCompiler a_fieldTrees)
    {
        for (BinaryTree tree = a_groupTree; tree != null; tree = tree.getLeft())
        {
            GroupInfo groupInfo = (GroupInfo) tree.getRootData();
            // A group that fails the check is skipped with all of its sub-groups; its next
            // siblings are still built.
            if (groupInfo.matchesRepresentationRecursive())
            {
                WFGroup wfGroup = a_parent.creaddWFGroup(String.valueOf(groupInfo.getId()));
                if (groupInfo.getLabel() != null)
                {
                    wfGroup.setLabel(groupInfo.getLabel());
                }
                buildFieldTree(getFieldTree(groupInfo, a_fieldTrees), wfGroup, false);
                if (tree.getRight() != null)
                {
                    // Sub-groups go either on a tab box inside the group or straight into the
                    // group.
                    IWFContainerFactory subGroups = getGroupCollection().subGroupsOnNewTab() ? wfGroup.creaddWFTab(-1, WFTab.Box.BOX) : wfGroup;
                    buildGroups(tree.getRight(), subGroups, a_fieldTrees);
                }
            }
        }
    }

    /**
     * Builds the fields of each group of a chain of siblings and of their sub-groups into one
     * container: the view, or the grid.
     */
    private void buildGroupFields(BinaryTree a_groupTree, DynFieldInfoTreeCompiler a_fieldTrees, IWFControlFactory a_wfControlFactory, boolean a_inGrid)
    {
        for (BinaryTree tree = a_groupTree; tree != null; tree = tree.getLeft())
        {
            GroupInfo groupInfo = (GroupInfo) tree.getRootData();
            if (groupInfo.matchesRepresentationRecursive())
            {
                // Every group's fields go into the same container, so the nesting of groups is
                // flattened here.
                buildFieldTree(getFieldTree(groupInfo, a_fieldTrees), a_wfControlFactory, a_inGrid);
                if (tree.getRight() != null)
                {
                    buildGroupFields(tree.getRight(), a_fieldTrees, a_wfControlFactory, a_inGrid);
                }
            }
        }
    }

    private BinaryTree getFieldTree(GroupInfo a_groupInfo, DynFieldInfoTreeCompiler a_fieldTrees)
    {
        // A first-field sequence number with no matching field gives a null tree: the group gets
        // no fields, but its sub-groups are still built.
        DynFieldInfo firstField = (DynFieldInfo) getGroupCollection().getFieldInfoOnSeqNo(a_groupInfo.getFirstField());
        return firstField == null ? null : a_fieldTrees.getTree(firstField);
    }

    /**
     * Builds a chain of next fields, each followed by its child fields behind it.
     */
    private void buildFieldTree(BinaryTree a_fieldTree, IWFControlFactory a_wfControlFactory, boolean a_inGrid)
    {
        for (BinaryTree tree = a_fieldTree; tree != null; tree = tree.getLeft())
        {
            // Child fields are built into whatever buildField returns, so a parent skipped above
            // the grid puts its children into the same container.
            IWFControlFactory last = buildField((DynFieldInfo) tree.getRootData(), a_wfControlFactory, a_inGrid);
            if (tree.getRight() != null)
            {
                buildFieldTree(tree.getRight(), last, a_inGrid);
            }
        }
    }

    /**
     * A field in the grid is a column; in the details it is built as a detail field, and above the
     * grid only when it is a view field or one of the first sorted index.
     */
    private IWFControlFactory buildField(DynFieldInfo a_fieldInfo, IWFControlFactory a_wfControlFactory, boolean a_inGrid)
    {
        if (a_inGrid)
        {
            return inZoom() ? a_fieldInfo.buildOneZoomField(a_wfControlFactory) : a_fieldInfo.buildOneOverviewField(a_wfControlFactory);
        }
        if (inDetail())
        {
            return a_fieldInfo.buildOneDetailField(a_wfControlFactory);
        }
        // A field that is neither a view nor an index view field is not built; returning the
        // container unchanged keeps its children at this level.
        if (!a_fieldInfo.isViewFieldOrDependsOnOne() && !a_fieldInfo.isIndexViewFieldOrDependsOnOne())
        {
            return a_wfControlFactory;
        }
        return inZoom() ? a_fieldInfo.buildOneDetailInZoomField(a_wfControlFactory) : a_fieldInfo.buildOneDetailField(a_wfControlFactory);
    }
}
