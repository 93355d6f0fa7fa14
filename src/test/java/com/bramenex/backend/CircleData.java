package com.bramenex.backend;

/**
 * The circle tests' view into the backend stand-in's store: users and posts that a test makes, and
 * what the jobs left there.
 */
public final class CircleData {

    private CircleData() {
    }

    private static Store store() {
        return Backend.store();
    }

    /**
     * A user that the test makes (another person of the circle; the stand-in keeps running for the
     * tests of a class, so an existing one is reused); returns the user name.
     */
    public static String user(String userName, String sex) {
        synchronized (store()) {
            Store.User user = store().user(userName) != null ? store().user(userName) : store().addUser(userName, "x");
            user.sex = sex;
            return userName;
        }
    }

    /** A post of userName; returns its id. */
    public static int post(String userName, String content) {
        synchronized (store()) {
            Store.Article article = new Store.Article();
            article.id = store().nextId();
            article.userName = userName;
            article.type = 5;
            article.content = content;
            article.time = Store.now();
            store().articles.add(article);
            return article.id;
        }
    }

    /** a follows b. */
    public static void follow(String a, String b) {
        synchronized (store()) {
            store().follow(store().user(a), store().user(b), null, "");
        }
    }

    public static boolean follows(String a, String b) {
        synchronized (store()) {
            return store().follows(store().user(a), store().user(b));
        }
    }

    /** A reply of userName to the post; returns its id. */
    public static int reply(int articleId, String userName, String content) {
        synchronized (store()) {
            Store.ArticleReply reply = new Store.ArticleReply();
            reply.id = store().nextId();
            reply.articleId = articleId;
            reply.userName = userName;
            reply.content = content;
            reply.time = Store.now();
            article(articleId).replies.add(reply);
            return reply.id;
        }
    }

    private static Store.Article article(int id) {
        for (Store.Article article : store().articles) {
            if (article.id == id) {
                return article;
            }
        }
        return null;
    }

    public static boolean exists(int articleId) {
        synchronized (store()) {
            return article(articleId) != null;
        }
    }

    public static int praises(int articleId) {
        synchronized (store()) {
            return article(articleId).praised.size();
        }
    }

    /** The contents of the post's replies, in order. */
    public static String replies(int articleId) {
        synchronized (store()) {
            StringBuilder text = new StringBuilder();
            for (Store.ArticleReply reply : article(articleId).replies) {
                text.append(reply.content).append('|');
            }
            return text.toString();
        }
    }

    /** The newest post of userName: its content, or null. */
    public static String lastPost(String userName) {
        synchronized (store()) {
            for (int i = store().articles.size() - 1; i >= 0; i--) {
                if (store().articles.get(i).userName.equals(userName)) {
                    return store().articles.get(i).content;
                }
            }
            return null;
        }
    }

    /** The user's balance: coins, mobi, beans. */
    public static int balance(String userName, String currency) {
        synchronized (store()) {
            Store.User user = store().user(userName);
            return currency.equals("coins") ? user.coins : currency.equals("mobi") ? user.mobi : user.beans;
        }
    }

    /** Credits coins/mobi/beans to a user (gifts of others, not a payment). */
    public static void credit(String userName, String currency, int amount) {
        synchronized (store()) {
            store().credit(store().user(userName), currency, amount, "test");
        }
    }

    /** The date the user last did the task, or null. */
    public static String taskDone(String userName, String code) {
        synchronized (store()) {
            return store().user(userName).tasksDone.get(code);
        }
    }

    /** A field of the user's record: cover, shortcuts, phone, signed (the sign-in days). */
    public static String field(String userName, String name) {
        synchronized (store()) {
            Store.User user = store().user(userName);
            return name.equals("cover") ? user.coverImg : name.equals("shortcuts") ? user.shortcutCodes
                    : name.equals("phone") ? user.phone : String.valueOf(user.signDays);
        }
    }

    /** The red packets userName sent: "count×beans" each. */
    public static String packets(String userName) {
        synchronized (store()) {
            StringBuilder text = new StringBuilder();
            for (Store.RedPacket packet : store().redPackets) {
                if (packet.sender.equals(userName)) {
                    text.append(packet.count).append('x').append(packet.beans).append(' ');
                }
            }
            return text.toString().trim();
        }
    }

    /** The titles of the video wallpapers userName uploaded. */
    public static String videos(String userName) {
        synchronized (store()) {
            StringBuilder text = new StringBuilder();
            for (Store.Item item : store().items("video")) {
                if (item.get("Uploader").equals(userName)) {
                    text.append(item.get("Name")).append('|');
                }
            }
            return text.toString();
        }
    }

    /** How many files the newest post of userName has. */
    public static int lastPostFiles(String userName) {
        synchronized (store()) {
            for (int i = store().articles.size() - 1; i >= 0; i--) {
                if (store().articles.get(i).userName.equals(userName)) {
                    return store().articles.get(i).files.size();
                }
            }
            return -1;
        }
    }

    /** A gift code the server knows, worth these coins. */
    public static void code(String code, int coins) {
        synchronized (store()) {
            Store.Item item = new Store.Item();
            item.kind = "code";
            item.id = code;
            item.fields.put("Coins", String.valueOf(coins));
            store().catalogue.add(item);
        }
    }

    /** The user's delivery address field (Name, Phone, AddUress, PostalCode...). */
    public static String address(String userName, String key) {
        synchronized (store()) {
            return store().user(userName).address.get(key);
        }
    }

    /** The user's invite code, and whom he was invited by. */
    public static String inviteCode(String userName) {
        synchronized (store()) {
            return store().user(userName).inviteCode;
        }
    }

    public static String invitedBy(String userName) {
        synchronized (store()) {
            return store().user(userName).invitedBy;
        }
    }

    /** apprentice was invited by master. */
    public static void invite(String apprentice, String master) {
        synchronized (store()) {
            store().user(apprentice).invitedBy = master;
        }
    }

    /** The user got the reward of the task (as its own record says). */
    public static void rewarded(String userName, String code, int coins) {
        synchronized (store()) {
            store().credit(store().user(userName), "coins", coins, store().item("task", code).get("Name"));
        }
    }

    /** A video wallpaper in the catalogue: name, category code, price in MoBi; returns its id. */
    public static String video(String name, String category, int mobi) {
        synchronized (store()) {
            Store.Item item = new Store.Item();
            item.kind = "video";
            item.id = String.valueOf(store().nextId());
            item.fields.put("Name", name);
            item.fields.put("Des", name);
            item.fields.put("Category", category);
            item.fields.put("Video", Backend.imageUrl("video_" + item.id));
            item.fields.put("Pic", Backend.imageUrl("video_" + item.id));
            item.fields.put("Price", String.valueOf(mobi / 10));
            item.fields.put("Favorablemobi", String.valueOf(mobi));
            item.fields.put("FavorablePrice", String.valueOf(mobi / 10));
            store().catalogue.add(item);
            return item.id;
        }
    }

    /** Whether the user bought the item ("theme103", "video1001"...). */
    public static boolean bought(String userName, String key) {
        synchronized (store()) {
            return store().user(userName).bought.contains(key);
        }
    }
}
