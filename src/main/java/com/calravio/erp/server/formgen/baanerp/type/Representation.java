package com.calravio.erp.server.formgen.baanerp.type;

/**
 * The representations a session's form is generated in: the grid of records, the details of one
 * record, the zoom (look-up) list and the satellite grid.
 */
public enum Representation
{
    /**
     * build lower-cases these names for the canvas mode, so renaming a constant changes the mode
     * string.
     */
    OVERVIEW, DETAIL, ZOOM, SATELLITE
}
