package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.util.StringUtil;

import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Parsed view of one form definition node: header data, version, default button, form commands and
 * fields. Layout getters return neutral defaults here (grid step 1, offset 0, empty size, no group
 * boxes or labels) and can be overridden.
 */
class FormInfo extends InfoObject
{
    private static final String FILE_SAVE_AND_CLOSE_ACTION = "file.save_and_close";
    private static final String HORIZONTAL_TAG = "HORIZONTAL";
    private static final String NUMBER_OF_OCCURRENCES_TAG = "NUMBER_OF_OCCURRENCES";
    private static final String SHORT_DESCRIPTION_TAG = "SHORT_DESCRIPTION";
    private static final String FORM_TYPE_TAG = "FORM_TYPE";

    private static final String FORM_VERSION_ATTR = "FORM_VERSION";
    private static final String EMPTY_STRING      = "";
    private static final String DESCRIPTION_TAG   = "DESCRIPTION";
    private static final String OPTION_ACTIVE_TAG = "OPTION_ACTIVE";
    private static final String HEADER_TAG        = "HEADER";
    private static final String FORM_TAG          = "FORM";
    private static final String CHILDREN_TAG      = "CHILDREN";
    private static final String FORM_COMMANDS_TAG = "FORM_COMMANDS";
    private static final String[] FORM_CHILDREN_FORM_COMMANDS_TAG
                                                  = new String[] {FORM_TAG,
                                                                  CHILDREN_TAG,
                                                                  FORM_COMMANDS_TAG};
    private static final String ID_ATTR          = "ID";

    // Fields Information
    private FieldCollection m_fieldCollection = null;
    // Commands - Commands needed for  creating Form Default Buttons
    private CommandCollection m_formCommandCollection = null;

    // Form Information
    private String m_id;
    private String m_version;
    private String m_title;
    private StandardCommandCollection m_standardCommands;
    private DefaultButtonInfo m_defaultButton;
    private int m_formType;
    private String m_shortDescription;
    private int m_numberOfOccurrences;
    private boolean m_horizontalGrid;

    /**
     * Both counts stay -1 until setRowCount/setColumnCount are called, so -1 means the grid size
     * is not yet known.
     */
    private int m_columnCount = -1;  // number of columns on the form at runtime
    private int m_rowCount = -1;     // number of rows on the form at runtime

    FormInfo( SessionDefinition a_sessDef )
    {
        setSessDefReference( a_sessDef );
    }

    void initialize( Node a_formNode ) throws FormParseException
    {
        readFormInfo( a_formNode );
    }

    /**
     * Order matters: the standard commands must be read before setDefaultButton, which writes into
     * them for a type 1 default button. The default button must be set before
     * setFormCommandCollection, whose markTheDefaultButton reads it. A missing HEADER, ID,
     * FORM_VERSION, FORM_TYPE, OPTION_ACTIVE or FORM_COMMANDS aborts the parse.
     */
    protected void readFormInfo( Node a_formNode ) throws FormParseException
    {
        // Retrieve Header node
        Element headerElement = (Element) Util.getChildNode( a_formNode, HEADER_TAG );
        if( headerElement == null ) {
            throw new FormParseException( "BaanERP form should have a HEADER tag" );
        }

        // Set Id
        setId( headerElement );

        // Set Version
        setVersion( (Element) a_formNode );

        // Set Title
        setTitle( headerElement );

        // Set Horizontal
        setOrientation( headerElement );

        // Set FormType
        setFormType( headerElement );

        // Set ShortDescription
        setShortDescription( headerElement );

        // Set NumberOfOccurrences
        setNumberOfOccurrences( headerElement );

        // Set StandardCommandCollection
        setStandardCommandCollection( headerElement );

        // Set DefaultButton
        setDefaultButton( (Element) a_formNode );

        // Set FormCommand
        setFormCommandCollection( (Element) a_formNode );

        // Set FieldCollection
        setFieldCollection( (Element) a_formNode );
    }

