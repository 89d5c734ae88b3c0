package com.calravio.webtop.server.fd.pipeline.kjcextension;

import com.kopiright.compiler.base.CompilerMessages;
import com.kopiright.compiler.base.UnpositionedError;
import com.kopiright.compiler.tools.antlr.extra.InputBuffer;
import com.kopiright.compiler.tools.antlr.runtime.ParserException;
import com.kopiright.kopi.comp.kjc.CodeSequence;
import com.kopiright.kopi.comp.kjc.JCompilationUnit;
import com.kopiright.kopi.comp.kjc.KjcEnvironment;
import com.kopiright.kopi.comp.kjc.KjcOptions;
import com.kopiright.kopi.comp.kjc.KjcParser;
import com.kopiright.kopi.comp.kjc.Main;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;

/**
 * The KJCReaderCompiler class is a specialized version of class {@link Main} for compiling java source code from a
 * java.io.Reader instance into bytecode.
 *
 */

public class KJCReaderCompiler extends Main
{
    private static final String SOURCEVERSION = "1.2";

    /**
     * A specialized version of {@link KjcOptions}.
     *
     */
    private static class WebTopKjcOptions extends KjcOptions
    {
        /** Classname of class to compile. */
        public String classname = "";

        /** The java source to compile as reader */
        public Reader reader;
    }

    /**
     * Constructor for {@link KJCReaderCompiler}.
     */
    public KJCReaderCompiler(String a_workingDirectory, PrintWriter a_diagnosticOutput)
    {
        super(a_workingDirectory, a_diagnosticOutput);
    }

    /**
     * Runs an instance of this class with arguments.
     *
     * @param a_className
     *            The classname to compile.
     * @param a_classPath
     *            The classpath. This is the root directory of all class files to compile against.
     * @param a_reader
     *            The Reader instance to the java source.
     * @param a_destination
     *            Destination directory to place the bytecode
     * @return Returns true if run is succesfull, else false is returned.
     */
    public boolean run(String a_className, String a_classPath, Reader a_reader, String a_destination)
    {
        // Create and fill options for kjc
        WebTopKjcOptions options = new WebTopKjcOptions();
        options.classpath = a_classPath;
        options.extdirs = "";
        options.destination = a_destination;
        options.classname = a_className;
        options.reader = a_reader;
        // Source level used for every compile run through this entry point.
        options.source = SOURCEVERSION;

        return run(options);
    }

    /**
     * Runs the compiler phases in order and returns false at the first phase that sets errorFound,
     * so later phases never see a broken tree.
     */
    private boolean run(WebTopKjcOptions a_options)
    {
        // Compiler steps, stopping at the first step that reports an error
        this.options = a_options;

        options.beautify = false;
        options.verbose = false;
        options.nowrite = false;

        KjcEnvironment environment = createEnvironment(options);

        setSourceVersion(environment.getSourceVersion());

        initialize(environment);

        // Replaces the destination with the result of checkDestination before any code is written.
        options.destination = checkDestination(options.destination);

        JCompilationUnit form = parseReader(a_options.classname, a_options.reader, environment);
        // Clears the file list because the source comes from the reader and no files are to be
        // read.
        infiles = null;
        if (errorFound) return false;

        join(form);
        if (errorFound) return false;

        checkInterface(form);
        if (errorFound) return false;

        prepareInitializers(form);
        if (errorFound) return false;

        checkInitializers(form);
        if (errorFound) return false;

        checkBody(form);
        if (errorFound) return false;

        genCode(environment.getTypeFactory());
        if (errorFound) return false;

        // Reached only when every phase succeeded; a failed run returns early without ending the
        // code session.
        CodeSequence.endSession();

        return true;
    }

    /**
     * Returns null when parsing fails; a parse error goes through reportTrouble, any other
     * exception prints its trace and sets errorFound.
     */
    private JCompilationUnit parseReader(String a_name, Reader a_reader, KjcEnvironment environment)
    {
        JCompilationUnit compilationUnit;
        InputBuffer in = new InputBuffer(a_name, a_reader, true);
        KjcParser parser = new KjcParser(this, in, environment);

        try
        {
            compilationUnit = parser.jCompilationUnit();
        }
        catch (ParserException e)
        {
            reportTrouble(parser.beautifyParseError(e));
            compilationUnit = null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            errorFound = true;
            compilationUnit = null;
        }

        try
        {
            // The reader is closed whether or not parsing succeeded; a close failure is reported
            // as an IO error for this name.
            in.close();
        }
        catch (IOException e)
        {
            reportTrouble(new UnpositionedError(CompilerMessages.IO_EXCEPTION, a_name, e.getMessage()));
        }

        return compilationUnit;
    }

    /**
     * Compiles a source file; the arguments, when given, are the class path, the destination, the
     * class file name and the source file.
     */
    public static void main(String[] a_args)
    {
        KJCReaderCompiler compiler = new KJCReaderCompiler(null, new PrintWriter(System.err, true));

        // Create and fill options for kjc
        WebTopKjcOptions options = new WebTopKjcOptions();
        options.classpath = a_args.length == 4 ? a_args[0] : "V:/bfe_ngui/framework/java_server/webapp/applets";
        options.extdirs = "";
        options.destination = a_args.length == 4 ? a_args[1] : "c:/zooi";
        options.classname = a_args.length == 4 ? a_args[2] : "teeve0502m000overview.java";
        try
        {
            options.reader = new FileReader(a_args.length == 4 ? a_args[3] : "c:/formgen/javaformsource/teeve0502m000overview.java");
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        compiler.run(options);
    }
}
