package com.kopiright.kopi.comp.kjc;

/**
 * STAND-IN for the options of the Kopi Java compiler (not available). The stand-in compiler hands
 * the class path and the destination on to the JDK compiler; the JDK compiler has no extension
 * directories and its own source level, and the others are set off by the callers.
 */
public class KjcOptions
{
    public String classpath;
    public String extdirs;
    public String destination;
    public String source;
    public boolean beautify;
    public boolean verbose;
    public boolean nowrite;
}
