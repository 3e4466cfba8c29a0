/*
 * Runs logxTest.main in a child JVM whose working directory is a temporary folder holding a copy
 * of the project's config file. It then counts the exception entries written to dba.log.
 */
package com.sx.support.logx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class logxTestTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mainWritesFiftyExceptionEntriesToDbaLog() throws Exception
	{
		File dir = tmp.getRoot();
		Files.copy(new File(logxParm.DEFAULT_FILE).toPath(), new File(dir, logxParm.DEFAULT_FILE).toPath());
		// Uses the same java binary and classpath as the test. Output goes to out.txt so that a
		// filled pipe cannot block the child.
		Process p = new ProcessBuilder(System.getProperty("java.home")+"/bin/java",
			"-cp", System.getProperty("java.class.path"), logxTest.class.getName())
			.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		String log = new String(Files.readAllBytes(new File(dir, "dba.log").toPath()));
		// The pattern allows padding spaces between columns. Fifty matches, each followed by more
		// text, split the log into 51 pieces.
		assertEquals(51, log.split(" dbAccess.query +exception +sql: constructing stmt").length);
	}
}
