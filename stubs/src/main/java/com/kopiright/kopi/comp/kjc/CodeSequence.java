package com.kopiright.kopi.comp.kjc;

/**
 * STAND-IN for the Kopi code buffers (not available). The JDK compiler keeps no code buffers
 * between compiles, so ending a session has nothing to release.
 */
public final class CodeSequence
{
    private CodeSequence()
    {
    }

    public static void endSession()
    {
    }
}
