package com.apptimize;

/**
 * The SDK's log: one line a message, with its level and, where the position object names them,
 * the class and method that logged it.
 */
public class ABTLogger {
	public static void v(String message, Object position) {
		log("VERBOSE", message, position);
	}

	public static void i(String message, Object position) {
		log("INFO", message, position);
	}

	public static void w(String message, Object position) {
		log("WARNING", message, position);
	}

	public static void e(String message, Object position) {
		log("ERROR", message, position);
	}

	private static void log(String level, String message, Object position) {
		String where = "";
		if (position != null) {
			where = haxe.lang.Runtime.getField(position, "className", false) + "." + haxe.lang.Runtime.getField(position, "methodName", false) + ": ";
		}
		System.out.println(level + " " + where + message);
	}
}