    /**
     * Method setFieldCollection
     * 
     * @param a_formElement
     *        [INPUT] Form Element. Cannot be null
     *        
     * @exception FormParseException
     *            thrown when parsing the information failed
     */
    private void setFieldCollection( Element a_formElement ) throws FormParseException
    {
        m_fieldCollection = getSessDefReference().createFieldCollection( this, a_formElement );
    }

    /**
     * 
     * @return FieldCollection
     */
    final FieldCollection getFieldCollection()
    {
        return m_fieldCollection;
    }

    /**
     * 
     * @return true, if there are fields for this form
     */
    final boolean hasFieldCollection()
    {
        // A collection that exists but holds no fields counts the same as no collection.
        return ( m_fieldCollection != null && m_fieldCollection.size() > 0 );
    }

    /**
     * 
     * @return true, if Overview Page of grid should have Fields.
     */
    final boolean hasOverviewFields()
    {
        // A form with exactly one occurrence is a single record form and gets no overview fields.
        // A count of 0, used when the tag is absent, still goes on to check the fields.
        if( getNumberOfOccurrences() == 1 )
            return false;  // single record form

        if( hasFieldCollection())
        {
            Iterator i = getFieldCollection().getFieldInfo().iterator();
            while( i.hasNext() )
            {
                FieldInfo fieldInfo = (FieldInfo)i.next();
                if( fieldInfo.isOverviewField() )
                    return true;
            }
        }
        return false;
    }
    /**
     * Method setStandardCommandCollection
     * 
     * @param a_headerElement
     *        [INPUT] Header Element. Cannot be null
     *        
     * @exception FormParseException
     *            thrown when parsing the information failed
     */
    private void setStandardCommandCollection(Element a_headerElement)
            throws FormParseException
    {
        Element standardCommandElement = (Element) Util.getChildNode( a_headerElement,
                                                               OPTION_ACTIVE_TAG );

        // An OPTION_ACTIVE element with no children is rejected the same as a missing one.
        if( standardCommandElement == null || !standardCommandElement.hasChildNodes() )
            throw new FormParseException( "BaanERP form should have OPTION_ACTIVE tag" );

        m_standardCommands = getSessDefReference().createStandardCommandCollection( standardCommandElement );
    }

    /**
     * 
     * @return StandardCommandCollection
     */
    final StandardCommandCollection getStandardCommandCollection()
    {
        return m_standardCommands;
    }

    /**
     * Method setFormCommandCollection
     * 
     * @param a_formElement
     *        [INPUT] Form Element. Cannot be null
     *        
     * @exception FormParseException
     *            thrown when parsing the information failed
     */
    private void setFormCommandCollection( Element a_formElement )
            throws FormParseException
    {
        // The FORM_COMMANDS element is found under the path FORM, CHILDREN, FORM_COMMANDS,
        // starting from the form element.
        Element formCommandsElement = (Element) Util.matchPath( a_formElement, FORM_CHILDREN_FORM_COMMANDS_TAG );
        if( formCommandsElement != null )
        {
            m_formCommandCollection = getSessDefReference().createCommandCollection( formCommandsElement );

            // Mark the Default Button in Form Commands or Common Command (Form Commands need to be processed first)
            markTheDefaultButton();
        }
        else
        {
            throw new FormParseException( "BaanERP form should have FORM_COMMANDS tag" );
        }
    }

    /**
     * 
     * @return CommandCollection
     */
    final CommandCollection getFormCommandCollection()
    {
        return m_formCommandCollection;
    }

    /**
     * Method setId
     * 
     * @param a_headerElement
     *        [INPUT] Header Element. Cannot be null
     *        
     * @exception FormParseException
     *            thrown when parsing the information failed
     */
    private void setId( Element a_headerElement ) throws FormParseException
    {
        // getAttribute gives an empty string for a missing attribute, so both the absent and the
        // empty case reach the exception below.
        m_id = a_headerElement.getAttribute( ID_ATTR );
        if( StringUtil.isEmpty( m_id ) )
        {
            throw new FormParseException( "Form should have a form id" );
        }
    }

