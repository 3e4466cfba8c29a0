/*
 * Holds the switches for one named logging profile: output targets (console, file, server), file
 * options, and which message types are logged. loadConfigParm reads them from the ITEM elements of
 * an XML file, copying every attribute of the item whose name matches and turning
 * file_division_type into a division mode plus a byte or second limit. After loading, enable and
 * disable take OR-ed ID_ bit masks, the single-flag methods switch one flag each, and the
 * getParmValue_ accessors read the current state. Until loadConfigParm runs, the object reports
 * null strings, false flags and zero limits.
 */
package com.sx.support.logx;

import java.io.File;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class logxParm {
	/**
	 * A relative name, so java.io.File resolves it against the process working directory, not the
	 * classpath.
	 */
	public static final String DEFAULT_FILE = "logxcfg.xml";
	
	// enable parameter's value
	public static final int ID_ALL					= 0xffffffff;
	/**
	 * Each mask has a single bit, so masks can be OR-ed together and passed to enable or disable.
	 * ID_ALL has all 32 bits set and so selects every flag.
	 */
	public static final int ID_console_log			= 0x01;
	public static final int ID_file_log				= 0x02;
	public static final int ID_file_append			= 0x04;	
	public static final int ID_file_division		= 0x08;
	public static final int ID_server_log			= 0x10;
	public static final int ID_message				= 0x20;
	public static final int ID_information			= 0x40;
	public static final int ID_warning				= 0x80;	
	public static final int ID_error				= 0x100;
	public static final int ID_error_stack			= 0x200;
	public static final int ID_fatal				= 0x400;
	public static final int ID_fatal_stack			= 0x800;	
	public static final int ID_exception			= 0x1000;
	public static final int ID_exception_stack		= 0x2000;

	// file division type
	public static final int FDT_SIZE				= 1;
	/**
	 * loadConfigParm stores one of these in fdt; fdt stays 0, matching neither, until a profile is
	 * loaded.
	 */
	public static final int FDT_TIME				= 2;		

	// tags supported
	private final static String TAG_ITEM	= "ITEM";
	
	// attributes supported
    private final static String ATT_name			= "name";  
    private final static String ATT_console_log		= "console_log";   
    private final static String ATT_file_log		= "file_log";
    private final static String ATT_file_append		= "file_append";    
    private final static String ATT_file_division	= "file_division";
    private final static String ATT_file_division_type	= "file_division_type";
    private final static String ATT_file_name		= "file_name";
	private final static String ATT_server_log		= "server_log";
    private final static String ATT_server_ip		= "server_ip";
    private final static String ATT_server_port		= "server_port";    
	private final static String ATT_message			= "message"; 
	private final static String ATT_information		= "information";  
	private final static String ATT_warning			= "warning";
	private final static String ATT_error			= "error";
	private final static String ATT_error_stack		= "error_stack";
	private final static String ATT_fatal			= "fatal";
	private final static String ATT_fatal_stack		= "fatal_stack";
	private final static String ATT_exception		= "exception";
	private final static String ATT_exception_stack	= "exception_stack";
	
	/**
	 * Order matters here: loadConfigParm fills att[j] from this array and then reads att by fixed
	 * index (att[5] is file_division_type, att[6] is file_name, and so on). Inserting or moving an
	 * entry means renumbering those reads. The array's length, 19, is also the exact attribute
	 * count each checked ITEM must have.
	 */
	private final static String[] attributes = {
		ATT_name
		, ATT_console_log
		, ATT_file_log
		, ATT_file_append
		, ATT_file_division
		, ATT_file_division_type
		, ATT_file_name
		, ATT_server_log
		, ATT_server_ip
		, ATT_server_port
		, ATT_message
		, ATT_information
		, ATT_warning
		, ATT_error
		, ATT_error_stack
		, ATT_fatal
		, ATT_fatal_stack
		, ATT_exception
		, ATT_exception_stack};
	
	private String name;
	private boolean console_log;
	private boolean file_log;
	private boolean file_append;
	private boolean file_division;
	private String file_division_type;
	private String file_name;
	private boolean server_log;
	private String server_ip;
	private String server_port;
	private boolean message;
	private boolean information;
	private boolean warning;
	private boolean error;
	private boolean error_stack;
	private boolean fatal;
	private boolean fatal_stack;
	private boolean exception;
	private boolean exception_stack;
	/**
	 * Set from file_division_type. Only the limit that matches fdt (fdt_bytesize or fdt_seconds)
	 * is written; the other keeps its earlier value, which is zero on a fresh object.
	 */
	private int fdt;		
	private long fdt_bytesize;	
	private long fdt_seconds;	
	
	public static String getDefaultConfigFile()
	{
		return DEFAULT_FILE;
	}
	
	public logxParm()
	{
	}
	
	/**
	 * Scans the root's ITEM children in document order and loads the first one whose name
	 * attribute equals name exactly, with case counting. If no item matches, no field changes and
	 * no exception is thrown. Fields copied before a file_division_type error stay changed when
	 * the JDOMException is thrown.
	 */
	public void loadConfigParm(String fname, String name) throws JDOMException
	{
		SAXBuilder saxb=new SAXBuilder();
		// do not resolve external entities from the config file
		saxb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Reused for each item; every slot is overwritten before it is read, so no value carries
		// over from one item to the next.
		Attribute[] att = new Attribute[attributes.length];

		Document doc=saxb.build(new File(fname));
		Element root=doc.getRootElement();
		// Only direct children named ITEM are seen; if there are none, the loop does not run and
		// the object is left as it was.
		List list=root.getChildren(TAG_ITEM);
			
		for(int i=0; i<list.size(); i++)
		{
			Element e = (Element)list.get(i);
			// This check runs before the name comparison, so every item up to and including the
			// match must carry exactly 19 attributes. An extra attribute fails here just as a
			// missing one does.
			if(e.getAttributes().size() != attributes.length)
				throw new JDOMException("attributes in file: '"
				+fname+"' is not the specific count: "+attributes.length);
	        
			for(int j=0; j<attributes.length; j++) {
	        	att[j] = e.getAttribute(attributes[j]);
				if(att[j] == null)
					throw new JDOMException("attributes: "+attributes[j]+" not found in file: '"+fname+"'");
			}
		
			// Items after the first match are never validated, because of the break below.
			if( e.getAttribute(ATT_name).getValue().equals(name) )
			{
				this.name = att[0].getValue();
				// The Boolean(String) constructor gives true only for "true" in any letter case;
				// "yes", "1" or an empty value all read as false, without error.
				console_log = new Boolean(att[1].getValue()).booleanValue();
				file_log = new Boolean(att[2].getValue()).booleanValue();
				file_append = new Boolean(att[3].getValue()).booleanValue();
				file_division = new Boolean(att[4].getValue()).booleanValue();
				file_division_type = att[5].getValue();
				file_name = att[6].getValue();
				server_log = new Boolean(att[7].getValue()).booleanValue();
				server_ip = att[8].getValue();
				server_port = att[9].getValue();
				message = new Boolean(att[10].getValue()).booleanValue();
				information = new Boolean(att[11].getValue()).booleanValue();
				warning = new Boolean(att[12].getValue()).booleanValue();
				error = new Boolean(att[13].getValue()).booleanValue();
				error_stack = new Boolean(att[14].getValue()).booleanValue();
				fatal = new Boolean(att[15].getValue()).booleanValue();
				fatal_stack = new Boolean(att[16].getValue()).booleanValue();
				exception = new Boolean(att[17].getValue()).booleanValue();
				exception_stack = new Boolean(att[18].getValue()).booleanValue();
				
				// The expected form is a four-letter kind, one skipped character at index 4, a
				// number, then a one-letter unit. For example, "time:2h" gives value "2" and unit
				// "h", so fdt_seconds = 3600*2 = 7200. A value shorter than four characters makes
				// substring throw StringIndexOutOfBoundsException. A non-numeric middle makes
				// parseLong throw NumberFormatException.
				if(file_division_type.substring(0,4).equalsIgnoreCase("time")) {
					fdt = FDT_TIME;
					String value = 
						file_division_type.substring(5,file_division_type.length()-1);
					String unit = 
						file_division_type.substring(file_division_type.length()-1,
						file_division_type.length());
					if(unit.equalsIgnoreCase("m"))
						fdt_seconds = 60*Long.parseLong(value);
					else if(unit.equalsIgnoreCase("h"))
						fdt_seconds = 3600*Long.parseLong(value);
					else if(unit.equalsIgnoreCase("d"))
						fdt_seconds = 86400*Long.parseLong(value);
					else
						throw new JDOMException("value of attribute file_division_type: "
						+file_division_type+" is not supported");
				} 
				else if(file_division_type.substring(0,4).equalsIgnoreCase("size")) {
					// Units are binary: "size:10m" gives 10*1024*1024 = 10485760 bytes. The int
					// product 1024*1024*1024 = 1073741824 still fits in an int before it is
					// widened by the long from parseLong.
					fdt = FDT_SIZE;	
					String value = 
						file_division_type.substring(5,file_division_type.length()-1);
					String unit = 
						file_division_type.substring(file_division_type.length()-1,
						file_division_type.length());
					if(unit.equalsIgnoreCase("k"))
						fdt_bytesize = 1024*Long.parseLong(value);
					else if(unit.equalsIgnoreCase("m"))
						fdt_bytesize = 1024*1024*Long.parseLong(value);
					else if(unit.equalsIgnoreCase("g"))
						fdt_bytesize = 1024*1024*1024*Long.parseLong(value);
					else
						throw new JDOMException("value of attribute file_division_type: "
						+file_division_type+" is not supported");
				} 
				else 
					throw new JDOMException("value of attribute file_division_type: "
					+file_division_type+" is not supported");
				
				// Stops at the first matching item, so a later item with the same name is ignored.
				break;
			}
		}	
	}
	
	/**
	 * Same as the two-argument form, reading DEFAULT_FILE.
	 */
	public void loadConfigParm(String name) throws JDOMException
	{
		loadConfigParm(DEFAULT_FILE, name);
	}
	
	/**
	 * Sets to true each flag whose bit is present in item and leaves the rest unchanged. For
	 * example, enable(ID_error | ID_error_stack), which is 0x300, turns on only error and
	 * error_stack. The division type, file name and server address are never touched.
	 */
	public void enable(int item)
	{
		console_log		= ((item&ID_console_log) 		== ID_console_log)?true:console_log;
		file_log		= ((item&ID_file_log) 			== ID_file_log)?true:file_log;
		file_append		= ((item&ID_file_append) 		== ID_file_append)?true:file_append;
		file_division	= ((item&ID_file_division) 		== ID_file_division)?true:file_division;
		server_log		= ((item&ID_server_log) 		== ID_server_log)?true:server_log;
		message			= ((item&ID_message) 			== ID_message)?true:message;
		information		= ((item&ID_information) 		== ID_information)?true:information;		
		warning			= ((item&ID_warning) 			== ID_warning)?true:warning;
		error			= ((item&ID_error) 				== ID_error)?true:error;
		error_stack		= ((item&ID_error_stack) 		== ID_error_stack)?true:error_stack;
		fatal			= ((item&ID_fatal) 				== ID_fatal)?true:fatal;
		fatal_stack		= ((item&ID_fatal_stack) 		== ID_fatal_stack)?true:fatal_stack;
		exception		= ((item&ID_exception) 			== ID_exception)?true:exception;
		exception_stack	= ((item&ID_exception_stack)	== ID_exception_stack)?true:exception_stack;
	}
	
	/**
	 * Mirror of enable: each flag whose bit is in item becomes false and the others keep their
	 * value, so disable(ID_ALL) clears all fourteen flags.
	 */
	public void disable(int item)
	{
		console_log		= ((item&ID_console_log) 		== ID_console_log)?false:console_log;
		file_log		= ((item&ID_file_log) 			== ID_file_log)?false:file_log;
		file_append		= ((item&ID_file_append) 		== ID_file_append)?false:file_append;
		file_division	= ((item&ID_file_division) 		== ID_file_division)?false:file_division;
		server_log		= ((item&ID_server_log) 		== ID_server_log)?false:server_log;
		message			= ((item&ID_message) 			== ID_message)?false:message;
		information		= ((item&ID_information) 		== ID_information)?false:information;		
		warning			= ((item&ID_warning) 			== ID_warning)?false:warning;
		error			= ((item&ID_error) 				== ID_error)?false:error;
		error_stack		= ((item&ID_error_stack) 		== ID_error_stack)?false:error_stack;
		fatal			= ((item&ID_fatal) 				== ID_fatal)?false:fatal;
		fatal_stack		= ((item&ID_fatal_stack) 		== ID_fatal_stack)?false:fatal_stack;
		exception		= ((item&ID_exception) 			== ID_exception)?false:exception;
		exception_stack	= ((item&ID_exception_stack)	== ID_exception_stack)?false:exception_stack;	
	}
	
	/**
	 * Covers only the three output targets; file_append and file_division keep their values.
	 */
	public void enableAllTarget()
	{
		console_log = true;
		file_log = true;
		server_log = true;
	}
	
	public void disableAllTarget()
	{
		console_log = false;
		file_log = false;
		server_log = false;	
	}
	
	public void enableConsole()
	{
		console_log = true;	
	}
	
	public void enableFile()
	{
		file_log = true;
	}
	
	public void enableServer()
	{
		server_log = true;
	}
	
	public void disableConsole()
	{
		console_log = false;	
	}
	
	public void disableFile()
	{
		file_log = false;
	}
	
	public void disableServer()
	{
		server_log = false;
	}
	
	/**
	 * Turns on all nine message-type flags, stack variants included, and leaves the targets
	 * unchanged.
	 */
	public void enableAllType()
	{
		message = true;
		information = true;
		warning = true;
		error = true;
		error_stack = true;
		fatal = true;
		fatal_stack = true;
		exception = true;
		exception_stack = true;
	}
	
	public void disableAllType()
	{
		message = false;
		information = false;
		warning = false;
		error = false;
		error_stack = false;
		fatal = false;
		fatal_stack = false;
		exception = false;
		exception_stack = false;	
	}
	
	public void enableMessage()
	{
		message = true;
	}
	
	public void enableInformation()
	{
		information = true;
	}

	public void enableWarning()
	{
		warning = true;
	}
	
	public void enableError()
	{
		error = true;
	}
	
	public void enableErrorStack()
	{
		error_stack = true;
	}
	
	public void enableFatal()
	{
		fatal = true;
	}
	
	public void enableFatalStack()
	{
		fatal_stack = true;
	}
	
	public void enableException()
	{
		exception = true;
	}
	
	public void enableExceptionStack()
	{
		exception_stack = true;
	}
	
	public void disableMessage()
	{
		message = false;
	}
	
	public void disableInformation()
	{
		information = false;
	}

	public void disableWarning()
	{
		warning = false;
	}
	
	public void disableError()
	{
		error = false;
	}
	
	public void disableErrorStack()
	{
		error_stack = false;
	}
	
	public void disableFatal()
	{
		fatal = false;
	}
	
	public void disableFatalStack()
	{
		fatal_stack = false;
	}
	
	public void disableException()
	{
		exception = false;
	}
	
	public void disableExceptionStack()
	{
		exception_stack = false;
	}
	
	/**
	 * Plain reads of the current state, reflecting the last load plus any later enable or disable
	 * calls; the strings stay null until a matching item is loaded.
	 */
	public String   getParmValue_Name() {return name;}
	public boolean  getParmValue_ConsoleLog() {return console_log;}
	public boolean  getParmValue_FileLog() {return file_log;}
	public boolean  getParmValue_FileAppend() {return file_append;}
	public boolean  getParmValue_FileDivision() {return file_division;}
	public String   getParmValue_FileDivisionType() {return file_division_type;}
	public String   getParmValue_FileName() {return file_name;}
	public boolean  getParmValue_ServerLog() {return server_log;}
	public String   getParmValue_ServerIp() {return server_ip;}
	public String   getParmValue_ServerPort() {return server_port;}
	public boolean  getParmValue_Message() {return message;}
	public boolean  getParmValue_Information() {return information;}
	public boolean  getParmValue_Warning() {return warning;}
	public boolean  getParmValue_Error() {return error;}
	public boolean  getParmValue_ErrorStack() {return error_stack;}
	public boolean  getParmValue_Fatal() {return fatal;}
	public boolean  getParmValue_FatalStack() {return fatal_stack;}
	public boolean  getParmValue_Exception() {return exception;}
	public boolean  getParmValue_ExceptionStack() {return exception_stack;}
	/**
	 * fdt_bytesize is meaningful only when fdt is FDT_SIZE, and fdt_seconds only when it is
	 * FDT_TIME.
	 */
	public int		getParmValue_FDT() {return fdt;}
	public long		getParmValue_FDT_ByteSize() {return fdt_bytesize;}
	public long		getParmValue_FDT_Seconds() {return fdt_seconds;}
}
