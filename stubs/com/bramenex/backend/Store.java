// Stand-in for the app's own server (see Backend): its data, in memory, optionally kept in a file
// under the JVM's temp dir. Plain Java. Users with their profile, coins and friends (contacts in
// friend groups; following = having someone in one's contacts), chat rooms and their members,
// messages, friend and room requests, articles with replies and praises, the decoration catalogue
// (loaded from catalogue.txt beside this class), tasks, coins, game scores, notes, favourites,
// drift bottles and red packets. The endpoints use it under its lock (see Backend).
package com.bramenex.backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 服务器的数据
 */
public final class Store implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 一个用户 */
    static final class User implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String userName;
        /** 按到达时的样子保存（应用自己加密后发来） */
        String password = "";
        String nickName = "";
        String sex = "";
        String email = "";
        String birthday = "";
        String signature = "";
        String headImg = "";
        String coverImg = "";
        String phone = "";
        String qq = "";
        String weiXin = "";
        String aliPay = "";
        String aliPayName = "";
        String area = "";
        String location = "";
        String latitude = "";
        String longitude = "";
        String registerTime = "";
        String lastLoginTime = "";
        String inviteCode = "";
        String invitedBy = "";
        /** 金币（任务所得） */
        int coins;
        /** 魔币（充值所得，买主题等） */
        int mobi;
        int gameMobi;
        /** 魔豆（红包、排行） */
        int beans;
        /** 金钻会员：只有测试自己的调用能设 */
        boolean golden;
        String memberExpire = "";
        /** 第三方账号：SSOType -> OpenId */
        Map<Integer, String> sso = new TreeMap<>();
        /** 好友（关注的人）：用户名 -> 所在分组与备注 */
        Map<String, Contact> contacts = new LinkedHashMap<>();
        /** 好友分组：id -> 名字 */
        Map<String, String> friendGroups = new LinkedHashMap<>();
        /** 保存的配置（消息气泡等） */
        Map<String, String> config = new HashMap<>();
        /** 收货地址 */
        Map<String, String> address = new LinkedHashMap<>();
        /** 买过的资源（主题、字体、QQ 秀…）的 id */
        Set<String> bought = new HashSet<>();
        /** 收藏的风格 */
        Set<String> collected = new HashSet<>();
        /** 首页快捷菜单选中的代码 */
        String shortcutCodes = "";
        /** 浏览器收藏（原样的一串） */
        String ieUrls = "";
        /** 任务代码 -> 最后完成的日期（yyyy-MM-dd） */
        Map<String, String> tasksDone = new HashMap<>();
        /** 签到的日期 */
        List<String> signDays = new ArrayList<>();
        boolean online;
    }

    /** 好友关系中的一项 */
    static final class Contact implements Serializable {
        private static final long serialVersionUID = 1L;
        String groupId;
        String remark = "";

        Contact(String groupId) {
            this.groupId = groupId;
        }
    }

    /** 群（聊天室） */
    static final class Room implements Serializable {
        private static final long serialVersionUID = 1L;
        String id;
        String name = "";
        String memo = "";
        String headUrl = "";
        String host;
        int scale = 200;
        int rule;
        /** 成员 -> 群名片 */
        Map<String, String> members = new LinkedHashMap<>();
        /** 管理员 */
        Set<String> admins = new HashSet<>();
        /** 成员 -> 禁言到的时刻（毫秒） */
        Map<String, Long> gagged = new HashMap<>();
        boolean allGagged;
        String createTime = "";
    }

    /** 加好友或入群的申请 */
    static final class Validation implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        /** 1 加好友，2 入群 */
        int type;
        String fromUser;
        String toUser;
        /** 入群时是群 id，加好友时是对方的分组 */
        String groupId = "";
        String message = "";
        /** 3 待处理，1 同意，2 拒绝 */
        int status = 3;
        String time = "";
    }

    /** 聊天消息 */
    static final class Message implements Serializable {
        private static final long serialVersionUID = 1L;
        long id;
        String fromUser;
        /** 单聊时的收件人；群聊时为 null */
        String toUser;
        /** 群聊时的群 id */
        String roomId;
        String text = "";
        String fileName = "";
        /** 0/1 文字，2 图片，3 文件，4 语音，5 其他 */
        int type;
        String time = "";
        Set<String> deletedBy = new HashSet<>();
    }

    /** 消息服务中等用户上线的一条消息（见 MIMCRelay） */
    public static final class Queued implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String packetId;
        public final String from;
        public final String to;
        public final byte[] payload;
        public final long timestamp;

        public Queued(String packetId, String from, String to, byte[] payload, long timestamp) {
            this.packetId = packetId;
            this.from = from;
            this.to = to;
            this.payload = payload;
            this.timestamp = timestamp;
        }
    }

    /** 朋友圈的一篇 */
    static final class Article implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String userName;
        int type;
        String content = "";
        String ext = "";
        int range;
        int shareType;
        String latitude = "";
        String longitude = "";
        String location = "";
        String time = "";
        long millis;
        boolean video;
        /** 置顶到的时刻（字符串）；空为不置顶 */
        String topUntil = "";
        int hot;
        int visits;
        /** 文件：地址, 小图地址, 大小, 扩展名 */
        List<String[]> files = new ArrayList<>();
        Set<String> praised = new LinkedHashSet<>();
        List<ArticleReply> replies = new ArrayList<>();
        Set<String> favorites = new HashSet<>();
    }

    /** 一条回复 */
    static final class ArticleReply implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        int articleId;
        String userName;
        String toUserName = "";
        String content = "";
        String time = "";
    }

    /** 装饰目录中的一项（主题、壁纸、字体、专题、视频），来自 catalogue.txt */
    static final class Item implements Serializable {
        private static final long serialVersionUID = 1L;
        /** theme / wallpaper / font / subject / wallsubject / video / keyword / shortcut / task / app / game */
        String kind;
        String id;
        /** 其余字段：名字 -> 值 */
        Map<String, String> fields = new LinkedHashMap<>();
        int downloads;
        int supports;
        List<String[]> comments = new ArrayList<>();

        String get(String name) {
            String value = fields.get(name);
            return value == null ? "" : value;
        }
    }

    /** 一张便签 */
    static final class Note implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String userName;
        String text;
        String time;
    }

    /** 漂流瓶 */
    static final class Bottle implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String userName;
        /** 1 文字，2 语音 */
        int type;
        String content = "";
        String file = "";
        String time = "";
        /** 捞到它的人（null 为还在海里） */
        String holder;
    }

    /** 红包 */
    static final class RedPacket implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String sender;
        String roomId = "";
        String message = "";
        int type;
        int purpose;
        int count;
        int beans;
        String time = "";
        boolean recovered;
        /** 领取：用户名, 魔豆, 时间 */
        List<String[]> draws = new ArrayList<>();

        int drawnBeans() {
            int sum = 0;
            for (String[] draw : draws) {
                sum += Integer.parseInt(draw[1]);
            }
            return sum;
        }
    }

    /** 一局游戏的成绩（挑战别人的一局记下对方那一局） */
    static final class Score implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String userName;
        String gameType;
        int score;
        /** 挑战押的魔豆：赢为正，输为负 */
        int coins;
        /** 被挑战的那一局的 id；0 为不是挑战 */
        int otherScoreId;
        String describe = "";
        String time = "";
    }

    /** 系统发给用户的消息（收益、任务…） */
    static final class Notice implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String userName;
        int type;
        String title = "";
        String content = "";
        String time = "";
    }

    /** 金币/魔币的一笔收支 */
    static final class Income implements Serializable {
        private static final long serialVersionUID = 1L;
        String userName;
        /** coins / mobi */
        String currency;
        int amount;
        String reason = "";
        String time = "";
    }

    private int nextId = 1000;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final List<Validation> validations = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final Map<String, List<Queued>> queued = new HashMap<>();
    final List<Article> articles = new ArrayList<>();
    final List<Item> catalogue = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final List<Bottle> bottles = new ArrayList<>();
    final List<RedPacket> redPackets = new ArrayList<>();
    final List<Score> scores = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Income> incomes = new ArrayList<>();
    /** 无限大群 -> 加入的账号 */
    final Map<Long, Set<String>> unlimitedGroups = new HashMap<>();
    /** 手机号 -> 发出的验证码 */
    final Map<String, String> verifyCodes = new HashMap<>();
    /** 手机号 -> 验证通过的用途（VerifyType） */
    final Map<String, Integer> verifiedPhones = new HashMap<>();

    private Store() {
    }

    /** 从文件读出（没有文件或为 null 时是新的，装入 catalogue.txt） */
    static Store load(File file) {
        if (file != null && file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                return (Store) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                System.err.println("[backend] store not read, starting empty: " + e);
            }
        }
        Store store = new Store();
        store.loadCatalogue();
        return store;
    }

    /** 写到文件（file 为 null 时什么也不做） */
    void save(File file) throws IOException {
        if (file == null) {
            return;
        }
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
            out.writeObject(this);
        }
        if (!temp.renameTo(file)) {
            file.delete();
            temp.renameTo(file);
        }
    }

    int nextId() {
        return ++nextId;
    }

    /** 现在的时间，yyyy-MM-dd HH:mm:ss */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** now() 写下的时刻的毫秒数；读不出时为 0 */
    static long millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String yesterday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 24L * 3600 * 1000));
    }

    // ---- users ----

    /** 用户名不分大小写；没有时为 null */
    User user(String userName) {
        if (userName == null) {
            return null;
        }
        return users.get(userName.toLowerCase());
    }

    User userByPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /** 新用户（用户名已被占用时为 null） */
    User addUser(String userName, String password) {
        if (userName == null || userName.isEmpty() || user(userName) != null) {
            return null;
        }
        User user = new User();
        user.id = nextId();
        user.userName = userName;
        user.password = password == null ? "" : password;
        user.nickName = userName;
        user.registerTime = now();
        user.inviteCode = String.valueOf(100000 + user.id);
        user.friendGroups.put("0", "我的好友");
        users.put(userName.toLowerCase(), user);
        return user;
    }

    /** 昵称：没有设时用用户名 */
    static String nick(User user) {
        return user.nickName == null || user.nickName.isEmpty() ? user.userName : user.nickName;
    }

    /** a 关注（加为好友）b */
    boolean follows(User a, User b) {
        return a != null && b != null && a.contacts.containsKey(b.userName);
    }

    /**
     * 关系（朋友圈的说法）：1 我关注他，2 他关注我，3 互相关注，4 无关
     */
    int relationship(User me, User other) {
        boolean mine = follows(me, other);
        boolean theirs = follows(other, me);
        return mine && theirs ? 3 : mine ? 1 : theirs ? 2 : 4;
    }

    /** 关注我的人 */
    List<User> fans(User me) {
        List<User> list = new ArrayList<>();
        for (User user : users.values()) {
            if (follows(user, me)) {
                list.add(user);
            }
        }
        return list;
    }

    /** 我关注的人 */
    List<User> following(User me) {
        List<User> list = new ArrayList<>();
        for (String name : me.contacts.keySet()) {
            User user = user(name);
            if (user != null) {
                list.add(user);
            }
        }
        return list;
    }

    /** me 关注 other（放进 groupId 分组，没给时放第一个分组）；对方收到一条好友申请 */
    void follow(User me, User other, String groupId, String message) {
        if (me == other || follows(me, other)) {
            return;
        }
        if (groupId == null || !me.friendGroups.containsKey(groupId)) {
            groupId = me.friendGroups.keySet().iterator().next();
        }
        me.contacts.put(other.userName, new Contact(groupId));
        if (!follows(other, me)) {
            Validation v = new Validation();
            v.id = nextId();
            v.type = 1;
            v.fromUser = me.userName;
            v.toUser = other.userName;
            v.message = message == null ? "" : message;
            v.time = now();
            validations.add(v);
            ImApi.notice(v);
        }
    }

    void unfollow(User me, User other) {
        me.contacts.remove(other.userName);
    }

    /** 发给 user 的某类待处理的申请 */
    List<Validation> validationsFor(User user, int type) {
        List<Validation> list = new ArrayList<>();
        for (Validation v : validations) {
            if (v.type == type && v.toUser.equalsIgnoreCase(user.userName)) {
                list.add(v);
            }
        }
        return list;
    }

    // ---- coins ----

    /** 记一笔收支并改余额；currency 为 coins / mobi / beans / gamemobi */
    void credit(User user, String currency, int amount, String reason) {
        switch (currency) {
            case "coins":
                user.coins += amount;
                break;
            case "mobi":
                user.mobi += amount;
                break;
            case "gamemobi":
                user.gameMobi += amount;
                break;
            default:
                user.beans += amount;
        }
        Income income = new Income();
        income.userName = user.userName;
        income.currency = currency;
        income.amount = amount;
        income.reason = reason;
        income.time = now();
        incomes.add(income);
    }

    // ---- rooms ----

    Room room(String id) {
        return id == null ? null : rooms.get(id);
    }

    List<Room> roomsOf(User user) {
        List<Room> list = new ArrayList<>();
        for (Room room : rooms.values()) {
            if (room.members.containsKey(user.userName)) {
                list.add(room);
            }
        }
        return list;
    }

    // ---- messages (with MIMCRelay) ----

    /** 记下一条消息 */
    Message addMessage(String from, String to, String roomId, String text, int type, String fileName) {
        Message message = new Message();
        message.id = nextId();
        message.fromUser = from;
        message.toUser = to;
        message.roomId = roomId;
        message.text = text == null ? "" : text;
        message.type = type;
        message.fileName = fileName == null ? "" : fileName;
        message.time = now();
        messages.add(message);
        return message;
    }

    /** 消息服务：账号上线或下线 */
    public synchronized void setOnline(String account, boolean online) {
        User user = user(account);
        if (user != null) {
            user.online = online;
        }
    }

    /** 消息服务：给不在线的账号留一条消息，并记进聊天记录 */
    public synchronized void queue(Queued message) {
        List<Queued> list = queued.get(message.to);
        if (list == null) {
            list = new ArrayList<>();
            queued.put(message.to, list);
        }
        list.add(message);
    }

    /** 消息服务：取走给这个账号留的消息 */
    public synchronized List<Queued> takeQueued(String account) {
        List<Queued> list = queued.remove(account);
        return list == null ? new ArrayList<Queued>() : list;
    }

    /** 消息服务：记下一条送出的单聊或群聊消息（payload 按 UTF-8 文字记） */
    public synchronized void record(String from, String to, long groupId, byte[] payload) {
        String text = new String(payload, StandardCharsets.UTF_8);
        addMessage(from, to, to == null ? String.valueOf(groupId) : null, text, 1, "");
    }

    /** 消息服务：群 groupId 的成员账号（没有这个群时为 null） */
    public synchronized Set<String> members(long groupId) {
        Room room = room(String.valueOf(groupId));
        return room == null ? null : new HashSet<>(room.members.keySet());
    }

    /** 消息服务：账号在群 groupId 里正被禁言 */
    public synchronized boolean gagged(long groupId, String account) {
        Room room = room(String.valueOf(groupId));
        Long until = room == null ? null : room.gagged.get(account);
        return until != null && until > System.currentTimeMillis();
    }

    /** 消息服务：账号加入无限大群 */
    public synchronized void joinUnlimited(long topicId, String account) {
        Set<String> members = unlimitedGroups.get(topicId);
        if (members == null) {
            members = new LinkedHashSet<>();
            unlimitedGroups.put(topicId, members);
        }
        members.add(account);
    }

    /** 消息服务：账号退出无限大群 */
    public synchronized void quitUnlimited(long topicId, String account) {
        Set<String> members = unlimitedGroups.get(topicId);
        if (members != null) {
            members.remove(account);
        }
    }

    /** 消息服务：无限大群的账号（没有人加入过时为 null） */
    public synchronized Set<String> unlimitedMembers(long topicId) {
        Set<String> members = unlimitedGroups.get(topicId);
        return members == null ? null : new HashSet<>(members);
    }

    // ---- catalogue ----

    List<Item> items(String kind) {
        List<Item> list = new ArrayList<>();
        for (Item item : catalogue) {
            if (item.kind.equals(kind)) {
                list.add(item);
            }
        }
        return list;
    }

    Item item(String kind, String id) {
        for (Item item : catalogue) {
            if (item.kind.equals(kind) && item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * catalogue.txt：每行一项，"kind|id|名字=值|名字=值..."；# 开头的行是注释
     */
    private void loadCatalogue() {
        InputStream in = Store.class.getResourceAsStream("catalogue.txt");
        if (in == null) {
            System.err.println("[backend] catalogue.txt not on the class path: the catalogue is empty");
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\|");
                Item item = new Item();
                item.kind = parts[0];
                item.id = parts[1];
                for (int i = 2; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    if (eq > 0) {
                        item.fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                    }
                }
                catalogue.add(item);
            }
        } catch (IOException e) {
            System.err.println("[backend] catalogue.txt not read: " + e);
        }
    }
}
