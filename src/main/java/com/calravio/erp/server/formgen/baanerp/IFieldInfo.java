package com.calravio.erp.server.formgen.baanerp;

import com.calravio.webtop.server.webtopform.IWFControlFactory;

/** This interface is defined to have a subset of public methods of 
 *  FieldInfo, which are called by FormGen classes
 */
interface IFieldInfo
{
    /**
     * Each method adds the field in one layout style to the given factory and returns a factory
     * for further controls.
     */
    public IWFControlFactory buildOneDetailField( IWFControlFactory a_wfGroup ) throws FormParseException;

    public IWFControlFactory buildOneDetailInZoomField( IWFControlFactory a_wfGroup ) throws FormParseException;

    public IWFControlFactory buildOneZoomField( IWFControlFactory a_wfGroup ) throws FormParseException;

    public IWFControlFactory buildOneOverviewField( IWFControlFactory a_wfGroup ) throws FormParseException;
}
