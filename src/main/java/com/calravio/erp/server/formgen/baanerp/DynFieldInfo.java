package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.BuildArea;
import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFByte;
import com.calravio.webtop.server.webtopform.WFDataSource;
import com.calravio.webtop.server.webtopform.WFDataType;
import com.calravio.webtop.server.webtopform.WFDate;
import com.calravio.webtop.server.webtopform.WFDouble;
import com.calravio.webtop.server.webtopform.WFEdit;
import com.calravio.webtop.server.webtopform.WFEnumerate;
import com.calravio.webtop.server.webtopform.WFFloat;
import com.calravio.webtop.server.webtopform.WFPosition;
import com.calravio.webtop.server.webtopform.WFSize;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One field of a form and the controls it is built into. The field node (FIELDS) gives its name
 * and domain (FIELD_NAME with ID and DOMAIN), labels, label position, sequence number, screen
 * position and input mode; the dynamic node (DYNAMIC_INFO, dynamic sessions only) gives the next
 * and child fields, the group, whether it is a view field or depends on its parent, and the
 * representations it appears in (all when not given). In a static session the controls are placed
 * at the field's screen position.
 */
class DynFieldInfo extends FieldInfo implements IRepresentationSet
{
    static final String[] FIELDS_FIELD_NAME_DOMAIN_SEGMENTS_PATH = {"FIELDS", "FIELD_NAME", "DOMAIN_SEGMENTS"};

    private static final String EMPTY_STRING = "";
    private static final String FIELD_NAME_TAG = "FIELD_NAME";
    private static final String ID_ATTR = "ID";
    private static final String LABEL_TAG = "LABEL";
    private static final String DESCRIPTION_CONTEXT = "description";
    private static final String OVERVIEW_CONTEXT = "overview";
    private static final String LABEL_POSITION_TAG = "LABEL_POSITION";
    private static final String SEQUENCE_TAG = "SEQUENCE";
    private static final String ELEMENT_TAG = "ELEMENT";
    private static final String DISPLAY_ONLY_TAG = "DISPLAY_ONLY";
    private static final String DISPLAY_AS_RADIO_BUTTONS_TAG = "DISPLAY_AS_RADIO_BUTTONS";
    private static final String ROW_SCREEN_POSITION_TAG = "ROW_SCREEN_POSITION";
    private static final String COLUMN_SCREEN_POSITION_TAG = "COLUMN_SCREEN_POSITION";
    private static final String NEXT_FIELD_TAG = "NEXT_FIELD";
    private static final String CHILD_FIELD_TAG = "CHILD_FIELD";
    private static final String GROUP_TAG = "GROUP";
    private static final String VIEW_FIELD_TAG = "VIEW_FIELD";
    private static final String DEPENDS_ON_PARENT_TAG = "DEPENDS_ON_PARENT";
    private static final String REPRESENTATIONS_TAG = "REPRESENTATIONS";

    private FieldCollection m_fieldCollection;
    private String m_name;
    private BaanDomainInfo m_domainInfo;
    private String m_detailLabel;
    private String m_overviewLabel;
    private PositionType m_labelPosition;
    private int m_sequenceMode;
    private String m_element;
    private boolean m_displayOnly;
    private boolean m_radioButtons;
    private int m_row;
    private int m_column;
    private int m_next;
    private int m_child;
    private int m_groupId;
    /**
     * Stays EDIT when there is no dynamic node; VIEW fields are only built through the view
     * checks.
     */
    private BuildArea m_buildArea = BuildArea.EDIT;
    private boolean m_dependsOnParent;
    /**
     * Affects only overview and zoom columns; detail fields ignore it.
     */
    private boolean m_allowInGrid = true;
    /**
     * All representations apply until a REPRESENTATIONS value narrows the set.
     */
    private EnumSet<Representation> m_representations = EnumSet.allOf(Representation.class);

    DynFieldInfo(SessionDefinition a_sessDef)
    {
        // Set first because the representation, index and group lookups all go through the session
        // definition.
        setSessDefReference(a_sessDef);
    }

