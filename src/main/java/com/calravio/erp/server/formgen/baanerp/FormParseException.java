package com.calravio.erp.server.formgen.baanerp;

/**
 * Exception class to keep parsing information
 */
class FormParseException extends Exception
{
    /**
     * The message describes which required part of the form definition was missing or invalid.
     */
    FormParseException( String a_message )
    {
        super( a_message );
    }
}
