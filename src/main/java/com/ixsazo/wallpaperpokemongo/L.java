/*
 * Static wrappers over android.util.Log that always pass the tag "wallpaper", for error and
 * verbose messages.
 */
package com.ixsazo.wallpaperpokemongo;

import android.util.Log;

/**
 * Logs under one tag.
 */
public class L {
	private static final String TAG = "wallpaper";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void v(String msg) {
		Log.v(TAG, msg);
	}
}
