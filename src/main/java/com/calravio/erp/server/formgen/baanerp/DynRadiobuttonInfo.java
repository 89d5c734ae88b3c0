package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;

/**
 * Represents one radiobutton
 */
public class DynRadiobuttonInfo extends DynFieldInfo implements IFieldInfo {
    private OptionSetFieldInfo m_parent;
    private int m_value;
    private boolean m_fieldCommandAllowed; 

    /**
     * The one and only constructor
     * @param a_sessDef  The session definition
     * @param a_parent   The parent that we hold the radiobuttons
     * @param a_enumValue  The value associated with the radiobutton
     */
    DynRadiobuttonInfo(SessionDefinition a_sessDef, OptionSetFieldInfo a_parent, int a_enumValue) {
        super(a_sessDef);
        m_parent = a_parent;
        m_value = a_enumValue;
    }
    
    /** 
     * This method is used to build a radio button on the detail tab.
     * 
     * @param a_wfControlFactory The current state of the screen
     * @return a radiobutton if it applies. Otherwise the factory passed in.
     */
    public IWFControlFactory buildOneDetailField(IWFControlFactory a_wfControlFactory) {
    	IWFControlFactory lastWFControlFactory = a_wfControlFactory;
    	
    	// A radiobutton is built only for enumerated domains, and only on detail fields or on view
    	// fields, including fields that depend on one.
    	if (matchesRepresentation() 
    			&& (isDetailField() || isViewFieldOrDependsOnOne()) 
    			&& DomainType.DT_ENUMERATED.equals(getDomainInfo()._domainType)
    		) 
    	{ 
    		IWFControlFactory wfEdit = buildOneRadiobutton( a_wfControlFactory );
    		IWFControlFactory fieldCommand = null;
    		// The field command comes from the option set parent, and is added only when the
    		// parent has allowed it through setFieldCommandAllowed().
    		if ( m_fieldCommandAllowed ) {
    			// We only allow the field command if the buildFieldCommand in the parent
    			// is active
    			fieldCommand = m_parent.addFieldCommand( wfEdit );
    		}
    		// The command, when one is added, becomes the last control; otherwise the radiobutton
    		// does.
    		if ( fieldCommand == null ) {
    			lastWFControlFactory = wfEdit;
    		} else {
    			lastWFControlFactory = fieldCommand;
    		}
    		
    	}
    	return lastWFControlFactory;
    }

    /**
     * Radiobuttons are not built in the overview.
     * 
     * @return the IWFControlFactory passed in.
     */ 
    public IWFControlFactory buildOneOverviewField(IWFControlFactory a_wfControlFactory) {
        // Radiobuttons are never shown as columns, so overview and zoom add nothing and return the
        // factory unchanged.
        return a_wfControlFactory;
    }
    
    public IWFControlFactory buildOneZoomField(IWFControlFactory a_wfControlFactory) {
        return a_wfControlFactory;
    }
    
    /**    
     * This method is used to build a radio button on the export detail tab.
     * 
     * @param a_wfControlFactory The current state of the screen
     * @return a radiobutton if it applies. Otherwise the factory passed in.
     */
    public IWFControlFactory buildOneDetailInZoomField(IWFControlFactory a_wfControlFactory) {

        IWFControlFactory lastWFControlFactory = a_wfControlFactory;
        
        if (matchesRepresentation()
                && (isDetailField() || isViewFieldOrDependsOnOne())
                && DomainType.DT_ENUMERATED.equals(getDomainInfo()._domainType)) {

            // In the zoom detail the radiobutton is built without a field command.
            lastWFControlFactory = buildOneRadiobutton(a_wfControlFactory);
        }

        return lastWFControlFactory;
    }

    /**
     * @return The enumerated value matching this radiobutton
     */
     final int getValue() {
        return m_value;
    }

    private WFEdit buildOneRadiobutton(IWFControlFactory a_wfControlFactory) {
        WFEdit wfEdit = addEdit(a_wfControlFactory);
        // Need to set the value the radiobutton is compared against to see
        // if it is the currently selected radiobox
        wfEdit.setValue(String.valueOf(m_value));
        
        return wfEdit;
    }

    /**
     * @param a_fieldCommandAllowed - if true field command is allowed
     */
    public void setFieldCommandAllowed(boolean a_fieldCommandAllowed ) {
    	m_fieldCommandAllowed = a_fieldCommandAllowed;
    }
    

    /**
     * An OptionSet's relationship with its parent or preceding
     * dynfieldinfo is the same as that of the option set's.
     *
     * @return the fieldinfo corresponding to the tree root of this option set.
     */
    final DynFieldInfo getParentOrPreviousFieldInfo() {
    	// Tree placement is delegated to the option set, so every radiobutton shares the parent or
    	// previous field of the set.
    	return m_parent.getParentOrPreviousFieldInfo();
    }
    
}
