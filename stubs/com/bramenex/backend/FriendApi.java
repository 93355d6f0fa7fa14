// Stand-in for the app's own server (see Backend): friends and ranks of the circle. Searching
// users, the lists of the people one follows, one's fans and people to add, the rank summary
// (beans, posts, themes) and the rank pages. Following and unfollowing itself is
// tools/qq/FriendManage (ImApi).
// Callers: MobileCircleApi (searchFriends, getFriendsAndFans, getRankList, getRankItemList),
// UserListWindow, RankViewControl, RankWindow.
package com.bramenex.backend;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈的好友和排行
 */
final class FriendApi {
    /** 排行概览里每个榜的人数 */
    private static final int SUMMARY_SIZE = 3;

    private FriendApi() {
    }

    static void register() {
        Backend.route("api/searchfriends.aspx", FriendApi::search);
        Backend.route("api/friendsAndFans.aspx", FriendApi::friendsAndFans);
        Backend.route("api/rank.aspx", FriendApi::rankSummary);
        Backend.route("api/ranklist.aspx", FriendApi::rankList);
    }

    /** 一个用户在各榜上的数：1 魔豆，2 动态数，3 主题数 */
    static int rankNumber(Store.User user, int type) {
        if (type == 1) {
            return user.beans;
        }
        if (type == 2) {
            int posts = 0;
            for (Store.Article article : Backend.store().articles) {
                if (article.userName.equals(user.userName)) {
                    posts++;
                }
            }
            return posts;
        }
        // 主题是用户在制作主题的网页上做的，这里没有，都是 0
        return 0;
    }

    /** 某榜的全部用户，数大的在前 */
    private static List<Store.User> ranked(int type) {
        List<Store.User> list = new ArrayList<>(Backend.store().users.values());
        list.sort((a, b) -> rankNumber(b, type) - rankNumber(a, type));
        return list;
    }

    /** 一个 UserInfo：UserList、UserInfoList、排行共用的字段 */
    private static void writeUser(Xml xml, Store.User user, Store.User viewer, String numberTag, int number) {
        Store store = Backend.store();
        int redbag = 0;
        for (Store.RedPacket packet : store.redPackets) {
            if (packet.sender.equals(user.userName) && !packet.recovered && packet.draws.size() < packet.count) {
                redbag = packet.id;
            }
        }
        xml.begin("UserInfo").put("UserID", user.id, "UserName", user.userName, "NickName", Store.nick(user),
                "HeadUrl", user.headImg, numberTag, number);
        if (!numberTag.equals("ThemeNum")) {
            xml.put("ThemeNum", rankNumber(user, 3));
        }
        xml.put(
                "FansNum", store.fans(user).size(), "Relationship", viewer == null ? 4 : store.relationship(viewer, user),
                "Modou", user.beans, "RedbagId", redbag, "Sign", user.signature).end();
    }

    /** 按用户名或昵称找人（页码从 0 起） */
    static Object search(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        String key = req.get("Keywords").trim().toLowerCase();
        List<Store.User> found = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (user != me && !key.isEmpty()
                    && (user.userName.toLowerCase().contains(key) || Store.nick(user).toLowerCase().contains(key))) {
                found.add(user);
            }
        }
        Xml xml = Xml.doc().put("success", 1).begin("UserInfoList");
        for (Store.User user : req.page(found, "Page", 0, "PageSize", 10)) {
            writeUser(xml, user, me, "Num", 0);
        }
        return xml;
    }

    /** Type 1 我关注的人，2 我的粉丝，3 可以加的人（我还没关注的，粉丝多的在前）；页码从 0 起 */
    static Object friendsAndFans(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        int type = req.num("Type", 1);
        Xml xml = Xml.doc().put("success", me == null ? 0 : 1, "Type", type).begin("UserInfoList");
        if (me == null) {
            return xml;
        }
        List<Store.User> list;
        if (type == 1) {
            list = store.following(me);
        } else if (type == 2) {
            list = store.fans(me);
        } else {
            list = new ArrayList<>();
            for (Store.User user : store.users.values()) {
                if (user != me && !store.follows(me, user)) {
                    list.add(user);
                }
            }
            list.sort((a, b) -> store.fans(b).size() - store.fans(a).size());
        }
        for (Store.User user : req.page(list, "Page", 0, "PageSize", 10)) {
            writeUser(xml, user, me, "Num", 0);
        }
        return xml;
    }

    /** 三个榜的前几名和我的名次 */
    static Object rankSummary(Req req) {
        Store.User me = AccountApi.me(req);
        Xml xml = Xml.doc().put("success", 1);
        String[][] lists = {{"StartList", "StartRank", "BeanNum"}, {"CircleList", "CircleRank", "PostNum"},
                {"ThemeList", "ThemeRank", "ThemeNum"}};
        for (int type = 1; type <= 3; type++) {
            List<Store.User> ranked = ranked(type);
            String[] names = lists[type - 1];
            xml.begin(names[0]).put(names[1], me == null ? 0 : ranked.indexOf(me) + 1);
            for (int i = 0; i < Math.min(SUMMARY_SIZE, ranked.size()); i++) {
                writeUser(xml, ranked.get(i), me, names[2], rankNumber(ranked.get(i), type));
            }
            xml.end();
        }
        return xml;
    }

    /** 一个榜的一页（Type 1 魔豆，2 动态，3 主题；页码从 0 起） */
    static Object rankList(Req req) {
        Store.User me = AccountApi.me(req);
        int type = req.num("Type", 1);
        Xml xml = Xml.doc().put("success", 1).begin("UserList");
        for (Store.User user : req.page(ranked(type), "Page", 0, "PageSize", 10)) {
            writeUser(xml, user, me, "Num", rankNumber(user, type));
        }
        return xml;
    }
}
