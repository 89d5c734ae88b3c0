/*
 * Builds each form info from a DOM node by delegating to the dynamic view of the session
 * definition this collection was created with.
 */
package com.calravio.erp.server.formgen.baanerp;

import org.w3c.dom.Node;

class DynFormCollection extends FormCollection {
    DynFormCollection(SessionDefinition a_sessDef) {
        super(a_sessDef);
    }

    FormInfo newFormInfo(Node a_node) 
    	throws FormParseException 
	{
        return getSessDefReference().asDynamic().createFormInfo(a_node);
    }
}
