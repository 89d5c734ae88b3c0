package com.calravio.erp.server.formgen.baanerp;

/**
 * Base of the fields of a form.
 */
abstract class FieldInfo extends InfoObject
{
    /**
     * @return true when the field is a column of the overview grid
     */
    abstract boolean isOverviewField();

    /**
     * @return the number that links the field into the chains of next and child fields
     */
    abstract int getSequenceMode();
}
