/*
 * Six type-name strings, each equal to the matching message-type attribute name that logxParm
 * reads from its config file.
 */
package com.sx.support.logx;

public interface logxType
{
	public final static String MESSAGE			= "message";
	public final static String INFORMATION		= "information";
	public final static String WARNING			= "warning";
	public final static String ERROR			= "error";
	public final static String FATAL			= "fatal";
	public final static String EXCEPTION		= "exception";
}
