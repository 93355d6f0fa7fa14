package com.kakao.util.helper.log;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Logger settings: default tag, minimum level, caller package prefix and class names to skip when
 * finding the caller. Fields are set only through the builder.
 */
public class b {
    private Tag b_3;
    private int a;
    private String c;
    private Set<String> d;

    @SuppressWarnings("WeakerAccess")
    private String b() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String caller = a(stackTrace);
        return caller;
    }

    /**
     * Returns the first frame that is not ignored and, if a prefix is set, is in that package,
     * formatted as "[File.java:method():42]". Returns null when no frame qualifies.
     */
    private String a(StackTraceElement[] stackTrace) {
        StackTraceElement target = null;
        // The prefix match also covers nested classes such as b$a_2.
        String ignoredPart = b.class.getCanonicalName();

        for (StackTraceElement entry : stackTrace) {
            String className = entry.getClassName();

            if (d.contains(className)) {
                // skip this.
            } else if (className.startsWith(ignoredPart)) {
                // skip this too.
            } else {
                if (null != c) {
                    if (className.startsWith(c)) {
                        target = entry;
                        break;
                    }
                } else {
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

    public Tag a() {
        return b_3;
    }

    @SuppressWarnings("WeakerAccess")
    private String a(String caption) {
        String caller = b();
        // A null caller still leaves a leading space, e.g. " text".
        return String.format("%s %s", null == caller ? "" : caller, caption);
    }

    public boolean a(int level) {
        // Inclusive threshold. With WARN (5), WARN and ERROR pass and INFO (4) does not.
        return level >= a;
    }

    public String a(boolean addStack, String msg) {
        return addStack ? a(msg) : msg;
    }

    @SuppressWarnings("unused")
    public static class a_2 {
        private String c;
        /**
         * The default of 0 lets every level pass.
         */
        private int a = 0;
        private Tag b_3 = Tag.DEFAULT;
        private Set<String> d = new HashSet<String>();

        public a_2() {

        }

        public a_2 a(Tag tag) {
            this.b_3 = tag;
            return this;
        }

        public a_2 a(int minLevel) {
            this.a = minLevel;
            return this;
        }

        public a_2 a(Set<String> ignoredClasses) {
            // Null keeps the current set, which defaults to empty.
            if (null == ignoredClasses) {
                return this;
            }

            // The set is kept by reference, so later changes by the caller show up in built
            // configs.
            this.d = ignoredClasses;
            return this;
        }

        public a_2 a(String packagePrefix) {
            this.c = packagePrefix;
            return this;
        }

        public b a() {
            b config = new b();
            config.b_3 = b_3;
            config.a = a;
            config.c = c;
            config.d = d;

            return config;
        }
    }
}
