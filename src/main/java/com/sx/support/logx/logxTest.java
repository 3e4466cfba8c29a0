/*
 * Loads the "dba" profile from the default config file, then writes the same six-argument record
 * fifty times through a logxWriter named "dba".
 */
package com.sx.support.logx;

public class logxTest
{
	public static void main(String args[]) throws Exception
	{	
		// step 1
		logxParm lp = new logxParm();
		
		// step 2 
		lp.loadConfigParm(logxParm.DEFAULT_FILE, "dba");
					
		// step 3
		logxWriter log = new logxWriter("dba");
	
		for(int i=0; i<50; i++) 
		{
			log.write("test", "a_md", "a_caller", "dbAccess.query", "exception", "sql: constructing stmt object and start to execute...");
		}
	}
}
