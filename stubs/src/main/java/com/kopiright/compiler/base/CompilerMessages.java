package com.kopiright.compiler.base;

/**
 * STAND-IN for the Kopi compiler's messages (not available): the formats of the errors the
 * stand-in compiler reports, {0} the source and {1} the detail.
 */
public final class CompilerMessages
{
    public static final String IO_EXCEPTION = "{0}: I/O error: {1}";
    public static final String COMPILE_ERROR = "{0}: {1}";

    private CompilerMessages()
    {
    }
}
