/*
 * Holds the settings Logger checks before writing: a tag, a minimum level, a package prefix and a
 * set of class names to skip. Instances come only from Builder. When caller location is requested,
 * formatMessage walks the current thread's stack. It finds the first frame outside the skipped
 * classes that matches the prefix and prepends that frame to the message.
 */
package com.kakao.util.helper.log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class LoggerConfig {
    private Tag tag;
    private int minLevel;
    private String packagePrefix;
    private Set<String> ignoredClasses;

    @SuppressWarnings("WeakerAccess")
    private String getCaller() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        return findCaller(stackTrace);
    }

    private String findCaller(StackTraceElement[] stackTrace) {
        StackTraceElement target = null;
        // The prefix match also covers nested classes such as LoggerConfig$Builder.
        String ignoredPart = LoggerConfig.class.getCanonicalName();

        // Frames run from the innermost call outward, so the first match is the nearest caller in
        // the prefixed package. Runtime frames such as Thread.getStackTrace are passed over when a
        // prefix is set, because they do not start with it.
        for (StackTraceElement entry : stackTrace) {
            String className = entry.getClassName();

            if (ignoredClasses.contains(className)) {
                // skip this.
            } else if (className.startsWith(ignoredPart)) {
                // skip this too.
            } else {
                if (null != packagePrefix) {
                    if (className.startsWith(packagePrefix)) {
                        target = entry;
                        break;
                    }
                } else {
                    // With no prefix, the first frame not skipped is taken, and that can be a
                    // runtime frame such as Thread.getStackTrace.
                    target = entry;
                    break;
                }
            }
        }

        if (null == target) {
            return null;
        }

        String fileName = target.getFileName();
        String method = target.getMethodName();
        int line = target.getLineNumber();

        return String.format(Locale.getDefault(), "[%s:%s():%d]", fileName, method, line);
    }

    public Tag getTag() {
        return tag;
    }

    @SuppressWarnings("WeakerAccess")
    private String prefixCaller(String caption) {
        String caller = getCaller();
        // When no frame matches, the caller part is empty, and the result is the message preceded
        // by a single space.
        return String.format("%s %s", null == caller ? "" : caller, caption);
    }

    public boolean isLoggable(int level) {
        // Example: with minLevel WARN (5), ERROR (6) passes and INFO (4) does not. The builder's
        // default of 0 lets every level pass.
        return level >= minLevel;
    }

    public String formatMessage(boolean addStack, String msg) {
        return addStack ? prefixCaller(msg) : msg;
    }

    @SuppressWarnings("unused")
    public static class Builder {
        private String packagePrefix;
        private int minLevel = 0;
        private Tag tag = Tag.DEFAULT;
        private Set<String> ignoredClasses = new HashSet<String>();

        public Builder() {

        }

        public Builder setTag(Tag tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMinLevel(int minLevel) {
            this.minLevel = minLevel;
            return this;
        }

        public Builder setIgnoredClasses(Set<String> ignoredClasses) {
            // A null set leaves the existing empty set in place, so findCaller never receives a
            // null set.
            if (null == ignoredClasses) {
                return this;
            }

            this.ignoredClasses = ignoredClasses;
            return this;
        }

        public Builder setPackagePrefix(String packagePrefix) {
            this.packagePrefix = packagePrefix;
            return this;
        }

        public LoggerConfig build() {
            LoggerConfig config = new LoggerConfig();
            config.tag = tag;
            config.minLevel = minLevel;
            config.packagePrefix = packagePrefix;
            // The set is stored by reference, so later changes to the caller's set change which
            // classes are skipped.
            config.ignoredClasses = ignoredClasses;

            return config;
        }
    }
}
