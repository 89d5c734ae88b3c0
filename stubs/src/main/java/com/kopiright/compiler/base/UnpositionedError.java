package com.kopiright.compiler.base;

import java.text.MessageFormat;

/**
 * STAND-IN for a Kopi compiler error without a source position (not available): a message format
 * of CompilerMessages filled with the source and the detail.
 */
public class UnpositionedError extends Exception
{
    public UnpositionedError(String a_format, String a_source, String a_detail)
    {
        super(MessageFormat.format(a_format, a_source, a_detail));
    }
}
