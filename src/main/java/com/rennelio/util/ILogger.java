/*
 * Static wrappers over android.util.Log under one tag. Each level logs only when DEBUG is true and
 * curLevel is above that level's Log constant. buildMessage adds the caller and the level name,
 * and WriteLogThread hands a message to ActionLog to be written to file.
 */
package com.rennelio.util;

/**
 * Logger that prefixes each message with the calling class and method.
 */
public class ILogger {

	protected static final String TAG = "tag-iuk";
	protected static final boolean DEBUG = true;
	/**
	 * A level logs when this is strictly greater than its constant. At ASSERT every level logs;
	 * set to Log.INFO, v and d would still log but i, w and e would not.
	 */
	private static int curLevel = android.util.Log.ASSERT;

	private ILogger() {
		// do nothing;
	} 

	public static void v(String message) {
		if (DEBUG && curLevel > android.util.Log.VERBOSE) {
			android.util.Log.v(TAG, buildMessage(message, "verbose"));
		}
	}

	public static void v(String message, Throwable t) {
		if (DEBUG && curLevel > android.util.Log.VERBOSE) {
			android.util.Log.v(TAG, buildMessage(message, "verbose"), t);
		}
	}

	public static void d(String message) {
		if (DEBUG && curLevel > android.util.Log.DEBUG) {
			android.util.Log.d(TAG, buildMessage(message, "debug"));
		}
	}

	public static void d(String message, Throwable t) {
		if (DEBUG && curLevel > android.util.Log.DEBUG) {
			android.util.Log.d(TAG, buildMessage(message, "debug"), t);
		}
	}

	public static void i(String message) {
		if (DEBUG && curLevel > android.util.Log.INFO) {
			android.util.Log.i(TAG, buildMessage(message, "info"));
		}
	}

	public static void i(String message, Throwable t) {
		if (DEBUG && curLevel > android.util.Log.INFO) {
			android.util.Log.i(TAG, buildMessage(message, "info"), t);
		}
	}

	public static void e(String message) {
		if (DEBUG && curLevel > android.util.Log.ERROR) {
			android.util.Log.e(TAG, buildMessage(message, "error"));
		}
	}

	public static void e(String message, Throwable t) {
		if (DEBUG && curLevel > android.util.Log.ERROR) {
			android.util.Log.e(TAG, buildMessage(message, "error"), t);
		}
	}

	public static void w(String message) {
		if (DEBUG && curLevel > android.util.Log.WARN) {
			android.util.Log.w(TAG, buildMessage(message, "warn"));
		}
	}

	public static void w(String message, Throwable t) {
		if (DEBUG && curLevel > android.util.Log.WARN) {
			android.util.Log.w(TAG, buildMessage(message, "warn"), t);
		}
	}

	/**
	 * Frame 0 is buildMessage, frame 1 the level wrapper and frame 2 its caller, so d called from
	 * Foo.bar gives Foo's full class name, then .bar(): debug->message. Called from anywhere else,
	 * it names the wrong frame.
	 */
	protected static String buildMessage(String message, String level) {
		StackTraceElement caller = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		String ret = caller.getClassName() + "." + caller.getMethodName()
				+ "(): ";
		level = level + "->";
		ret += level + message;
		return ret;
	}
	
	protected static final boolean isSaveDebugInfo = false;
	protected static final boolean isSaveErrorInfo = false;
	protected static final boolean isSaveInfoInfo = false;
	/**
	 * A Runnable despite its name; run it on a Thread to keep the file write off the caller's
	 * thread.
	 */
	static class WriteLogThread implements Runnable {
		String msg;
		WriteLogThread(String msg) {
			this.msg = msg;
		}
		@Override
		public void run() {
			ActionLog.getSingleton().recordStringLog(msg);
		}
		
	}
}