    /**
     * Return the Form id
     * 
     * @return String
     */
    final String getId()
    {
        return m_id;
    }

    /**
     * Method setTitle
     * 
     * @param a_headerElement
     *        [INPUT] Header Element. Cannot be null
     *        
     */
    private void setTitle( Element a_headerElement )
    {
        Element descElement = (Element) Util.getChildNode( a_headerElement,
                                                           DESCRIPTION_TAG );
        // Only the first child's value is used, trimmed. A missing or empty DESCRIPTION gives an
        // empty title, not null.
        if( descElement != null && descElement.hasChildNodes() )
            m_title = descElement.getFirstChild().getNodeValue().trim();
        else
            m_title = EMPTY_STRING;
    }

    /**
     * 
     * @return String
     */
    final String getTitle()
    {
        return m_title;
    }

    /**
     * Method setVersion
     * 
     * @param a_formElement
     *        [INPUT] Form Element. Cannot be null
     *        
     * @exception FormParseException
     *            thrown when parsing the information failed
     */
    private void setVersion( Element a_formElement ) throws FormParseException
    {
        m_version = a_formElement.getAttribute( FORM_VERSION_ATTR );
        if( StringUtil.isEmpty( m_version ) )
        {
            throw new FormParseException( "Form should have a FORM_VERSION" );
        }
    }

    /**
     * 
     * @return String
     */
    final String getVersion()
    {
        return m_version;
    }

    /**
     * Method setFormType
     * 
     * @param a_headerElement
     *        [INPUT] Header Element. Cannot be null
     *        
     * @exception FormParseException
     *            thrown when parsing the information failed
     */
    private void setFormType( Element  a_headerElement )
            throws FormParseException
    {
        Element formTypeElement = (Element) Util.getChildNode( a_headerElement,
                                                        FORM_TYPE_TAG );
        // The type comes from the element's ID attribute, not its text, but the element still
        // needs child nodes to be accepted. A missing or non-numeric ID throws
        // NumberFormatException rather than FormParseException.
        if( formTypeElement != null && formTypeElement.hasChildNodes() )
            m_formType = Integer.parseInt( formTypeElement.getAttribute( ID_ATTR ) );
        else
            throw new FormParseException("Form should have a form type");
    }

    /**
     * 
     * @return int
     */
    final int getFormType()
    {
        return m_formType;
    }

    /**
     * Method setShortDescription
     * 
     * @param a_headerElement
     *        [INPUT] Header Element. Cannot be null
     *
     */
    private void setShortDescription( Element  a_headerElement )
    {
        Element shortDescriptionElement = (Element) Util.getChildNode( a_headerElement,
                                                      SHORT_DESCRIPTION_TAG );
        if( shortDescriptionElement != null && shortDescriptionElement.hasChildNodes() )
            m_shortDescription = shortDescriptionElement.getFirstChild().getNodeValue().trim();
        else
            m_shortDescription = EMPTY_STRING;
    }

    /**
     * 
     * @return String
     */
    final String getShortDescription()
    {
        return m_shortDescription;
    }

    /**
     * Method setNumberOfOccurrences
     * 
     * @param a_headerElement
     *        [INPUT] Header Element. Cannot be null
     *
     */
    private void setNumberOfOccurrences( Element  a_headerElement )
    {
        Element numberOccurrencesElement = (Element) Util.getChildNode( a_headerElement,
                                                      NUMBER_OF_OCCURRENCES_TAG );
        // Text such as " 5 " parses to 5 after trimming. Non-numeric text throws
        // NumberFormatException. A missing tag gives 0.
        if( numberOccurrencesElement != null && numberOccurrencesElement.hasChildNodes() )
            m_numberOfOccurrences = Integer.parseInt( numberOccurrencesElement.getFirstChild().getNodeValue().trim() );
        else
            m_numberOfOccurrences = 0;
    }

