package com.kopiright.kopi.comp.kjc;

import com.kopiright.compiler.base.CompilerMessages;
import com.kopiright.compiler.base.UnpositionedError;

import java.io.File;
import java.io.PrintWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * STAND-IN for the driver of the Kopi Java compiler (not available): the phases its subclasses
 * call. The compilation units joined are compiled by the JDK's javax.tools.JavaCompiler in
 * genCode, against the options' class path into their destination; each error is reported on the
 * diagnostic output and sets errorFound. The other check phases are done by that compiler too.
 */
public class Main
{
    protected KjcOptions options;
    protected boolean errorFound;
    protected List<String> infiles;

    private final String m_workingDirectory;
    private final PrintWriter m_diagnosticOutput;
    private final List<JCompilationUnit> m_compilationUnits = new ArrayList<JCompilationUnit>();

    public Main(String a_workingDirectory, PrintWriter a_diagnosticOutput)
    {
        m_workingDirectory = a_workingDirectory;
        m_diagnosticOutput = a_diagnosticOutput;
    }

    protected KjcEnvironment createEnvironment(KjcOptions a_options)
    {
        return new KjcEnvironment(a_options);
    }

    /**
     * The JDK compiler compiles at its own source level.
     */
    protected void setSourceVersion(String a_sourceVersion)
    {
    }

    protected void initialize(KjcEnvironment an_environment)
    {
        errorFound = false;
        m_compilationUnits.clear();
    }

    /**
     * @return the destination, resolved against the working directory; the working directory (or
     * the current one) when none is given
     */
    protected String checkDestination(String a_destination)
    {
        if (a_destination == null || a_destination.isEmpty())
        {
            return m_workingDirectory == null ? "." : m_workingDirectory;
        }
        File destination = new File(a_destination);
        return destination.isAbsolute() || m_workingDirectory == null ? a_destination : new File(m_workingDirectory, a_destination).getPath();
    }

    protected void join(JCompilationUnit a_compilationUnit)
    {
        m_compilationUnits.add(a_compilationUnit);
    }

    protected void checkInterface(JCompilationUnit a_compilationUnit)
    {
    }

    protected void prepareInitializers(JCompilationUnit a_compilationUnit)
    {
    }

    protected void checkInitializers(JCompilationUnit a_compilationUnit)
    {
    }

    protected void checkBody(JCompilationUnit a_compilationUnit)
    {
    }

    /**
     * Compiles the joined units into class files in the destination.
     */
    protected void genCode(StandardJavaFileManager a_fileManager)
    {
        List<JavaFileObject> sources = new ArrayList<JavaFileObject>();
        for (final JCompilationUnit compilationUnit : m_compilationUnits)
        {
            sources.add(new SimpleJavaFileObject(URI.create("string:///" + compilationUnit.getName()), JavaFileObject.Kind.SOURCE)
            {
                @Override
                public CharSequence getCharContent(boolean an_ignoreEncodingErrors)
                {
                    return compilationUnit.getSource();
                }
            });
        }
        List<String> compilerOptions = new ArrayList<String>(Arrays.asList("-d", options.destination));
        if (options.classpath != null)
        {
            compilerOptions.addAll(Arrays.asList("-classpath", options.classpath));
        }
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
        ToolProvider.getSystemJavaCompiler().getTask(null, a_fileManager, diagnostics, compilerOptions, null, sources).call();
        for (Diagnostic<? extends JavaFileObject> diagnostic : diagnostics.getDiagnostics())
        {
            if (diagnostic.getKind() == Diagnostic.Kind.ERROR)
            {
                String source = diagnostic.getSource() == null ? "" : diagnostic.getSource().getName() + ":" + diagnostic.getLineNumber();
                reportTrouble(new UnpositionedError(CompilerMessages.COMPILE_ERROR, source, diagnostic.getMessage(null)));
            }
        }
    }

    protected void reportTrouble(UnpositionedError a_trouble)
    {
        m_diagnosticOutput.println(a_trouble.getMessage());
        errorFound = true;
    }
}
