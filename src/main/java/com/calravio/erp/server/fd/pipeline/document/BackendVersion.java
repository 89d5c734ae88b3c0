package com.calravio.erp.server.fd.pipeline.document;

/**
 * Names of the ERP backend versions.
 */
public interface BackendVersion {

    /** BAAN IV */
    public static final String BAANIV = "BaanIV";
    /** Gemini */
    public static final String GEMINI = "Gemini";
    /** Corelli */
    public static final String CORELLI = "Corelli";
    
}