    /**
     * 
     * @return int
     */
    final int getNumberOfOccurrences()
    {
        return m_numberOfOccurrences;
    }

    /**
     * Method to get the height of a row, which depends on the Form Template
     * 
     * @return int
     */
    int getGridStepSize()
    {
        return 1;
    }

    /**
     * Method setDefaultButton
     * 
     * @param a_formElement
     *        [INPUT] Form Element. Cannot be null
     */
    private void setDefaultButton( Element a_formElement )
    {
        // m_standardCommands must already be set here, or a type 1 button would fail on a null
        // collection.
        m_defaultButton = new DefaultButtonInfo( a_formElement );
        // type 1: the default button is a standard command
        if( m_defaultButton.getDefaultButtonType() == DefaultButtonInfo.STANDARD )
        {
            m_standardCommands.setDefaultButton( m_defaultButton.getDefaultButtonAction() );
        }
    }

    /**
     * 
     * @return DefaultButtonInfo
     */
    final DefaultButtonInfo getDefaultButton()
    {
        return m_defaultButton;
    }

    /**
     * Method setOrientation
     * 
     * @param a_headerElement
     *        [INPUT] Header Element. Cannot be null
     *
     */
    private void setOrientation(Element a_headerElement)
    {
        m_horizontalGrid = Util.getERPEngineBoolean( a_headerElement, HORIZONTAL_TAG );
    }

     /**
      * 
      * @return boolean
      */
    final boolean isHorizontalGrid()
    {
        return m_horizontalGrid;
    }

    /**
     * 
     * @return boolean
     */
    final boolean isVerticalGrid()
    {
        return !m_horizontalGrid;
    }

    /**
     * Method to get offset of Form, which depends on the Form Template
     * 
     * @return int
     */
    int getFormOffset()
    {
        return 0;
    }

    /**
     * Method to get size of Form, which depends on the Form Template
     * 
     * @return String
     */
    String getFormSize()
    {
        return EMPTY_STRING;
    }

    /**
     * Method to get Group Boxes, which depends on the Form Template
     * 
     * @return GroupBoxCollection
     */
    GroupBoxCollection getGroupBoxCollection()
    {
        return null;
    }

    /**
     * Method to get Labels, which depends on the Form Template
     * 
     * @return LabelCollection
     */
    LabelCollection getLabelCollection()
    {
        return null;
    }

    /**
     * The property row count tells how many rows the form has
     * after converting the templates based on the sheetposition to
     * a standard grid.
     * @return int row count of form at runtime
     */
    final int getRowCount()
    {
        return m_rowCount;
    }

	/**
	 * The property column count tells how many columns the form has
	 * after converting the templates based on the sheetposition
	 * to a standard grid.
	 * @return int column count of form at runtime
	 */
    final int getColumnCount()
    {
        return m_columnCount;
    }


    final void setRowCount( int a_rowCount )
    {
        m_rowCount = a_rowCount;
    }

    final void setColumnCount( int a_columnCount )
    {
        m_columnCount = a_columnCount;
    }

    /**
     * Method getTheDefaultButton. Helper Function only
     * 
     * @param a_commandCollection
     * @return CommandInfo if matched, null if Not
     */
    private CommandInfo getTheDefaultButton( CommandCollection a_commandCollection )
    {
        CommandInfo commandInfo = null;
        if( a_commandCollection != null )
        {
            // only check default button as Command if DefaultButtonType is "Command" (type 2)
            if( m_defaultButton.getDefaultButtonType() == DefaultButtonInfo.FORM )
            {
                Iterator i = a_commandCollection.getCommandInfo().iterator();
                // Look for the command whose id matches the Default Button id
                while( i.hasNext() )
                {
                    commandInfo = (CommandInfo) i.next();
                    // Ids are compared with ==. This is only value equality if getId returns a
                    // primitive.
                    if( commandInfo.getId() == m_defaultButton.getId() )
                        return commandInfo;
                }
            }
        }

        return null;
    }

