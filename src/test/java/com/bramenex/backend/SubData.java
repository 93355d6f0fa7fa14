package com.bramenex.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed tools' tests' view into the backend stand-in's store: users that a test makes, and what the
 * jobs left there.
 */
public final class SubData {

    private SubData() {
    }

    private static Store store() {
        return Backend.store();
    }

    /** Another user of the server (reused when it exists); returns the user name. */
    public static String user(String userName) {
        synchronized (store()) {
            if (store().user(userName) == null) {
                store().addUser(userName, "x").nickName = userName + "昵称";
            }
            return userName;
        }
    }

    /** The user's gold coins (task rewards). */
    public static int coins(String userName) {
        synchronized (store()) {
            return store().user(userName).coins;
        }
    }

    /** The user's MoBi. */
    public static int mobi(String userName) {
        synchronized (store()) {
            return store().user(userName).mobi;
        }
    }

    public static boolean follows(String a, String b) {
        synchronized (store()) {
            return store().follows(store().user(a), store().user(b));
        }
    }

    /** The user's notes kept on the server, newest last. */
    public static List<String> notes(String userName) {
        synchronized (store()) {
            List<String> texts = new ArrayList<>();
            for (Store.Note note : store().notes) {
                if (note.userName.equals(userName)) {
                    texts.add(note.text);
                }
            }
            return texts;
        }
    }

    /** Takes every bottle out of the sea (bottles of earlier tests of the class). */
    public static void emptySea() {
        synchronized (store()) {
            for (Store.Bottle bottle : store().bottles) {
                if (bottle.holder == null) {
                    bottle.holder = "beach";
                }
            }
        }
    }

    /** A text bottle that the user threw into the sea. */
    public static void bottle(String userName, String content) {
        synchronized (store()) {
            Store.Bottle bottle = new Store.Bottle();
            bottle.id = store().nextId();
            bottle.userName = userName;
            bottle.type = 1;
            bottle.content = content;
            bottle.time = Store.now();
            store().bottles.add(bottle);
        }
    }

    /** Who holds the user's first bottle now (null while it floats in the sea). */
    public static String holder(String userName) {
        synchronized (store()) {
            for (Store.Bottle bottle : store().bottles) {
                if (bottle.userName.equals(userName)) {
                    return bottle.holder;
                }
            }
            return "none";
        }
    }

    /** The contents of the user's drift bottles. */
    public static List<String> bottles(String userName) {
        synchronized (store()) {
            List<String> contents = new ArrayList<>();
            for (Store.Bottle bottle : store().bottles) {
                if (bottle.userName.equals(userName)) {
                    contents.add(bottle.content.isEmpty() ? bottle.file : bottle.content);
                }
            }
            return contents;
        }
    }

    /** Lets the red packets of the user run out of time (sent two days ago). */
    public static void expireRedPackets(String sender) {
        synchronized (store()) {
            for (Store.RedPacket packet : store().redPackets) {
                if (packet.sender.equals(sender)) {
                    packet.time = "2000-01-01 00:00:00";
                }
            }
        }
    }

    /** The codes of the home shortcuts that the user chose, in order ("" when none are kept). */
    public static String shortcuts(String userName) {
        synchronized (store()) {
            return store().user(userName).shortcutCodes;
        }
    }

    /** The resources (e.g. "theme103", "font2") the user has bought. */
    public static boolean bought(String userName, String resource) {
        synchronized (store()) {
            return store().user(userName).bought.contains(resource);
        }
    }
}
