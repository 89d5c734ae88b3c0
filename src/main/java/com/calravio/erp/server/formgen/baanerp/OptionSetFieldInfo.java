package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;
import com.calravio.webtop.server.webtopform.IWFControlFactory;
import com.calravio.webtop.server.webtopform.WFEdit;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This object contains all the options that are part of an enum or option set
 * field
 *
 */
public class OptionSetFieldInfo extends DynFieldInfo implements IFieldInfo {

    /**
     * Constructor.
     */
    OptionSetFieldInfo(SessionDefinition a_sessDef) {
        // Only ENUMERATED and SET domains produce a column; other domains return the factory
        // unchanged.
        super(a_sessDef);
    }


    /**
     * Builds nothing for the detail representation.
     * @return <code>a_wfControlFactory</code> unchanged.
     */
    @Override
    public IWFControlFactory buildOneDetailField( IWFControlFactory a_wfControlFactory ) {
        return a_wfControlFactory;
    }


    /**
     * Builds nothing for the detail in zoom representation.
     * @return <code>a_wfControlFactory</code> unchanged.
     */
    @Override
    public IWFControlFactory buildOneDetailInZoomField( IWFControlFactory a_wfControlFactory ) {
        return a_wfControlFactory;
    }


    /**
     * Builds the overview field as a listbox based on <code>a_wfControlFactory</code>.
     *
     * @return the <code>IWFControlFactory</code> that will receive the next information
     * from other <code>FieldInfo</code> objects.
     */
    @Override
    public IWFControlFactory buildOneOverviewField( IWFControlFactory a_wfControlFactory ) {
        WFEdit wfEdit = null;
        IWFControlFactory lastWFControlFactory = a_wfControlFactory;

        if (matchesRepresentation() && isOverviewField()) {
            // Domain info must already be set, or this line fails.
            DomainType domaintype = getDomainInfo()._domainType;

            // Other domain types add no column, and the given factory is returned.
            if (DomainType.DT_ENUMERATED.equals(domaintype)
                    || DomainType.DT_SET.equals(domaintype))
            {
                // add a WFEdit
                wfEdit = addColumn(a_wfControlFactory);

                // Set information for the overview representation
                wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString());
                wfEdit.setType(WFEdit.Type.LISTBOX);
                // Input mode follows the session type here, while zoom below is always read-only.
                this.setWFInputModeForSessionType(wfEdit);
                lastWFControlFactory = wfEdit;
            }
        }
        return lastWFControlFactory;
    } /* buildOneOverviewField( IWFControlFactory ) */


    /**
     * Builds the zoom field based on <code>a_wfControlFactory</code>.
     * @return the <code>IWFControlFactory</code> that will receive the next information
     * from other <code>FieldInfo</code> objects.
     */
    @Override
    public IWFControlFactory buildOneZoomField( IWFControlFactory a_wfControlFactory ) {
        WFEdit wfEdit = null;
        IWFControlFactory lastWFControlFactory = a_wfControlFactory;

        if (matchesRepresentation() && isZoomField()) {
            DomainType domaintype = getDomainInfo()._domainType;

            if (DomainType.DT_ENUMERATED.equals(domaintype)
                    || DomainType.DT_SET.equals(domaintype))
            {
                // add a WFEdit
                wfEdit = addColumn(a_wfControlFactory);
            
                // Set information using the overview label, read only
                wfEdit.setLabel(getOverviewLabel(), getLabelPosition().toString());
                wfEdit.setType(WFEdit.Type.LISTBOX);
                // Zoom shows the option set read-only, unlike the overview.
                wfEdit.setInputMode(WFEdit.InputMode.READ_ONLY);
                lastWFControlFactory = wfEdit;
            }
        }

        return lastWFControlFactory;
    } /* buildOneZoomField( IWFControlFactory ) */


    /**
     * Creates a DynRadioButtonInfo object for every option.
     * @return the list containing the additional info objects
     * @throws FormParseException in case a field could not be matched to a
     * domain correctly
     */
    List<DynRadiobuttonInfo> createAdditionalInfoObjects(Node a_fieldNode, Node a_fieldDynamicNode) throws FormParseException {
    
        // One radiobutton per enumeration value; with no values, the list is empty and nothing is
        // linked.
        List<Integer> enumConstants = getDomainInfo().getEnumerationValues();
        int enumConstantsSize = enumConstants.size();
        List<DynRadiobuttonInfo> result = new ArrayList<DynRadiobuttonInfo>(enumConstantsSize);
        SessionDefinition sessionDefinition = getSessDefReference();
        FieldCollection fieldCollection = getMyFieldCollection();

        // this field itself is not built in detail representation
        this.removeRepresentation(Representation.DETAIL);

        DynRadiobuttonInfo[] radiobuttons = new DynRadiobuttonInfo[enumConstants.size()];
        // every radiobutton gets its own sequence mode
        for (int i=0; i<enumConstantsSize; i++) {
            radiobuttons[i] = new DynRadiobuttonInfo(sessionDefinition, this, enumConstants.get(i).intValue());
            radiobuttons[i].initialize(fieldCollection, a_fieldNode, a_fieldDynamicNode);

            // radiobuttons are not allowed in grid
            radiobuttons[i].setAllowInGrid(false);

            //set next sequence point
            int seqMode = sessionDefinition.getNextAvailableSeqMode();
            radiobuttons[i].setSequenceMode(seqMode);

            // Sequence chain: this field, then button 0, then button 1, and so on; only the first
            // button allows field commands.
            if(i == 0) {
                // link this field to the first radiobutton
                setNext(seqMode);
                radiobuttons[i].setFieldCommandAllowed(true);
            }
            else {
                //link radiobuttons
                radiobuttons[i-1].setNext(seqMode);
            }
            result.add(radiobuttons[i]);
        }

        return result;
    }
}