    /**
     * Method markTheDefaultButton. This ONLY works if Default Button is defined as a Command
     * 
     */
    private void markTheDefaultButton()
    {
        // Look in Form Commands first. Form Command overrides Common Command
        CommandInfo commandInfo = getTheDefaultButton( m_formCommandCollection );
        if( commandInfo == null )
        {
            // If Command-based Default Button was not found in Form Commands, look in Common Commands
            commandInfo = getTheDefaultButton( getCommonCommandCollection() );
        }

        // Mark Default Button in Form Commands or Common Command
        if( commandInfo != null )
        {
            commandInfo.setDefaultButton( true );
        }
    }

    /**
     * Method get Common Command Collection from the session definition
     * 
     * @return CommandCollection
     */
    private CommandCollection getCommonCommandCollection()
    {
        return getSessDefReference().getCommandCollection();
    }

    /**
     * Method getDefaultAction
     * 
     * @param a_tabInfo
     *        [INPUT] TabInfo. Cannot be null
     *        
     * @return String containing string representation of default action.
     */
    final String getDefaultAction( TabInfo a_tabInfo )
    {
        // Returns null when no default action applies: type 0, a disabled standard command, or a
        // page that is neither overview, satellite nor zoom.
        String defaultAction = null;

        if( inOverview() || inSatellite() )
        {
            int defaultButtonType =  getDefaultButton().getDefaultButtonType();
            // type 0: no default button
            if( defaultButtonType != DefaultButtonInfo.UNDEFINED )
            {
                String defaultButtonAction = getDefaultButton().getDefaultButtonAction();
                if( defaultButtonType == DefaultButtonInfo.STANDARD )
                {
                    // Check if Standard Command is enabled
                    if(getSessDefReference()
                              .getFirstFormInfo()
                              .getStandardCommandCollection()
                              .hasStandardCommand( defaultButtonAction ) )
                    {
                        defaultAction = defaultButtonAction;
                    }
                }
                else // defaultButtonType = "CommandType"
                {
                    defaultAction = defaultButtonAction;
                }
            }
        }
        else if( inZoom() )
        {
            // Zoom pages default to save-and-close, but only when the first form enables that
            // standard command.
            if( getSessDefReference()
                      .getFirstFormInfo()
                      .getStandardCommandCollection()
                      .hasStandardCommand( FILE_SAVE_AND_CLOSE_ACTION ) )
            {
                defaultAction = FILE_SAVE_AND_CLOSE_ACTION;
            }
        }
        return defaultAction;
    }

    /**
     * Method hasButtonsOnForm
     * 
     * @param a_tabInfo
     *        [INPUT] TabInfo. Cannot be null
     *        
     * @return boolean tells whether this form has buttons
     */
    private boolean hasButtonsOnForm( TabInfo a_tabInfo )
    {
        // Support for Form Buttons
        if( inOverview() )
        {
            return false;  // Buttons are not shown on overview
        }

        // First check if the common commands have any buttons
        Iterator i = getSessDefReference().getCommandCollection().getCommandInfo().iterator();
        while( i.hasNext() )
        {
            CommandInfo cmd = (CommandInfo) i.next();
            if( cmd.showAsButtonConditional() )
            {
                return true;
            }
        }

        // Second, check if Tab has any buttons
        i = a_tabInfo.getTabCommandCollection().getCommandInfo().iterator();
        while( i.hasNext() )
        {
            CommandInfo cmd = (CommandInfo) i.next();
            if( cmd.showAsButtonConditional() )
            {
                return true;
            }
        }


        return false;
    }

}
