package alroLia.common.utils;

/** <b>Trace log functions</b><br>
 * Log functions for testing and debugging.
 * Output is controlled by {@code _debugLevel}: level 1 and above
 * writes to the system console, level 2 and above also appends
 * to the string buffer {@code _sb}.
 */
public class TRACE {


public static final boolean TRACE = true;

public static final boolean TRACE_ERROR_ON_SYSTEM_CONSOLE_IMMIDIATLLY =  true;
public static final boolean TRACE_SCRIPT_EXECUTION =  true;

public static final boolean DEBUG_STREAMING = false;
public static final boolean TEST_LOAD_AFTER_SAVE = false;
 
public static final boolean SERVER_TRACE = true;

/*
 * used to trace information for debugging
 */
public static StringBuffer _sb = new StringBuffer();
public static StringBuffer _sb2 = new StringBuffer();

public static boolean TRACE_GEN_CLIENT = true;
public static boolean TRACE_CONTENT_MANGER = false;
public static boolean TRACE_CLIENT_QUERY = true;
public static int _debugLevel = 0;


/**
 * Prints whatever _debugLevel is set to.
 */
public static void print(String s)
{
	System.out.println(s);
}

/** trace information to console only
 */ 
public static void _trace(String s)
{
	if (_debugLevel >= 1) {
		System.out.println(s);
	}
}


public static void info(String s)
{
	if (_debugLevel >= 1) {
		// Goes through trace, so at level 2 the prefixed message is also appended to _sb.
		trace("[INFO] " + s);
	}
}


public static void error(String s)
{
	if (_debugLevel >= 1) {
		trace("[ERROR] " + s);
	}
}

/**
 * Same as trace but without a line break, on the console and in _sb.
 */
public static void trace0(String s)
{
	if (_debugLevel >= 1) {
		System.out.print(s);
	}
	// Level 2 and above also keeps a copy in _sb, so the buffer grows for as long as tracing runs.
	if (_debugLevel >= 2) {
		_sb.append(s);
	}
}


/** trace information
 * using String s
 */ 
public static void trace(String s)
{
	if (_debugLevel >= 1) {
		System.out.println(s);
	}
	if (_debugLevel >= 2) {
		_sb.append(s + "\n");
	}
}

}
