package com.kakao.util.helper.log;

import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Static logging facade over android.util.Log. The config is built once, with a minimum level of
 * WARN, so only WARN and ERROR calls ever print and every DEBUG and INFO call returns 0.
 */
public class a_2 {
    private static final b a;
    /**
     * Stays false, so a.a(b, message) returns the message unchanged and no caller location is
     * prefixed.
     */
    private static boolean b = false;

    static {
        a = a();
    }

    private a_2() {

    }

    @SuppressWarnings("unused")
    private static b a() {
        b.a_2 builder = new b.a_2();
        builder.a(Tag.DEFAULT);
        builder.a("com.kakao.sdk");
        builder.a(Log.WARN);
        // This class is listed so the stack walk in b skips facade frames. b only skips names
        // starting with its own name.
        Set<String> ignoredClasses = new HashSet<String>();
        ignoredClasses.add(a_2.class.getName());
        builder.a(ignoredClasses);

        return builder.a();
    }

    @SuppressWarnings("unused")
    public static int b(String message, Object... args) {
        // INFO level with the config's default tag.
        return c(a.a(), message, args);
    }

    @SuppressWarnings("WeakerAccess")
    private static int c(Tag tag, String message, Object... args) {
        // Checking the level before formatting skips String.format whenever INFO is filtered out.
        if (a.a(Log.INFO)) {
            // Format only when args are given, so a plain message containing '%' is never parsed
            // as a format string.
            if (args != null && args.length > 0) {
                message = String.format(message, args);
            }
            return a(tag, Log.INFO, message);
        }
        return 0;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
    private static int b(Tag tag, String message, Object... args) {
        if (a.a(Log.ERROR)) {
            if (args != null && args.length > 0) {
                message = String.format(message, args);
            }
            return a(tag, Log.ERROR, message);
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public static int c(Tag tag, String message) {
        return a(tag, Log.WARN, message);
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public static int b(Tag tag, String message) {
        return a(tag, Log.ERROR, message);
    }

    @SuppressWarnings("unused")
    public static int c(String message) {
        return c(a.a(), message);
    }

    @SuppressWarnings("WeakerAccess")
    private static int a(Tag tag, int type, String message) {
        // A null message logs nothing and returns 0, whatever the level.
        if (null == message) {
            return 0;
        }

        message = a.a(b, message);
        int retValue = 0;

        if (a.a(type)) {
            if (null == message) {
                message = a.a(b, message);
            }
            if (null == message)
                return 0;


            String newTag = tag.a();
            int length = message.length();
            int i = 0;
            int partCount = 0;

            // Splits the message into 2000-char chunks. For example, 4500 chars give parts 0, 1
            // and 2 of 2000, 2000 and 500 chars. The return value is the sum of the per-chunk Log
            // results.
            while (i < length) {
                int chunkLength = length - i;
                // max string length of logger.
                final int MAX_LOG_LEN = 2000;
                if (chunkLength > MAX_LOG_LEN) {
                    chunkLength = MAX_LOG_LEN;
                }
                String chunk = message.substring(i, i + chunkLength);
                i += chunkLength;
                retValue += a(type, newTag, chunk, partCount);
                partCount++;
            }
        }
        return retValue;
    }

    @SuppressWarnings("unused")
    public static int b(String message) {
        return b(a.a(), message);
    }

    /**
     * Writes one chunk. Parts after the first are prefixed "Cont(n) ", so a line can exceed 2000
     * chars by that prefix.
     */
    private static int a(int type, String tag, String message, int partCount) {

        int lenB = message.length();
        StringBuilder builder = new StringBuilder();
        int retValue = 0;

        if (partCount > 0) {
            builder.append(String.format(Locale.getDefault(), "Cont(%d) ", partCount));
        }

        final int MAX_LOG_LEN = 2000;
        // Truncates anything past 2000 chars here too, for callers that pass a longer chunk.
        if (lenB > MAX_LOG_LEN) {
            message = message.substring(0, MAX_LOG_LEN);
        }

        builder.append(message);

        switch (type) {
            // ASSERT prints nothing and returns 0. Any level not listed below does the same.
            case Log.ASSERT:
                // there isn't a WTF, not right now
                break;

            // Level 0 is treated as debug.
            case 0:
            case Log.DEBUG:
                retValue = Log.d(tag, builder.toString());
                break;

            case Log.ERROR:
                retValue = Log.e(tag, builder.toString());
                break;

            case Log.INFO:
                retValue = Log.i(tag, builder.toString());
                break;

            case Log.VERBOSE:
                retValue = Log.v(tag, builder.toString());
                break;

            case Log.WARN:
                retValue = Log.w(tag, builder.toString());
                break;
        }
        return retValue;
    }

    @SuppressWarnings("unused")
    public static String a(Throwable e) {
        // A null throwable gives an empty string rather than "null".
        return null == e ? "" : Log.getStackTraceString(e);
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    private static int a(Tag tag, String message, Object... args) {
        if (a.a(Log.DEBUG)) {
            if (args != null && args.length > 0) {
                message = String.format(message, args);
            }
            return a(tag, Log.DEBUG, message);
        }
        return 0;
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public static int a(Tag tag, String message) {
        return a(tag, Log.DEBUG, message);
    }

    @SuppressWarnings("unused")
    public static int a(String message, Object... args) {
        return a(a.a(), message, args);
    }

    @SuppressWarnings("unused")
    public static int a(String message) {
        return a(a.a(), message);
    }

    @SuppressWarnings("unused")
    public static int a(Tag tag, String optional, Throwable throwable) {
        // ERROR level, logged as the text, a newline, then the stack trace.
        return b(tag, "%s\n%s", optional, a(throwable));
    }

    @SuppressWarnings("unused")
    public static int a(String optional, Throwable throwable) {
        return a(a.a(), optional, throwable);
    }
}
