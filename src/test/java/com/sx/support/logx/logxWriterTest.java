/*
 * Tests logxWriter output to the console and to files: column layout and repeated headers, type
 * filtering and stack traces, backup of an existing file on a fresh start, appending, and
 * size-based division. Each test builds its config with the logxParmTest helpers in a temporary
 * folder. Log files go there too, so backups can be found by name.
 */
package com.sx.support.logx;

import static com.sx.support.logx.logxParmTest.config;
import static com.sx.support.logx.logxParmTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class logxWriterTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String read(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(tmp.getRoot(), name).toPath()));
	}

	private String backupOf(String pattern)
	{
		// Returns the first name that matches the regex. The listing order is not defined, so the
		// pattern must fit at most one file.
		String[] names = tmp.getRoot().list();
		for(int i=0; i<names.length; i++)
			if(names[i].matches(pattern))
				return names[i];
		throw new AssertionError("no backup like "+pattern+" among "+String.join(", ", names));
	}

	@Test
	public void consoleLinesAreFixedWidthWithAHeaderBeforeEntries1And33() throws Exception
	{
		logxWriter w = new logxWriter(config(tmp.getRoot(), item("console_log=true")), "t");
		// All 34 entries of type "custom" still print with every type flag off, as the line count
		// shows.
		w.getParm().disableAllType();
		String msg = new String(new char[300]).replace('\0', 'x');
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			for(int i=0; i<34; i++)
				w.write("applicationTooLong", "debug", "mod", "meth", "custom", msg);
		}
		finally {
			System.setOut(out);
		}
		String[] lines = buf.toString().split("\n");
		assertEquals(34 + 6, lines.length);
		assertTrue(lines[0].startsWith("----------------------- ------------ ------ ---------------- -"));
		assertTrue(lines[1].startsWith("time                    application  level  module           method"));
		assertEquals(lines[0], lines[2]);
		assertEquals(lines[0], lines[35]);
		assertEquals(lines[1], lines[36]);
		// The length is 364 = a 23-character timestamp + 84 characters of fixed columns + 256
		// message characters + one trailing space. The 300-character message is cut to 256, and
		// applicationTooLong is cut to 12 characters.
		assertEquals(364, lines[3].length());
		assertTrue(lines[3].matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} .*"));
		assertEquals(" applicationT debug  mod              meth                             custom       ",
			lines[3].substring(23, 107));
		assertEquals(msg.substring(0, 256)+" ", lines[3].substring(107));
		// Entries 1 and 34 differ only in their timestamps.
		assertEquals(lines[3].substring(23), lines[39].substring(23));
	}

	@Test
	public void typesSwitchedOffAreDroppedAndStacksFollowTheirFlag() throws Exception
	{
		String name = new File(tmp.getRoot(), "app.log").getPath();
		// error_stack defaults to false, so the first error is written without a stack.
		logxWriter w = new logxWriter(config(tmp.getRoot(), item("file_log=true", "file_name="+name, "warning=false")), "t");
		w.write("app", "lvl", "mod", "meth", logxType.WARNING, "dropped-warning");
		w.write("app", "lvl", "mod", "meth", logxType.ERROR, "first-error");
		w.getParm().enableErrorStack();
		w.write("app", "lvl", "mod", "meth", logxType.ERROR, "second-error");
		w.close();
		String log = read("app.log");
		assertFalse(log.contains("dropped-warning"));
		// The first stack-frame line comes after second-error, so first-error has no stack, and
		// the dropped warning never appears.
		int stack = log.indexOf("\n\t\tcom.sx.support.logx.logxWriter");
		assertTrue(stack > log.indexOf("second-error"));
		assertTrue(log.indexOf("second-error") > log.indexOf("first-error"));
	}

	@Test
	public void freshStartBacksUpTheOldFileAndAppendWritesAtItsEnd() throws Exception
	{
		File log = tmp.newFile("app.log");
		File plain = tmp.newFile("plain");
		Files.write(log.toPath(), "old\n".getBytes());
		// "fresh" rewrites app.log, "append" adds to it, and "plain" targets a file with no
		// extension.
		String cfg = config(tmp.getRoot(), item("name=fresh", "file_log=true", "file_name="+log),
			item("name=append", "file_log=true", "file_append=true", "file_name="+log),
			item("name=plain", "file_log=true", "file_name="+plain));
		logxWriter w = new logxWriter(cfg, "fresh");
		w.write("app", "lvl", "mod", "meth", logxType.MESSAGE, "one");
		w.close();
		w = new logxWriter(cfg, "append");
		w.write("app", "lvl", "mod", "meth", logxType.MESSAGE, "two");
		w.close();
		new logxWriter(cfg, "plain").close();
		// The fresh start moved the old content to app(yyyyMMdd-HHmmss).log and began app.log with
		// the '-' header rule. The append run then kept that content and added to it.
		assertEquals("old\n", read(backupOf("app\\(\\d{8}-\\d{6}\\)\\.log")));
		assertTrue(read("app.log").matches("(?s)-.* one .* two .*"));
		// A file with no extension is backed up as name-yyyyMMdd-HHmmss, even when it is empty.
		backupOf("plain-\\d{8}-\\d{6}");
		// The five files are the config file, app.log, its backup, plain and plain's backup. The
		// append run made no backup.
		assertEquals(5, tmp.getRoot().list().length);
	}

	@Test
	public void sizeDivisionBacksUpTheFullFileAndBeginsANewOne() throws Exception
	{
		String name = new File(tmp.getRoot(), "app.log").getPath();
		logxWriter w = new logxWriter(config(tmp.getRoot(), item("file_log=true", "file_name="+name,
			"file_division=true", "file_division_type=size_1k")), "t");
		// size_1k means 1024 bytes, and the test expects the second write to find the file past
		// that limit.
		w.write("app", "lvl", "mod", "meth", logxType.MESSAGE, "first");
		w.write("app", "lvl", "mod", "meth", logxType.MESSAGE, "second");
		w.close();
		String full = read(backupOf("app\\(\\d{8}-\\d{6}\\)\\.log"));
		assertTrue(full.contains(" first ") && !full.contains(" second "));
		String now = read("app.log");
		// The new file starts directly with an entry timestamp, not with a header rule.
		assertTrue(now.startsWith("20") && now.contains(" second "));
	}
}
