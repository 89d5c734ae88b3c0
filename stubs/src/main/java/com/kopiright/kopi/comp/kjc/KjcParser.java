package com.kopiright.kopi.comp.kjc;

import com.kopiright.compiler.base.CompilerMessages;
import com.kopiright.compiler.base.UnpositionedError;
import com.kopiright.compiler.tools.antlr.extra.InputBuffer;
import com.kopiright.compiler.tools.antlr.runtime.ParserException;

import java.io.IOException;

/**
 * STAND-IN for the Kopi Java parser (not available): a compilation unit is the source text read
 * from the input buffer, which the JDK compiler parses when the code is generated.
 */
public class KjcParser
{
    private final InputBuffer m_inputBuffer;

    public KjcParser(Main a_compiler, InputBuffer an_inputBuffer, KjcEnvironment an_environment)
    {
        m_inputBuffer = an_inputBuffer;
    }

    public JCompilationUnit jCompilationUnit() throws ParserException
    {
        try
        {
            return new JCompilationUnit(m_inputBuffer.getName(), m_inputBuffer.getText());
        }
        catch (IOException e)
        {
            throw new ParserException(e.getMessage());
        }
    }

    public UnpositionedError beautifyParseError(ParserException an_exception)
    {
        return new UnpositionedError(CompilerMessages.COMPILE_ERROR, m_inputBuffer.getName(), an_exception.getMessage());
    }
}
