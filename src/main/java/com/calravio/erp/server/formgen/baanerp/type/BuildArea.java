package com.calravio.erp.server.formgen.baanerp.type;

/**
 * The area of a form a field is built in: the view area above the records, or the records
 * themselves.
 */
public enum BuildArea
{
    /**
     * EDIT is the records themselves, not an editing mode.
     */
    VIEW, EDIT
}
