/*
 * Checks that a writer with server_log on connects in its constructor and fails when nothing is
 * listening. It then checks that a started logxServer prints to System.out each entry such a
 * writer sends.
 */
package com.sx.support.logx;

import static com.sx.support.logx.logxParmTest.config;
import static com.sx.support.logx.logxParmTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class logxServerTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void serverPrintsWhatAServerLogWriterSends() throws Exception
	{
		String cfg = config(tmp.getRoot(), item("server_log=true"));
		try {
			new logxWriter(cfg, "t");
			fail("constructed with no server listening");
		}
		catch(Exception e) {
			assertTrue(e.getMessage().contains("Connection refused"));
		}
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The server prints to System.out, so its output is captured in an autoflushing buffer,
		// and the finally block restores the real stream.
		System.setOut(new PrintStream(buf, true));
		try {
			assertEquals(0, new logxServer().start());
			// A second instance returns -1 while the first is already running.
			assertEquals(-1, new logxServer().start());
			logxWriter w = new logxWriter(cfg, "t");
			for(int i=0; i<3; i++)
				w.write("app", "lvl", "mod", "meth", logxType.INFORMATION, "entry-"+i);
			w.close();
			// The server prints asynchronously, so the loop polls up to 100 times at 100 ms, about
			// 10 s, until the last entry appears.
			for(int i=0; i<100 && !buf.toString().contains("entry-2"); i++)
				Thread.sleep(100);
		}
		finally {
			System.setOut(out);
		}
		String got = buf.toString();
		assertTrue(got, got.contains(" entry-0 ") && got.contains(" entry-1 ") && got.contains(" entry-2 "));
	}
}
