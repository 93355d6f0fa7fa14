package com.bramenex.backend;

import java.util.function.Function;

/**
 * The circle tests' view into the backend stand-in's store: users, posts and catalogue items that
 * a test makes, and what the jobs left there. The stand-in keeps running for the tests of a class.
 */
public final class CircleData {

    private CircleData() {
    }

    private static <T> T with(Function<Store, T> work) {
        Store store = Backend.store();
        synchronized (store) {
            return work.apply(store);
        }
    }

    private static Store.User u(Store store, String userName) {
        return store.user(userName);
    }

    private static Store.Article article(Store store, int id) {
        return store.articles.stream().filter(a -> a.id == id).findFirst().orElse(null);
    }

    private static Store.Article last(Store store, String userName) {
        return store.articles.stream().filter(a -> a.userName.equals(userName)).reduce((a, b) -> b).orElse(null);
    }

    /** Another person of the circle (an existing one is reused); returns the user name. */
    public static String user(String userName, String sex) {
        return with(s -> {
            Store.User user = u(s, userName) != null ? u(s, userName) : s.addUser(userName, "x");
            user.sex = sex;
            return userName;
        });
    }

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

    /** a follows b. */
    public static void follow(String a, String b) {
        with(s -> {
            s.follow(u(s, a), u(s, b), null, "");
            return null;
        });
    }

    public static boolean follows(String a, String b) {
        return with(s -> s.follows(u(s, a), u(s, b)));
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

    /** The balance in coins, mobi or beans. */
    public static int balance(String userName, String currency) {
        return with(s -> currency.equals("coins") ? u(s, userName).coins : currency.equals("mobi") ? u(s, userName).mobi : u(s, userName).beans);
    }

    /** Credits coins/mobi/beans (a gift of the server, not a payment). */
    public static void credit(String userName, String currency, int amount) {
        credit(userName, currency, amount, "test");
    }

    /** The user got coins as the reward of the task, named as the server names it. */
    public static void rewarded(String userName, String code, int coins) {
        with(s -> {
            s.credit(u(s, userName), "coins", coins, s.item("task", code).get("Name"));
            return null;
        });
    }

    private static void credit(String userName, String currency, int amount, String reason) {
        with(s -> {
            s.credit(u(s, userName), currency, amount, reason);
            return null;
        });
    }

    /** A field of the user's record: cover, shortcuts, phone, inviteCode, invitedBy. */
    public static String field(String userName, String name) {
        return with(s -> {
            Store.User user = u(s, userName);
            return name.equals("cover") ? user.coverImg : name.equals("shortcuts") ? user.shortcutCodes
                    : name.equals("phone") ? user.phone : name.equals("inviteCode") ? user.inviteCode : user.invitedBy;
        });
    }

    /** A field of the user's delivery address (Name, Phone, AddUress, PostalCode...). */
    public static String address(String userName, String key) {
        return with(s -> u(s, userName).address.get(key));
    }

    /** The red packets userName sent: "count x beans" each. */
    public static String packets(String userName) {
        return with(s -> s.redPackets.stream().filter(p -> p.sender.equals(userName))
                .map(p -> p.count + "x" + p.beans).reduce((a, b) -> a + " " + b).orElse(""));
    }

    /** The titles of the video wallpapers userName uploaded, "a|". */
    public static String videos(String userName) {
        return with(s -> s.items("video").stream().filter(i -> i.get("Uploader").equals(userName))
                .map(i -> i.get("Name") + "|").reduce("", String::concat));
    }

    /** A catalogue item the server offers: kind (code, video), id, fields name=value...; returns the id. */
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
}
