package com.bramenex;

/**
 * The one factory that the app-list pages (AbstractWindow) hold.
 */
public class WindowFactory {
    private static WindowFactory instance;

    private WindowFactory() {
    }

    public static synchronized WindowFactory getInstance() {
        if (instance == null) {
            instance = new WindowFactory();
        }
        return instance;
    }
}