    final void initialize(FieldCollection a_fieldCollection, Node a_fieldNode, Node a_fieldDynamicNode) throws FormParseException
    {
        // Must be set before any chain or builder method runs, since those look up other fields in
        // this collection.
        m_fieldCollection = a_fieldCollection;
        readAllFieldInfo(a_fieldNode, a_fieldDynamicNode);
    }

    void readAllFieldInfo(Node a_fieldNode, Node a_fieldDynamicNode) throws FormParseException
    {
        Element field = (Element) a_fieldNode;
        m_name = Util.getAttrValueOf(field, FIELD_NAME_TAG, ID_ATTR);
        // A date domain without its required format specifier throws FormParseException here,
        // which aborts reading the field.
        m_domainInfo = new DisplayInfo(field);
        m_detailLabel = Util.processPercentSign(Util.readLabelWithContext(field, LABEL_TAG, DESCRIPTION_CONTEXT));
        m_overviewLabel = Util.processPercentSign(Util.readLabelWithContext(field, LABEL_TAG, OVERVIEW_CONTEXT));
        String labelPosition = Util.getDataValueOf(field, LABEL_POSITION_TAG);
        // An absent LABEL_POSITION defaults to BEFORE.
        m_labelPosition = labelPosition == null ? PositionType.BEFORE : (PositionType) PositionType.info.baanValue(labelPosition);
        // Absent numeric tags give 0, and non-numeric ones throw NumberFormatException.
        m_sequenceMode = intValue(field, SEQUENCE_TAG);
        m_element = Util.getDataValueOf(field, ELEMENT_TAG);
        m_displayOnly = Util.getERPEngineBoolean(field, DISPLAY_ONLY_TAG);
        m_radioButtons = Util.getERPEngineBoolean(field, DISPLAY_AS_RADIO_BUTTONS_TAG);
        m_row = intValue(field, ROW_SCREEN_POSITION_TAG);
        m_column = intValue(field, COLUMN_SCREEN_POSITION_TAG);
        // Without a dynamic node, next, child and group stay 0, the area stays EDIT and all
        // representations apply.
        if (a_fieldDynamicNode != null)
        {
            Element dynamic = (Element) a_fieldDynamicNode;
            m_next = intValue(dynamic, NEXT_FIELD_TAG);
            m_child = intValue(dynamic, CHILD_FIELD_TAG);
            m_groupId = intValue(dynamic, GROUP_TAG);
            m_buildArea = Util.getERPEngineBoolean(dynamic, VIEW_FIELD_TAG) ? BuildArea.VIEW : BuildArea.EDIT;
            m_dependsOnParent = Util.getERPEngineBoolean(dynamic, DEPENDS_ON_PARENT_TAG);
            String representations = Util.getDataValueOf(dynamic, REPRESENTATIONS_TAG);
            if (representations != null)
            {
                // A present value replaces the all-representations default. For example, "detail,
                // zoom" gives DETAIL and ZOOM. An unknown or empty name makes valueOf throw
                // IllegalArgumentException.
                m_representations = EnumSet.noneOf(Representation.class);
                for (String representation : representations.split(","))
                {
                    m_representations.add(Representation.valueOf(representation.trim().toUpperCase()));
                }
            }
        }
    }

    private static int intValue(Element a_element, String a_tagName)
    {
        String value = Util.getDataValueOf(a_element, a_tagName);
        return value == null ? 0 : Integer.parseInt(value);
    }

    /**
     * Fields that stand for more than one field info (an option set and its radio buttons) create
     * the others here, once the field itself is read.
     */
    List<? extends DynFieldInfo> createAdditionalInfoObjects(Node a_fieldNode, Node a_fieldDynamicNode) throws FormParseException
    {
        // Returns an immutable empty list, so callers must not add to it.
        return Collections.emptyList();
    }

    //============================================================================
    // Representations and the kind of field
    //============================================================================

    public final boolean hasRepresentation(Representation a_representation)
    {
        return m_representations.contains(a_representation);
    }

