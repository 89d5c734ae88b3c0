package com.kopiright.compiler.tools.antlr.runtime;

/**
 * STAND-IN for the Kopi parser's exception (not available): the source could not be parsed.
 */
public class ParserException extends Exception
{
    public ParserException(String a_message)
    {
        super(a_message);
    }
}
