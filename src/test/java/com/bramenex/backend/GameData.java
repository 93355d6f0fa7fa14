package com.bramenex.backend;

/** The pet tests' input on the backend stand-in: gold coins that the user's pet has earned. */
public final class GameData {

    private GameData() {
    }

    /** Credits the user with gold coins for the reason, as a task or a sign-in does. */
    public static void earn(String userName, int coins, String reason) {
        Store store = Backend.store();
        synchronized (store) {
            store.credit(store.user(userName), "coins", coins, reason);
        }
    }
}
