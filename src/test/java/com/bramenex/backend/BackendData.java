package com.bramenex.backend;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

/**
 * The tests' view into the backend stand-in's store: users, posts, bottles, catalogue items and files
 * that a test puts there, and what the jobs left there. The stand-in keeps running for the tests of a
 * class (a server outlives the app's processes).
 */
public final class BackendData {

    private BackendData() {
    }

    private static <T> T with(Function<Store, T> work) {
        Store store = Backend.store();
        synchronized (store) {
            return work.apply(store);
        }
    }

    private static Store.Article article(Store store, int id) {
        return store.articles.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    private static Store.Article last(Store store, String userName) {
        return store.articles.stream().filter(a -> a.userName.equals(userName)).reduce((a, b) -> b).orElse(null);
    }

    // ---- users ----

    /** Another user of the server (an existing one is reused), nicknamed userName + "昵称"; returns the user name. */
    public static String user(String userName) {
        return with(s -> {
            if (s.user(userName) == null) {
                s.addUser(userName, "x").nickName = userName + "昵称";
            }
            return userName;
        });
    }

    /** Another person of the circle (an existing one is reused) of the given sex; returns the user name. */
    public static String user(String userName, String sex) {
        return with(s -> {
            Store.User user = s.user(userName) != null ? s.user(userName) : s.addUser(userName, "x");
            user.sex = sex;
            return userName;
        });
    }

    /** a follows b. */
    public static void follow(String a, String b) {
        with(s -> {
            s.follow(s.user(a), s.user(b), null, "");
            return null;
        });
    }

    public static boolean follows(String a, String b) {
        return with(s -> s.follows(s.user(a), s.user(b)));
    }

    /** A field of the user's record: cover, shortcuts (the home shortcuts' codes, "" when none are kept), phone, inviteCode, invitedBy. */
    public static String field(String userName, String name) {
        return with(s -> {
            Store.User user = s.user(userName);
            return name.equals("cover") ? user.coverImg : name.equals("shortcuts") ? user.shortcutCodes
                    : name.equals("phone") ? user.phone : name.equals("inviteCode") ? user.inviteCode : user.invitedBy;
        });
    }

    /** The user bound to the third-party account (an OpenId of any SSOType), or null. */
    public static String ssoUser(String openId) {
        return with(s -> s.users.values().stream().filter(u -> u.sso.containsValue(openId)).map(u -> u.userName).findFirst().orElse(null));
    }

    /** A field of the user's delivery address (Name, Phone, AddUress, PostalCode...). */
    public static String address(String userName, String key) {
        return with(s -> s.user(userName).address.get(key));
    }

    /** Whether the user has bought the resource (e.g. "theme103", "font2"). */
    public static boolean bought(String userName, String resource) {
        return with(s -> s.user(userName).bought.contains(resource));
    }

    // ---- money ----

    /** The balance in coins (gold coins, task rewards), mobi or beans. */
    public static int balance(String userName, String currency) {
        return with(s -> currency.equals("coins") ? s.user(userName).coins
                : currency.equals("mobi") ? s.user(userName).mobi : s.user(userName).beans);
    }

    /** The apprentice entered the master's invite code daysAgo days ago, as the server records it (coins, invitedBy). */
    public static void invited(String apprentice, String master, int daysAgo) {
        with(s -> {
            s.user(apprentice).invitedBy = master;
            s.credit(s.user(apprentice), "coins", 500, "填写邀请码");
            s.incomes.get(s.incomes.size() - 1).time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000));
            return null;
        });
    }

    /** Credits coins/mobi/beans (a gift of the server, not a payment). */
    public static void credit(String userName, String currency, int amount) {
        credit(userName, currency, amount, "test");
    }

    /** Credits coins/mobi/beans for the reason, as a task or a sign-in does (not a payment). */
    public static void credit(String userName, String currency, int amount, String reason) {
        with(s -> {
            s.credit(s.user(userName), currency, amount, reason);
            return null;
        });
    }

    /** The user got coins as the reward of the task, named as the server names it. */
    public static void rewarded(String userName, String code, int coins) {
        with(s -> {
            s.credit(s.user(userName), "coins", coins, s.item("task", code).get("Name"));
            return null;
        });
    }

    /** The red packets userName sent: "count x beans" each. */
    public static String packets(String userName) {
        return with(s -> s.redPackets.stream().filter(p -> p.sender.equals(userName))
                .map(p -> p.count + "x" + p.beans).reduce((a, b) -> a + " " + b).orElse(""));
    }

    /** Lets the red packets of the user run out of time (sent long ago). */
    public static void expireRedPackets(String sender) {
        with(s -> {
            for (Store.RedPacket packet : s.redPackets) {
                if (packet.sender.equals(sender)) {
                    packet.time = "2000-01-01 00:00:00";
                }
            }
            return null;
        });
    }

    // ---- the circle's posts ----

    /** A text post of userName; returns its id. */
    public static int post(String userName, String content) {
        return with(s -> {
            Store.Article a = new Store.Article();
            a.id = s.nextId();
            a.userName = userName;
            a.type = 5;
            a.content = content;
            a.time = Store.now();
            s.articles.add(a);
            return a.id;
        });
    }

    /** A video post of userName (the video and its still frame); returns its id. */
    public static int videoPost(String userName, String content) throws IOException {
        String frame = file("frame.jpg", new byte[8]);
        String video = file("clip.mp4", new byte[8]);
        int id = post(userName, content);
        return with(s -> {
            Store.Article a = article(s, id);
            a.type = 3;
            a.video = true;
            a.files.add(new String[]{video, video, "8", "mp4"});
            a.files.add(new String[]{frame, frame, "8", "jpg"});
            return id;
        });
    }

    public static int reply(int articleId, String userName, String content) {
        return with(s -> {
            Store.ArticleReply r = new Store.ArticleReply();
            r.id = s.nextId();
            r.articleId = articleId;
            r.userName = userName;
            r.content = content;
            r.time = Store.now();
            article(s, articleId).replies.add(r);
            return r.id;
        });
    }

    public static boolean exists(int articleId) {
        return with(s -> article(s, articleId) != null);
    }

    public static int praises(int articleId) {
        return with(s -> article(s, articleId).praised.size());
    }

    /** The post's replies, "a|b|". */
    public static String replies(int articleId) {
        return with(s -> article(s, articleId).replies.stream().map(r -> r.content + "|").reduce("", String::concat));
    }

    /** The newest post of userName: its content (or null), and its number of files. */
    public static String lastPost(String userName) {
        return with(s -> last(s, userName) == null ? null : last(s, userName).content);
    }

    public static int lastPostFiles(String userName) {
        return with(s -> last(s, userName).files.size());
    }

    // ---- rooms ----

    /** The room's notice and join rule (1: a join waits for a yes), as its owner saved them. */
    public static void room(String id, String memo, int rule) {
        with(s -> {
            s.room(id).memo = memo;
            s.room(id).rule = rule;
            return null;
        });
    }

    /** Whether the user is a member of the room. */
    public static boolean inRoom(String id, String userName) {
        return with(s -> s.room(id).members.containsKey(userName));
    }

    // ---- notes, bottles, videos, catalogue, files ----

    /** The user's notes kept on the server, newest last. */
    public static List<String> notes(String userName) {
        return with(s -> {
            List<String> texts = new ArrayList<>();
            for (Store.Note note : s.notes) {
                if (note.userName.equals(userName)) {
                    texts.add(note.text);
                }
            }
            return texts;
        });
    }

    /** Takes every bottle out of the sea (bottles of earlier tests of the class). */
    public static void emptySea() {
        with(s -> {
            for (Store.Bottle bottle : s.bottles) {
                if (bottle.holder == null) {
                    bottle.holder = "beach";
                }
            }
            return null;
        });
    }

    /** A text bottle that the user threw into the sea. */
    public static void bottle(String userName, String content) {
        with(s -> {
            Store.Bottle bottle = new Store.Bottle();
            bottle.id = s.nextId();
            bottle.userName = userName;
            bottle.type = 1;
            bottle.content = content;
            bottle.time = Store.now();
            s.bottles.add(bottle);
            return null;
        });
    }

    /** Who holds the user's first bottle now (null while it floats in the sea, "none" when there is none). */
    public static String holder(String userName) {
        return with(s -> {
            for (Store.Bottle bottle : s.bottles) {
                if (bottle.userName.equals(userName)) {
                    return bottle.holder;
                }
            }
            return "none";
        });
    }

    /** The contents (or files) of the user's drift bottles. */
    public static List<String> bottles(String userName) {
        return with(s -> {
            List<String> contents = new ArrayList<>();
            for (Store.Bottle bottle : s.bottles) {
                if (bottle.userName.equals(userName)) {
                    contents.add(bottle.content.isEmpty() ? bottle.file : bottle.content);
                }
            }
            return contents;
        });
    }

    /** The titles of the video wallpapers userName uploaded, "a|". */
    public static String videos(String userName) {
        return with(s -> s.items("video").stream().filter(i -> i.get("Uploader").equals(userName))
                .map(i -> i.get("Name") + "|").reduce("", String::concat));
    }

    /** A catalogue item the server offers: kind (code, video), id (null: a new one), fields name=value...; returns the id. */
    public static String item(String kind, String id, String... fields) {
        return with(s -> {
            Store.Item item = new Store.Item();
            item.kind = kind;
            item.id = id == null ? String.valueOf(s.nextId()) : id;
            for (int i = 0; i + 1 < fields.length; i += 2) {
                item.fields.put(fields[i], fields[i + 1]);
            }
            s.catalogue.add(item);
            return item.id;
        });
    }

    /** Stores the bytes as an uploaded file (a song, lyrics, a picture to download) and returns its address on the backend. */
    public static String file(String name, byte[] data) throws IOException {
        return Backend.saveUpload(new Req.Upload("file", name, data));
    }
}
