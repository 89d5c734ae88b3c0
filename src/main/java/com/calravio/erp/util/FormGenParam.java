package com.calravio.erp.util;

/**
 * Used for generating forms. For the type of parameter.
 */
public interface FormGenParam {

    /**
     * Parameter type values; each string is distinct.
     */
    static final String NON_GEMINI_INTERFACE = "nongemif";
    static final String NEW_GEMINI_INTERFACE = "newgemif";
    static final String OLD_GEMINI_INTERFACE = "oldgemif";

}
