/*
 * Logging entry points whose bodies do nothing: each call discards its arguments, and those
 * returning int return 0, so log calls produce no output.
 */
package com.pelrotia.app.grade5.math.util;

public class Logger {
	public static boolean debugEnabled = false;

	@SuppressWarnings("rawtypes")
	public static int logVerbose(Object tag, Object msg){
		return 0;
	}

	@SuppressWarnings("rawtypes")
	public static void logTrace(Object tag, Object msg, Object caller_cell){
	}
	
	public static int logException(Object tag, Object msg, Object t){
		return 0;
	}

	@SuppressWarnings("rawtypes")
	public static int logInfo(Object tag, Object msg){
		return 0;
	}

	@SuppressWarnings("rawtypes")
	public static int logWarning(Object tag, Object msg){
		return 0;
	}

	@SuppressWarnings("rawtypes")
	public static int logNotice(Object tag, Object msg){
		return 0;
	}

	@SuppressWarnings("rawtypes")
	public static int logDebug(Object tag, Object msg){
		return 0;
	}
}
