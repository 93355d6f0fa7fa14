/*
 * Static logging facade over android.util.Log. Its single config, built at class load, uses the
 * default tag, the com.kakao.sdk prefix and a minimum level of WARN. Every public method funnels
 * into log, which drops messages below the minimum level. It splits the rest into chunks of at
 * most 2000 characters and writes each one through writeChunk. With WARN as the minimum, info and
 * debug calls return 0, and only warn and error reach the system log; return values are sums of
 * what the Log calls return.
 */
package com.kakao.util.helper.log;

import android.util.Log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class Logger {
    private static final LoggerConfig config;
    /**
     * Stays false, so config.formatMessage(addCallerLocation, message) returns the message
     * unchanged and no caller location is prefixed.
     */
    private static boolean addCallerLocation = false;

    static {
        // Built once, when the class loads; every method reads this config.
        config = buildConfig();
    }

    private Logger() {

    }

    @SuppressWarnings("unused")
    private static LoggerConfig buildConfig() {
        LoggerConfig.Builder builder = new LoggerConfig.Builder();
        builder.setTag(Tag.DEFAULT);
        builder.setPackagePrefix("com.kakao.sdk");
        // Android ranks VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6 and ASSERT 7, so WARN keeps
        // only WARN, ERROR and ASSERT.
        builder.setMinLevel(Log.WARN);
        // This class is listed so the stack walk in LoggerConfig skips facade frames. LoggerConfig
        // only skips names starting with its own name.
        Set<String> ignoredClasses = new HashSet<String>();
        ignoredClasses.add(Logger.class.getName());
        builder.setIgnoredClasses(ignoredClasses);

        return builder.build();
    }

    @SuppressWarnings("unused")
    public static int info(String message, Object... args) {
        return info(config.getTag(), message, args);
    }

    @SuppressWarnings("WeakerAccess")
    private static int info(Tag tag, String message, Object... args) {
        if (config.isLoggable(Log.INFO)) {
            // Formatting happens only when arguments are given, so a message containing a percent
            // sign and no arguments is logged as written.
            if (args != null && args.length > 0) {
                message = String.format(message, args);
            }
            return log(tag, Log.INFO, message);
        }
        return 0;
    }

    @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
    private static int error(Tag tag, String message, Object... args) {
        if (config.isLoggable(Log.ERROR)) {
            if (args != null && args.length > 0) {
                message = String.format(message, args);
            }
            return log(tag, Log.ERROR, message);
        }
        return 0;
    }

    @SuppressWarnings("unused")
    public static int warn(Tag tag, String message) {
        return log(tag, Log.WARN, message);
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public static int error(Tag tag, String message) {
        return log(tag, Log.ERROR, message);
    }

    @SuppressWarnings("unused")
    public static int warn(String message) {
        return warn(config.getTag(), message);
    }

    @SuppressWarnings("WeakerAccess")
    private static int log(Tag tag, int type, String message) {
        // A null message is dropped and counts as 0 written.
        if (null == message) {
            return 0;
        }

        message = config.formatMessage(addCallerLocation, message);
        int retValue = 0;

        if (config.isLoggable(type)) {
            if (null == message) {
                message = config.formatMessage(addCallerLocation, message);
            }
            if (null == message)
                return 0;


            String newTag = tag.getText();
            int length = message.length();
            int i = 0;
            int partCount = 0;

            // Example: a 4500-character message becomes chunks of 2000, 2000 and 500 characters,
            // with part counts 0, 1 and 2.
            while (i < length) {
                int chunkLength = length - i;
                // max string length of logger.
                final int MAX_LOG_LEN = 2000;
                if (chunkLength > MAX_LOG_LEN) {
                    chunkLength = MAX_LOG_LEN;
                }
                String chunk = message.substring(i, i + chunkLength);
                i += chunkLength;
                // i advances by each chunk length, so every character is written exactly once. An
                // empty message skips the loop and returns 0.
                retValue += writeChunk(type, newTag, chunk, partCount);
                partCount++;
            }
        }
        return retValue;
    }

    @SuppressWarnings("unused")
    public static int error(String message) {
        return error(config.getTag(), message);
    }

    private static int writeChunk(int type, String tag, String message, int partCount) {

        int lenB = message.length();
        StringBuilder builder = new StringBuilder();
        int retValue = 0;

        // Continuation chunks start with Cont(n), so Cont(1) marks the second chunk. The prefix
        // adds to the written length.
        if (partCount > 0) {
            builder.append(String.format(Locale.getDefault(), "Cont(%d) ", partCount));
        }

        final int MAX_LOG_LEN = 2000;
        if (lenB > MAX_LOG_LEN) {
            message = message.substring(0, MAX_LOG_LEN);
        }

        builder.append(message);

        // ASSERT writes nothing and returns 0, and type 0 is written as debug. Any type not listed
        // also returns 0.
        switch (type) {
            case Log.ASSERT:
                // there isn't a WTF, not right now
                break;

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
    public static String getStackTraceString(Throwable e) {
        // A null throwable yields an empty string instead of a stack trace.
        return null == e ? "" : Log.getStackTraceString(e);
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    private static int debug(Tag tag, String message, Object... args) {
        if (config.isLoggable(Log.DEBUG)) {
            if (args != null && args.length > 0) {
                message = String.format(message, args);
            }
            return log(tag, Log.DEBUG, message);
        }
        return 0;
    }

    @SuppressWarnings({"unused", "UnusedReturnValue"})
    public static int debug(Tag tag, String message) {
        return log(tag, Log.DEBUG, message);
    }

    @SuppressWarnings("unused")
    public static int debug(String message, Object... args) {
        return debug(config.getTag(), message, args);
    }

    @SuppressWarnings("unused")
    public static int debug(String message) {
        return debug(config.getTag(), message);
    }

    @SuppressWarnings("unused")
    public static int error(Tag tag, String optional, Throwable throwable) {
        // Routes to the varargs error overload, so the written text is the optional text, a
        // newline, and then the stack trace.
        return error(tag, "%s\n%s", optional, getStackTraceString(throwable));
    }

    @SuppressWarnings("unused")
    public static int error(String optional, Throwable throwable) {
        return error(config.getTag(), optional, throwable);
    }
}
