/*
 * Wraps android.util.Log in four static levels. Warnings and errors are always written. Every
 * message first goes through String.valueOf, so a null message is logged as the text "null"
 * instead of being passed on as null.
 */
package jp.co.evvatec.hokutonobooth.util;

import android.util.Log;

import jp.co.evvatec.hokutonobooth.Globals;

/**
 * Log output. Debug and info lines are written only while Globals.IS_DEBUG is set.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (Globals.IS_DEBUG) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (Globals.IS_DEBUG) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
