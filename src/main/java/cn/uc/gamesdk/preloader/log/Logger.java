/*
 * Singleton log writer: init stores the package name, and getInstance returns null until init has
 * run. i and e forward to info and error.
 */
package cn.uc.gamesdk.preloader.log;

import android.content.Context;
import android.util.Log;

/**
 * Writes the preloader's log through android.util.Log. The int passed with an error is its level of
 * severity; report codes mark the steps of an update.
 */
public class Logger {
	private static Logger instance = null;
	private final String packageName;

	private Logger(String packageName) {
		this.packageName = packageName;
	}

	public static void init(Context context) {
		instance = new Logger(context.getPackageName());
	}

	public static Logger getInstance() {
		return instance;
	}

	public void i(String tag, String method, String msg) {
		info(tag, method, msg);
	}

	public void debug(String tag, String method, String msg) {
		Log.d(tag, method + ": " + msg);
	}

	public void info(String tag, String method, String msg) {
		Log.i(tag, method + ": " + msg);
	}

	public void e(String tag, String method, String msg, Throwable t, int level) {
		error(tag, method, msg, t, level);
	}

	public void error(String tag, String method, String msg, Throwable t, int level) {
		// The severity level is appended to the message, as in "method: msg (level 2)".
		Log.e(tag, method + ": " + msg + " (level " + level + ")", t);
	}

	public void report(int code) {
		// Report codes go under the tag report, prefixed by the package name.
		Log.i("report", packageName + ": " + code);
	}
}