    public final void addRepresentation(Representation a_representation)
    {
        m_representations.add(a_representation);
    }

    public final void removeRepresentation(Representation a_representation)
    {
        m_representations.remove(a_representation);
    }

    final boolean matchesRepresentation()
    {
        return hasRepresentation(getSessDefReference().getCurrentRepresentation());
    }

    final boolean isDetailField()
    {
        return m_buildArea == BuildArea.EDIT && hasRepresentation(Representation.DETAIL);
    }

    @Override
    final boolean isOverviewField()
    {
        // Overview columns need the EDIT area, permission for the grid, and the OVERVIEW
        // representation.
        return m_buildArea == BuildArea.EDIT && m_allowInGrid && hasRepresentation(Representation.OVERVIEW);
    }

    final boolean isZoomField()
    {
        return m_buildArea == BuildArea.EDIT && m_allowInGrid && hasRepresentation(Representation.ZOOM);
    }

    final boolean isViewFieldOrDependsOnOne()
    {
        DynFieldInfo parent = getParentOrPreviousFieldInfo();
        // Walks up the chain. For example, if A is a view field, B depends on A and C depends on
        // B, then C counts as well.
        return m_buildArea == BuildArea.VIEW
            || (isDependentOnParentOrPrevious() && parent != null && parent.isViewFieldOrDependsOnOne());
    }

    /**
     * @return true when the field is one of the fields of the first sorted index shown in the view,
     * or depends on such a field
     */
    final boolean isIndexViewFieldOrDependsOnOne()
    {
        Index index = getSessDefReference().getSessionInfo().getIndexCollection().getFirstSortedIndex();
        DynFieldInfo parent = getParentOrPreviousFieldInfo();
        // With no sorted index, only the dependency path can make this true.
        return (index != null && index.isIndexViewField(m_name))
            || (isDependentOnParentOrPrevious() && parent != null && parent.isIndexViewFieldOrDependsOnOne());
    }

    final boolean isDependentOnParentOrPrevious()
    {
        return m_dependsOnParent;
    }

    /**
     * @return the field whose next or child field this field is, or null
     */
    DynFieldInfo getParentOrPreviousFieldInfo()
    {
        // Linear scan; the first field whose next or child number equals this field's sequence
        // number is returned.
        for (DynFieldInfo fieldInfo : m_fieldCollection.getFieldInfo())
        {
            if (fieldInfo.m_next == m_sequenceMode || fieldInfo.m_child == m_sequenceMode)
            {
                return fieldInfo;
            }
        }
        return null;
    }

    final boolean isLabelOnly()
    {
        return DomainType.DT_NODATA.equals(m_domainInfo._domainType);
    }

    final boolean isUTC()
    {
        return DomainType.DT_UTCDATE.equals(m_domainInfo._domainType);
    }

    final boolean isDate()
    {
        return DomainType.DT_DATE.equals(m_domainInfo._domainType);
    }

    final boolean hasChildFieldWithoutLabel()
    {
        for (DynFieldInfo fieldInfo : m_fieldCollection.getFieldInfo())
        {
            // Only the first field carrying the child's sequence number is checked; if no field
            // matches, the result is false.
            if (m_child > 0 && fieldInfo.hasSequenceMode(m_child))
            {
                return fieldInfo.getDetailLabel() == null;
            }
        }
        return false;
    }

    /**
     * @return true when a child field is placed behind this field
     */
    final boolean childFieldsBehind()
    {
        return m_child > 0;
    }

    //============================================================================
    // Chains, group and build area
    //============================================================================

    final int getNextField()
    {
        return m_next;
    }

    final int getChildField()
    {
        return m_child;
    }

    final boolean hasSequenceMode(int a_sequenceMode)
    {
        return m_sequenceMode == a_sequenceMode;
    }

    @Override
    final int getSequenceMode()
    {
        return m_sequenceMode;
    }

    final void setSequenceMode(int a_sequenceMode)
    {
        m_sequenceMode = a_sequenceMode;
    }

    final void setNext(int a_next)
    {
        m_next = a_next;
    }

