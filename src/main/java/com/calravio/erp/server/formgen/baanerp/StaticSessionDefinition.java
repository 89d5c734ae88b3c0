/*
 * Implements the static kind of session, where every form becomes a StaticFormInfo that also reads
 * its group boxes and labels. buildForms turns each form into one canvas group holding its fields,
 * group boxes and static texts. The two label factories differ only in where the text comes from,
 * and both take their row and column from the screen-position helpers.
 */
package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.WFCanvas;
import com.calravio.webtop.server.webtopform.WFGroup;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A static session: each form is a group whose fields, group boxes and static texts stand at
 * their screen positions, the same in every representation.
 */
final class StaticSessionDefinition extends SessionDefinition
{
    private static final String ROW_SCREEN_POSITION_TAG = "ROW_SCREEN_POSITION";
    private static final String COLUMN_SCREEN_POSITION_TAG = "COLUMN_SCREEN_POSITION";
    private static final String LABEL_TAG = "LABEL";
    private static final String DESCRIPTION_CONTEXT = "description";
    private static final String VALUE_TAG = "VALUE";

    /**
     * A form of a static session, with its group boxes and static texts.
     */
    private static final class StaticFormInfo extends FormInfo
    {
        private final GroupBoxCollection m_groupBoxCollection = new GroupBoxCollection();
        private final LabelCollection m_labelCollection = new LabelCollection();

        StaticFormInfo(SessionDefinition a_sessDef)
        {
            super(a_sessDef);
        }

        @Override
        protected void readFormInfo(Node a_formNode) throws FormParseException
        {
            // The base form data is read first, then the group boxes and labels from the same FORM
            // node.
            super.readFormInfo(a_formNode);
            m_groupBoxCollection.initialize(getSessDefReference(), a_formNode);
            m_labelCollection.initialize(getSessDefReference(), a_formNode);
        }

        @Override
        GroupBoxCollection getGroupBoxCollection()
        {
            return m_groupBoxCollection;
        }

        @Override
        LabelCollection getLabelCollection()
        {
            return m_labelCollection;
        }
    }

    StaticSessionDefinition(Element a_rootElement, Element a_headerElement) throws FormParseException
    {
        super(a_rootElement, a_headerElement);
    }

    @Override
    boolean sessionIsDynamic()
    {
        return false;
    }

    @Override
    FormCollection newFormCollection()
    {
        // newFormCollection is called from the base constructor. Anything it uses must therefore
        // not rely on fields of this class, which are not yet assigned at that point.
        return new FormCollection(this)
        {
            @Override
            FormInfo newFormInfo(Node a_node) throws FormParseException
            {
                // The outer instance is passed explicitly because the anonymous collection is
                // itself an InfoObject. Each form is initialized before it is returned and added.
                FormInfo formInfo = new StaticFormInfo(StaticSessionDefinition.this);
                formInfo.initialize(a_node);
                return formInfo;
            }
        };
    }

    @Override
    CommandInfo createCommandInfo()
    {
        return new CommandInfo(this);
    }

    GroupBox createGroupBox(Node a_node)
    {
        GroupBox groupBox = new GroupBox();
        groupBox.initialize(this, a_node);
        return groupBox;
    }

    /**
     * @param a_node a FORM_SPECIAL_LABELS/FIELDS element: position and LABEL
     */
    StaticLabelInfo createStaticLabelInfo(Node a_node)
    {
        return new StaticLabelInfo(this, getRow(a_node), getColumn(a_node),
            Util.processPercentSign(Util.readLabelWithContext(a_node, LABEL_TAG, DESCRIPTION_CONTEXT)));
    }

    /**
     * @param a_node a FORM_LAYOUTS/TEXTS/TEXT element: position and VALUE
     */
    StaticLabelInfo createTextAsLabel(Node a_node)
    {
        // Unlike createStaticLabelInfo, the VALUE text is used as it stands, without the
        // description-context lookup or percent processing.
        return new StaticLabelInfo(this, getRow(a_node), getColumn(a_node), Util.getDataValueOf((Element) a_node, VALUE_TAG));
    }

    private static int getRow(Node a_node)
    {
        // A missing or non-numeric position makes Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(Util.getDataValueOf((Element) a_node, ROW_SCREEN_POSITION_TAG));
    }

    private static int getColumn(Node a_node)
    {
        return Integer.parseInt(Util.getDataValueOf((Element) a_node, COLUMN_SCREEN_POSITION_TAG));
    }

    @Override
    void buildForms(WFCanvas a_wfCanvas)
    {
        for (FormInfo formInfo : getFormInfos())
        {
            WFGroup wfGroup = a_wfCanvas.creaddWFGroup(formInfo.getId());
            wfGroup.setLabel(formInfo.getTitle());
            for (DynFieldInfo fieldInfo : formInfo.getFieldCollection().getFieldInfo())
            {
                // In zoom each field is built with its detail-in-zoom variant, and in every other
                // representation with the plain detail variant.
                if (inZoom())
                {
                    fieldInfo.buildOneDetailInZoomField(wfGroup);
                }
                else
                {
                    fieldInfo.buildOneDetailField(wfGroup);
                }
            }
            // Fields are added first, then group boxes, then static texts, each placed with the
            // form's offset so that rows are relative to the form.
            for (GroupBox groupBox : formInfo.getGroupBoxCollection().getGroupBox())
            {
                groupBox.buildOneGroupBox(wfGroup, formInfo.getFormOffset());
            }
            // The label collection yields untyped objects, hence the cast to StaticLabelInfo.
            for (Object label : formInfo.getLabelCollection().getStaticLabel())
            {
                ((StaticLabelInfo) label).buildOneStaticLabel(wfGroup, formInfo.getFormOffset());
            }
        }
    }
}
