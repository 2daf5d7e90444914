package com.belnodex.platform.log;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.belnodex.platform.conf.ConfigTypes;

/**
 * Logging helper for BelnoDex App Platform SDK.
 * <p/>
 * When logging is disabled in the configuration flags, logs will be ignored by both Log and Toast
 * mechanism. Different tags can be used to filter out what to print.
 */
public final class AppLog {

    /**
     * Case-insensitive tag filter. While null every tag passes; once set, only messages whose tag
     * equals it (ignoring case) are printed, plus those logged with a null tag.
     */
    public static String tagFilter = null;

    private static boolean isTagAllowed(String tag) {
        boolean result = false;

        if (tag == null || tagFilter == null || tag.equalsIgnoreCase(tagFilter)) {
            result = true;
        }

        return result;
    }

    /**
     * Size gate shared by all log calls: 10000 bytes or more is dropped. A null array throws
     * NullPointerException here.
     */
    private static boolean isSizeAllowed(byte[] message) {
        return message.length < 10000;
    }

    private static boolean isMessageAllowed(String message) {
        // Measured in encoded bytes, not characters, so a 4000-character text of three-byte
        // characters (12000 bytes) is rejected. A null message throws instead of being skipped.
        return isSizeAllowed(message.getBytes());
    }

    /**
     * Logs an Error type Log generic message
     *
     * @param tag     The TAG identifier of the Log messages. Can be null.
     * @param message The message to display.
     */
    public static void logError(final String tag, final String message) {
        if (!ConfigTypes.Flags.debugEnabled || !isMessageAllowed(message) || !isTagAllowed(tag))
            return;
        Log.e(tag, message);
    }

    /**
     * Logs an Error type Log generic message
     *
     * @param tag     The TAG identifier of the Log messages. Can be null.
     * @param message The message to display.
     */
    public static void logErrorWithThrowable(final String tag, final String message, Throwable e) {
        if (!ConfigTypes.Flags.debugEnabled || !isMessageAllowed(message) || !isTagAllowed(tag))
            return;
        Log.e(tag, message, e);
    }

    /**
     * Log a chunk of bytes
     *
     * @param tag     The TAG identifier of the Log messages. Can be null.
     * @param message The message to display.
     */
    public static void logBytes(final String tag, final byte[] message) {
        // The size check runs on the raw bytes before decoding; logDebug then checks the decoded
        // string again.
        if (!ConfigTypes.Flags.debugEnabled || !isSizeAllowed(message) || !isTagAllowed(tag))
            return;
        logDebug(tag, new String(message));
    }

    /**
     * Method to log a generic message
     *
     * @param tag     The TAG identifier of the Log messages. Can be null.
     * @param message The message to display.
     */
    public static void logDebug(final String tag, final String message) {
        if (!ConfigTypes.Flags.debugEnabled || !isMessageAllowed(message) || !isTagAllowed(tag))
            return;
        // Every debug message prints as three lines: the current thread name, the message, then a
        // closing marker.
        Log.d(tag, "*******" + Thread.currentThread().getName() + "*******");
        Log.d(tag, "************** " + message);
        Log.d(tag, "**************");
    }

    /**
     * Method to log an exception
     *
     * @param tag    The TAG identifier of the Log messages. Can be null.
     * @param thrown The Throwable instance, containing the exception details.
     */
    public static void logException(String tag, Throwable thrown) {
        // A null throwable is ignored; this method has no size limit on its message.
        if (!ConfigTypes.Flags.debugEnabled || !isTagAllowed(tag) || thrown == null)
            return;
        StackTraceElement[] elements = thrown.getStackTrace();
        // Any exception with a frame from the image loader library is dropped entirely, so its
        // failures never reach the log.
        for (StackTraceElement element : elements) {
            String className = element.getClassName();
            if (className.contains("universalimageloader")) {
                return;
            }
        }
        Log.e(tag, "*******" + Thread.currentThread().getName() + "*******");
        // The throwable's message may be null; the stack trace is still passed alongside it.
        Log.e(tag, thrown.getMessage(), thrown);
        Log.e(tag, "**************");
    }

    /**
     * Method to display a long Toast with the given message
     *
     * @param context The Context instance
     * @param message The message to display.
     */
    public static void showLongToast(final Context context, final String message) {
        // Toasts obey the global logging flag and size limit but not the tag filter.
        if (!ConfigTypes.Flags.debugEnabled || !isMessageAllowed(message))
            return;
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Method to display a short Toast with the given message
     *
     * @param context The Context instance
     * @param message The message to display.
     */
    public static void showShortToast(final Context context, final String message) {
        if (!ConfigTypes.Flags.debugEnabled || !isMessageAllowed(message))
            return;
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

}