    final void setAllowInGrid(boolean a_allowInGrid)
    {
        m_allowInGrid = a_allowInGrid;
    }

    final void setBuildArea(BuildArea a_buildArea)
    {
        m_buildArea = a_buildArea;
    }

    final GroupInfo getGroupInfo()
    {
        // Without a dynamic node the group id is 0 and is looked up as "0".
        return getSessDefReference().getGroupInfo(String.valueOf(m_groupId));
    }

    //============================================================================
    // Data
    //============================================================================

    final BaanDomainInfo getDomainInfo()
    {
        return m_domainInfo;
    }

    final String getName()
    {
        return m_name;
    }

    /**
     * @return the number the controls of the field's parts refer to
     */
    final int getSerialNumber()
    {
        return m_sequenceMode;
    }

    final boolean hasElementExtension()
    {
        return m_element != null;
    }

    /**
     * @return the array element of the field, e.g. "(2)"
     */
    final String getElementExtension()
    {
        // For example, element "2" gives "(2)". Only meaningful when hasElementExtension is true;
        // otherwise the result is "(null)".
        return "(" + m_element + ")";
    }

    /**
     * @return the id of the field's value in the form: its name, with its array element if any
     */
    String getSourceId()
    {
        return hasElementExtension() ? Util.addExtentionToSourceId(m_name, getElementExtension()) : m_name;
    }

    final String getDetailLabel()
    {
        return m_detailLabel;
    }

    /**
     * @return the detail label, empty when the field has none
     */
    final String getDetailLabelForEdit()
    {
        return m_detailLabel == null ? EMPTY_STRING : m_detailLabel;
    }

    /**
     * @return the overview label, else the detail label
     */
    final String getOverviewLabel()
    {
        // Falls back to the detail label, which may itself be null.
        return m_overviewLabel == null ? m_detailLabel : m_overviewLabel;
    }

    final PositionType getLabelPosition()
    {
        return m_labelPosition;
    }

    final FieldCollection getMyFieldCollection()
    {
        return m_fieldCollection;
    }

    final WFEdit.InputMode getWFInputMode()
    {
        return m_displayOnly ? WFEdit.InputMode.READ_ONLY : WFEdit.InputMode.READ_WRITE;
    }

    //============================================================================
    // Builders
    //============================================================================

    /**
     * Builds the field's edit with its label, as the details show it.
     *
     * @return the control that the next control is built behind
     */
    public IWFControlFactory buildOneDetailField(IWFControlFactory a_wfControlFactory)
    {
        // A field not in the current representation is skipped. Otherwise it is built when it is a
        // detail field, a view field, or an index view field (or depends on one). Skipping returns
        // the incoming factory so placement continues from it.
        if (!matchesRepresentation() || (!isDetailField() && !isViewFieldOrDependsOnOne() && !isIndexViewFieldOrDependsOnOne()))
        {
            return a_wfControlFactory;
        }
        if (isLabelOnly())
        {
            return addLabel(getDetailLabelForEdit(), a_wfControlFactory);
        }
        WFEdit wfEdit = addEdit(a_wfControlFactory);
        // Registered before later fields are built, because addEdit of a dependent field finds its
        // parent's edit through WFMap; a parent built later gives no dependency.
        WFMap.getInstance().put(this, wfEdit);
        IWFControlFactory fieldCommand = addFieldCommand(wfEdit);
        // When a field command exists, the next control is placed behind its button rather than
        // behind the edit.
        return fieldCommand == null ? wfEdit : fieldCommand;
    }

    /**
     * Builds the field as the details do, read-only and without a field command.
     */
    public IWFControlFactory buildOneDetailInZoomField(IWFControlFactory a_wfControlFactory)
    {
        if (!matchesRepresentation() || (!isDetailField() && !isViewFieldOrDependsOnOne() && !isIndexViewFieldOrDependsOnOne()))
        {
            return a_wfControlFactory;
        }
        if (isLabelOnly())
        {
            return addLabel(getDetailLabelForEdit(), a_wfControlFactory);
        }
        WFEdit wfEdit = addEdit(a_wfControlFactory);
        // Overrides the input mode that addEdit took from DISPLAY_ONLY.
        wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
        WFMap.getInstance().put(this, wfEdit);
        return wfEdit;
    }

