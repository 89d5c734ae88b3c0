package com.calravio.erp.server.formgen.baanerp;

import com.calravio.erp.server.formgen.baanerp.type.Representation;

/**
 * This interface defines methods to add or test representations.
 */

interface IRepresentationSet
{
    /**
     * Method hasRepresentation
     * 
     * @param a_representation
     *        [INPUT] Representation. Cannot be null
     *        
     * @return boolean
     */
    boolean hasRepresentation( Representation a_representation );

    /**
     * Method addRepresentation
     * 
     * @param a_representation
     *        [INPUT] Representation. Cannot be null
     *        
     */
    void addRepresentation( Representation a_representation );

    /**
     * Method removeRepresentation
     * 
     * @param a_representation
     *        [INPUT] Representation. Cannot be null
     *        
     */
    void removeRepresentation( Representation a_representation );
}
