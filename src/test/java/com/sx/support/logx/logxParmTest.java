/*
 * Tests for logxParm. item() builds one ITEM element with every attribute set to a default, and
 * config() writes items into the file named by logxParm.DEFAULT_FILE, which loadConfigParm then
 * searches by item name. The tests cover division-unit parsing, rejection of malformed items with
 * JDOMException, a load that finds no matching name, and the bit-flag enable and disable calls.
 * Each config() call overwrites the same file in the temporary folder, so each load sees only the
 * items from the latest call.
 */
package com.sx.support.logx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.jdom.JDOMException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class logxParmTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Test helper: one ITEM named "t" with all 19 attributes; each "key=value" replaces a default.
	 */
	static String item(String... set)
	{
		// The defaults keep every target off, every message type on and every stack off, so a test
		// only names what it changes.
		String s = "<ITEM name=\"t\" console_log=\"false\" file_log=\"false\" file_append=\"false\""
			+ " file_division=\"false\" file_division_type=\"size_1k\" file_name=\"t.log\""
			+ " server_log=\"false\" server_ip=\"127.0.0.1\" server_port=\"6698\" message=\"true\""
			+ " information=\"true\" warning=\"true\" error=\"true\" error_stack=\"false\" fatal=\"true\""
			+ " fatal_stack=\"false\" exception=\"true\" exception_stack=\"false\"/>";
		for(int i=0; i<set.length; i++) {
			String key = set[i].substring(0, set[i].indexOf('='));
			// The leading space and the trailing =" anchor the whole attribute name, so "name=x"
			// cannot hit file_name and "error=x" cannot hit error_stack. The key is used as a
			// regex and the value as a replacement string, so a '$' or '\' in a value takes its
			// regex meaning. A key that is not present leaves the string unchanged.
			s = s.replaceFirst(" "+key+"=\"[^\"]*\"", " "+key+"=\""+set[i].substring(key.length()+1)+"\"");
		}
		return s;
	}

	/**
	 * Test helper: writes the items into dir/logxcfg.xml and returns its path.
	 */
	static String config(File dir, String... items) throws Exception
	{
		File f = new File(dir, logxParm.DEFAULT_FILE);
		// Items are joined by newlines inside a LOGX root, the bytes use the platform default
		// charset, and an existing file of the same name is replaced.
		Files.write(f.toPath(), ("<LOGX>"+String.join("\n", items)+"</LOGX>").getBytes());
		return f.getPath();
	}

	@Test
	public void loadsTheMatchingItemAndParsesEachDivisionUnit() throws Exception
	{
		String[] types = {"time_2m", "time_3h", "time_1d", "size_2k", "size_3m", "size_2g"};
		// Time units give seconds: 2m=2*60=120, 3h=3*3600=10800, 1d=86400. Size units use powers
		// of 1024, so 3m=3*1024*1024=3145728 and 2g=2147483648, which is past int range and needs
		// a long.
		long[] values = {120, 10800, 86400, 2048, 3145728, 2147483648L};
		String[] items = new String[types.length];
		for(int i=0; i<types.length; i++)
			items[i] = item("name="+types[i], "file_division_type="+types[i], "file_name="+types[i]+".log");
		String file = config(tmp.getRoot(), items);
		for(int i=0; i<types.length; i++) {
			logxParm p = new logxParm();
			p.loadConfigParm(file, types[i]);
			assertEquals(types[i]+".log", p.getParmValue_FileName());
			// The first three types are time units and the rest are size units.
			if(i < 3) {
				assertEquals(logxParm.FDT_TIME, p.getParmValue_FDT());
				assertEquals(values[i], p.getParmValue_FDT_Seconds());
			}
			else {
				assertEquals(logxParm.FDT_SIZE, p.getParmValue_FDT());
				assertEquals(values[i], p.getParmValue_FDT_ByteSize());
			}
		}
	}

	@Test
	public void refusesABadItem() throws Exception
	{
		// Each case must throw JDOMException: an extra attribute on a non-matching item placed
		// before a good one, a misspelled attribute, an unknown division kind, and the units s and
		// t.
		String[] bad = {
			item("name=other").replace("/>", " extra=\"1\"/>") + item(),
			item().replace(" fatal=", " fatel="),
			item("file_division_type=rate_1m"),
			item("file_division_type=time_5s"),
			item("file_division_type=size_5t")};
		for(int i=0; i<bad.length; i++) {
			try {
				new logxParm().loadConfigParm(config(tmp.getRoot(), bad[i]), "t");
				fail("loaded: "+bad[i]);
			}
			catch(JDOMException e) {
			}
		}
	}

	@Test
	public void noMatchingNameChangesNothing() throws Exception
	{
		logxParm p = new logxParm();
		// console_log=TRUE in upper case is read as true, and time_1h gives 3600 seconds.
		p.loadConfigParm(config(tmp.getRoot(), item("console_log=TRUE", "file_division_type=time_1h")), "t");
		// The name "none" is absent from this file, so every value from the first load must stay
		// in place.
		p.loadConfigParm(config(tmp.getRoot(), item("name=u", "file_name=u.log", "file_division_type=size_1k")), "none");
		assertEquals("t.log", p.getParmValue_FileName());
		assertTrue(p.getParmValue_ConsoleLog());
		assertEquals(logxParm.FDT_TIME, p.getParmValue_FDT());
		assertEquals(3600, p.getParmValue_FDT_Seconds());
	}

	@Test
	public void enableAndDisableChangeOnlyTheFlagsGiven()
	{
		logxParm p = new logxParm();
		// The IDs are bit flags combined with |, and only the named flags turn on.
		p.enable(logxParm.ID_file_log | logxParm.ID_warning | logxParm.ID_exception_stack);
		assertTrue(p.getParmValue_FileLog() && p.getParmValue_Warning() && p.getParmValue_ExceptionStack());
		assertFalse(p.getParmValue_ConsoleLog() || p.getParmValue_Error() || p.getParmValue_Exception());
		p.enable(logxParm.ID_ALL);
		p.disable(logxParm.ID_server_log | logxParm.ID_fatal);
		assertFalse(p.getParmValue_ServerLog() || p.getParmValue_Fatal());
		assertTrue(p.getParmValue_FileAppend() && p.getParmValue_Information() && p.getParmValue_FatalStack());
		// file_division, switched on by ID_ALL, is still on after these three calls, while the
		// message types stay off because only the targets are re-enabled.
		p.disableAllTarget();
		p.disableAllType();
		p.enableAllTarget();
		assertTrue(p.getParmValue_ConsoleLog() && p.getParmValue_FileLog() && p.getParmValue_ServerLog());
		assertFalse(p.getParmValue_Message() || p.getParmValue_ErrorStack());
		assertTrue(p.getParmValue_FileDivision());
	}
}
