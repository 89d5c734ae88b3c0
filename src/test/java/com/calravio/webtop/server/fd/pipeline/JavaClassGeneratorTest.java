/*
 * Compiles a generated form class through JavaClassGenerator into a temporary class cache and
 * checks the class file's path and modification time, the exception a syntax error raises, and the
 * command-line entry of KJCReaderCompiler. The source helper builds each JavaSourceDocument from
 * ERPSessionProperties carrying the session id, mode and date, and prints the class text into the
 * document's writer. The expected class file path is built from the same package and class name
 * the properties report.
 */
package com.calravio.webtop.server.fd.pipeline;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.calravio.erp.server.fd.pipeline.document.ERPSessionProperties;
import com.calravio.erp.server.fd.pipeline.document.XFEBasicInfoReader;
import com.calravio.webtop.server.fd.pipeline.document.JavaDocument;
import com.calravio.webtop.server.fd.pipeline.document.JavaSourceDocument;
import com.calravio.webtop.server.fd.pipeline.kjcextension.KJCReaderCompiler;

class JavaClassGeneratorTest
{
	/**
	 * The package is derived from the six given values and becomes folders in the cache with '.'
	 * turned into '/'.
	 */
	private static final String PACKAGE = JavaDocument.getJavaPackage("localhost", "bse", "b61", "2", "tdsls4100m000", 0);

	private static JavaSourceDocument source(Date a_sessionDate, String a_cache, String a_classBody)
	{
		// The lambda supplies the fully qualified class name the properties report.
		ERPSessionProperties sessionProperties = new ERPSessionProperties(() -> PACKAGE + ".tdsls4100m000overview");
		sessionProperties.setSessionId("tdsls4100m000");
		sessionProperties.setSessionMode("overview");
		// This date is the one the compiled class file's modification time is checked against.
		sessionProperties.setSessionLastModified(a_sessionDate);
		JavaSourceDocument javaSource = new JavaSourceDocument(sessionProperties, a_cache);
		javaSource.getStringPrintWriter().print("package " + PACKAGE + ";\npublic class tdsls4100m000overview\n{\n" + a_classBody + "}\n");
		return javaSource;
	}

	/**
	 * The form class of a session compiles into the class cache with the session's date (read from
	 * its XFE dump); a compile error comes as the generator's exception with the compiler's
	 * message; the compiler's own main compiles a source file.
	 */
	@Test
	void compilesAFormClassIntoTheClassCache(@TempDir Path a_cache) throws Exception
	{
		Date sessionDate = XFEBasicInfoReader.getInstance().getXFEBasicInfo(new File("stubs/erp-data/xfe/tdsls4100m000.xml")).getLastModified();
		assertEquals("2024-05-14T10:15:30Z", sessionDate.toInstant().toString());
		// Only the class cache folder is given; the first and third arguments are null.
		JavaClassGenerator generator = new JavaClassGenerator(null, a_cache.toString(), null);

		File classFile = a_cache.resolve(PACKAGE.replace('.', '/') + "/tdsls4100m000overview.class").toFile();
		assertEquals(classFile.getPath(), generator.compile(source(sessionDate, a_cache.toString(), "")).getFullyQualifiedFileName());
		assertTrue(classFile.isFile());
		// The test expects the class file's modification time to equal the session date to the
		// millisecond.
		assertEquals(sessionDate.getTime(), classFile.lastModified());

		// "int m_count = ;" makes compile throw an ExecutionException of type GENERATOR whose
		// message starts with the class name, then the compiler's first error line.
		ExecutionException error = assertThrows(ExecutionException.class, () -> generator.compile(source(sessionDate, a_cache.toString(), "int m_count = ;\n")));
		assertEquals(ExecutionException.GENERATOR, error.getType());
		assertTrue(error.getMessage().startsWith("Failed to compile tdsls4100m000overview\n/tdsls4100m000overview.java:4: illegal start of expression"), error.getMessage());

		Path sourceFile = a_cache.resolve("Example.java");
		Files.writeString(sourceFile, "package example;\npublic class Example\n{\n}\n");
		// Arguments are the cache folder, an output folder, the file name and the source's path;
		// the class lands under out by its package, as example/Example.class.
		KJCReaderCompiler.main(new String[] {a_cache.toString(), a_cache.resolve("out").toString(), "Example.java", sourceFile.toString()});
		assertTrue(a_cache.resolve("out/example/Example.class").toFile().isFile());

		// mended: the compile error of the main was never flushed
		Files.writeString(sourceFile, "package example;\npublic class Example\n{\n\tint m_count = ;\n}\n");
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true));
		try
		{
			KJCReaderCompiler.main(new String[] {a_cache.toString(), a_cache.resolve("out").toString(), "Example.java", sourceFile.toString()});
		}
		finally
		{
			System.setErr(err);
		}
		assertTrue(printed.toString().startsWith("/Example.java:4: illegal start of expression"), printed.toString());
	}
}
