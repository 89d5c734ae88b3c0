package com.calravio.webtop.server.fd.pipeline.kjcextension;

import java.io.PrintWriter;
import java.io.Reader;

/**
 * Dummy class; the KJC compiler cannot be used anymore.
 */
public class KJCReaderCompiler
{
	public KJCReaderCompiler(String a_workingDirectory, PrintWriter a_diagnosticOutput)
	{
		//do nothing
	}
	
	/**
	 * Always throws, so callers must not reach this; the arguments are ignored and nothing is
	 * compiled.
	 */
	public boolean run(String a_className,
						String a_classPath,
						Reader a_reader,
						String a_destination)
	{
		throw new RuntimeException("KJC compiler cannot be used anymore");
	}
}
