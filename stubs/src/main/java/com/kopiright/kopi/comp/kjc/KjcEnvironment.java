package com.kopiright.kopi.comp.kjc;

import java.nio.charset.StandardCharsets;

import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * STAND-IN for the environment of a Kopi compile (not available): the options, and as type
 * factory the JDK compiler's file manager, which finds the types on the class path.
 */
public class KjcEnvironment
{
    private final KjcOptions m_options;

    public KjcEnvironment(KjcOptions a_options)
    {
        m_options = a_options;
    }

    public String getSourceVersion()
    {
        return m_options.source;
    }

    public StandardJavaFileManager getTypeFactory()
    {
        return ToolProvider.getSystemJavaCompiler().getStandardFileManager(null, null, StandardCharsets.UTF_8);
    }
}
