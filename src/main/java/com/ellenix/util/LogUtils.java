/*
 * Thin wrappers over android.util.Log that pass the message through String.valueOf, so a null
 * message is logged as the text "null" instead of being passed on as null.
 */
package com.ellenix.util;

import android.util.Log;

/**
 * Logging with a tag.
 */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * The message may be null (an exception without a message).
     */
    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
