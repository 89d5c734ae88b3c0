package com.calravio.erp.server.formgen.baanerp.type;

/**
 * Where a time domain shows its AM/PM marker; the names are those of the edit's clock types.
 */
public enum AMPMFormatType
{
    /**
     * NO means the time shows no AM/PM marker.
     */
    NO, BEFORE, AFTER
}
