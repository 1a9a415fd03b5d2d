/*
 * Logging facade whose level methods all have empty bodies, so calls compile and run but print
 * nothing. The level flags are chained so that each one also switches on the next, and they are
 * all false because DEBUG is false. Two helpers format float and byte arrays as text for log
 * messages.
 */
package com.elnovex.util;

public final class Log {
	public static final boolean DEBUG = false;
	
	/**
	 * VERBOSE needs DEBUG; each later flag is true if the one above it is, down to ERROR_LOG.
	 */
	static final boolean VERBOSE = false && DEBUG;
	
    static final boolean DEBUG_LOG = false || VERBOSE;
    
    static final boolean INFO_LOG = false || DEBUG_LOG;
    
    static final boolean WARN_LOG = false || INFO_LOG;
    
    static final boolean ERROR_LOG = false || WARN_LOG;
    
    /**
     * Forwards only when verbose is true, and the method it forwards to does nothing.
     */
    public static void v(boolean verbose, String tag, String msg) {
        if (verbose) {
            v(tag, msg);
        }
    }
    
    public static void v(String tag, String msg) {
    }
    
    public static void v(String tag, String msg, Throwable tr) {
    }
    
    public static void d(String tag, String msg) {
    }
    
    public static void d(String tag, String msg, Throwable tr) {
    }
    public static void i(String tag, String msg) {
    }
    
    public static void i(String tag, String msg, Throwable tr) {
    }
    
    public static void w(String tag, String msg) {
    }
    
    public static void w(String tag, String msg, Throwable tr) {
    }
    
    public static void e(String tag, String msg) {
    }    
    
    public static void e(String tag, String msg, Throwable tr) {
    }
    
    /**
     * Every element, the last included, is followed by ", ", so {1, 2} gives "[1.000, 2.000, ]";
     * the decimal separator follows the default locale.
     */
    public static String toString(float[] value) {
    	if (value == null) {
    		return "null";
    	}
		String text = "[";
		for (int i = 0; i < value.length; i++) {
			text += String.format("%.3f, ", value[i]);
		}
		text += "]";			
		
		return text;
    }

    /**
     * Same layout as the float version, with whole numbers, so {1, 2} gives "[1, 2, ]".
     */
    public static String toString(byte[] value) {
        if (value == null) {
            return "null";
        }
        String text = "[";
        for (int i = 0; i < value.length; i++) {
            text += String.format("%d, ", value[i]);
        }
        text += "]";            
        
        return text;
    }
}