    /**
     * Builds the field's column of the overview grid.
     */
    public IWFControlFactory buildOneOverviewField(IWFControlFactory a_wfControlFactory)
    {
        if (!matchesRepresentation() || !isOverviewField())
        {
            return a_wfControlFactory;
        }
        WFEdit wfEdit = addColumn(a_wfControlFactory);
        addHiddenForColumnsInView(wfEdit);
        // Set after the hidden flag; the two are independent, so their order does not matter.
        setWFInputModeForSessionType(wfEdit);
        return wfEdit;
    }

    /**
     * Builds the field's read-only column of the zoom list.
     */
    public IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory)
    {
        if (!matchesRepresentation() || !isZoomField())
        {
            return a_wfControlFactory;
        }
        WFEdit wfEdit = addColumn(a_wfControlFactory);
        addHiddenForColumnsInView(wfEdit);
        wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
        return wfEdit;
    }

    /**
     * Adds an edit for the field (at its screen position in a static session) with the detail
     * label; a field that depends on its parent or previous field depends on that field's control.
     */
    final WFEdit addEdit(IWFControlFactory a_wfControlFactory)
    {
        WFEdit wfEdit = createEdit(a_wfControlFactory, getDetailLabel(), isStatic());
        wfEdit.setInputMode(getWFInputMode());
        wfEdit.setChildFieldBehind(childFieldsBehind());
        DynFieldInfo parent = isDependentOnParentOrPrevious() ? getParentOrPreviousFieldInfo() : null;
        // A parent that is not chained, not dependent, or not yet built leaves the edit without a
        // dependency.
        WFEdit parentEdit = parent == null ? null : WFMap.getInstance().get(parent);
        if (parentEdit != null)
        {
            wfEdit.setDependsOn(parentEdit);
        }
        return wfEdit;
    }

    /**
     * Adds a grid column for the field, with the overview label.
     */
    final WFEdit addColumn(IWFControlFactory a_wfControlFactory)
    {
        // Grid columns are never placed at a screen position, not even in a static session.
        return createEdit(a_wfControlFactory, getOverviewLabel(), false);
    }

    private WFEdit createEdit(IWFControlFactory a_wfControlFactory, String a_label, boolean a_positioned)
    {
        // The data type may be null for strings, texts and integer domains without a WF type.
        WFDataSource wfDataSource = new WFDataSource(getSourceId(), createWFDataType(), a_label);
        // The display length sets the control's width, and the max input length is passed
        // separately.
        WFSize wfSize = new WFSize(m_domainInfo.getDisplayLength());
        int maxLength = m_domainInfo.getMaxInputLength();
        WFEdit wfEdit = a_positioned
            ? a_wfControlFactory.creaddWFEdit(getWFEditType(), getWFPosition(), wfSize, maxLength, wfDataSource)
            : a_wfControlFactory.creaddWFEdit(getWFEditType(), wfSize, maxLength, wfDataSource);
        wfEdit.setLabel(a_label, getLabelPosition().toString());
        return wfEdit;
    }

    private WFPosition getWFPosition()
    {
        // The row is made relative to the form. For example, row 12 with form offset 10 gives row
        // 2.
        return new WFPosition(m_row - m_fieldCollection.getFormInfo().getFormOffset(), m_column);
    }

    private WFEdit.Type getWFEditType()
    {
        DomainType domainType = m_domainInfo._domainType;
        if (DomainType.DT_ENUMERATED.equals(domainType) || DomainType.DT_SET.equals(domainType))
        {
            // Radio buttons apply only to enumerated and set domains; other types ignore
            // DISPLAY_AS_RADIO_BUTTONS.
            return m_radioButtons ? WFEdit.Type.RADIOBUTTON : WFEdit.Type.LISTBOX;
        }
        if (DomainType.DT_DATE.equals(domainType) || DomainType.DT_UTCDATE.equals(domainType))
        {
            return WFEdit.Type.DATEBOX;
        }
        return DomainType.DT_TEXT.equals(domainType) ? WFEdit.Type.TEXTAREA : WFEdit.Type.EDITBOX;
    }

    /**
     * @return the data type of the domain; null for strings, texts and numbers without a WF type
     */
    private WFDataType createWFDataType()
    {
        DomainType domainType = m_domainInfo._domainType;
        if (DomainType.DT_UBYTE8.equals(domainType))
        {
            return new WFByte();
        }
        if (DomainType.DT_FLOAT32.equals(domainType))
        {
            return new WFFloat();
        }
        if (DomainType.DT_DOUBLE64.equals(domainType))
        {
            return new WFDouble();
        }
        if (DomainType.DT_DATE.equals(domainType) || DomainType.DT_UTCDATE.equals(domainType))
        {
            WFDate wfDate = new WFDate(isUTC() ? WFDate.Type.UTC : WFDate.Type.NO_UTC);
            if (m_domainInfo.hasTimeDisplay())
            {
                wfDate.setAsTime();
            }
            return wfDate;
        }
        if (DomainType.DT_ENUMERATED.equals(domainType) || DomainType.DT_SET.equals(domainType))
        {
            // Enumeration values are carried as bytes, one entry per domain value with its
            // description.
            WFEnumerate wfEnumerate = new WFEnumerate(new WFByte());
            for (Integer value : m_domainInfo.getEnumerationValues())
            {
                wfEnumerate.creaddWFEnumValue(String.valueOf(value), m_domainInfo.getEnumerationDescription(value));
            }
            // A set domain allows several values, whereas an enumerated domain allows only one.
            wfEnumerate.setMultiSelect(DomainType.DT_SET.equals(domainType));
            return wfEnumerate;
        }
        return null;
    }

    /**
     * Adds a static text (at the field's screen position in a static session).
     */
    final IWFControlFactory addLabel(String a_label, IWFControlFactory a_wfControlFactory)
    {
        if (isStatic())
        {
            // The label is sized to its text. For example, "Name" gives width 4.
            return a_wfControlFactory.creaddWFLabel(a_label, new WFSize(a_label.length()), getWFPosition());
        }
        return a_wfControlFactory.creaddWFLabel(a_label);
    }

    /**
     * Adds a button behind the field for the form command bound to it, in a dynamic session.
     *
     * @return the button, or null when no command is bound to the field
     */
    final IWFControlFactory addFieldCommand(IWFControlFactory a_wfControlFactory)
    {
        if (isDynamic())
        {
            for (CommandInfo command : m_fieldCollection.getFormInfo().getFormCommandCollection().getCommandInfo())
            {
                // The first command bound to this field's name wins; any others bound to it get no
                // button.
                if (BindType.FIELD.equals(command.getBindType()) && m_name.equals(command.getBindObject()))
                {
                    return a_wfControlFactory.creaddWFButton(command.getLabels(), command.getAction());
                }
            }
        }
        return null;
    }

    /**
     * Hides the column of a field whose value the view above the grid already shows.
     */
    final void addHiddenForColumnsInView(WFEdit a_wfEdit)
    {
        // A view field's value is shown above the grid, so its column is kept but hidden.
        if (isViewFieldOrDependsOnOne() || isIndexViewFieldOrDependsOnOne())
        {
            a_wfEdit.setDisplayMode(WFEdit.DisplayMode.HIDDEN);
        }
    }

    /**
     * Columns of an update session take the field's input mode; those of other sessions are
     * read-only.
     */
    final void setWFInputModeForSessionType(WFEdit a_wfEdit)
    {
        // Only update sessions keep DISPLAY_ONLY as the column's mode; every other session type
        // forces READ_ONLY.
        a_wfEdit.setInputMode(SessionType.UPDATE.equals(getSessionType()) ? getWFInputMode() : WFEdit.InputMode.READ_ONLY);
    }
}
