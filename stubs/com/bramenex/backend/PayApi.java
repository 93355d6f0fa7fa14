// Stand-in for the app's own server (see Backend): prices, purchases and payment. The price lists
// of MoBi recharge, membership and group buying; buying a theme, font or video wallpaper with MoBi
// (the MoBi leave the buyer, or "not enough"); the membership upgrade, which answers "not enough
// MoBi"; group buying: a group is started or joined only by a paid group recharge (groupPaid,
// from a test's own Backend.setPaid), kept in the store, listed and shown with its members and
// state; the payment providers' notify URLs, which answer unpaid. Only a test's own call
// (Backend.setPaid / setGolden) pays.
// Callers: MembersIntroductionWindow, MembersPayWindow, RechargeMBWindow, CommitGroupMBWindow,
// GroupSaleListWindow, GroupSaleBanner, NewGroupSaleWindow, MyGroupSaleListWindow,
// MyCollageDetailWindow, CollageResultWindow, BuyClickListener, pay tasks (notify URLs).
package com.bramenex.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 价格、购买和支付
 */
final class PayApi {
    /** 充值：标题，原价（元），实付（元），魔币 */
    private static final Object[][] RECHARGES = {{"100魔币", 10, 10.0, 100}, {"500魔币", 50, 45.0, 500}, {"1000魔币", 100, 88.0, 1000}};
    /** 会员：名字，价格（元），魔币价，flag（1 按月，6 激活 Windows 的永久会员，见 MembersIntroductionWindow） */
    private static final Object[][] MEMBERSHIPS = {{"金钻会员1个月", 10.0, 1000, 1}, {"金钻会员12个月", 98.0, 9800, 2}, {"永久激活", 198.0, 19800, 6}};

    private PayApi() {
    }

    static void register() {
        Backend.route("api/DaLong/GetRechargeList.aspx", PayApi::rechargeList);
        Backend.route("api/DaLong/GetMemberPriceList.aspx", PayApi::memberPrices);
        Backend.route("api/DaLong/MemberUpgradeByCoins.aspx", PayApi::upgrade);
        Backend.route("api/DaLong/BuyResource.aspx", PayApi::buyResource);
        Backend.route("api/GroupSale/GetGroupSaleList.aspx", PayApi::groupSalePrices);
        Backend.route("api/GroupSale/GetGroupAttendList.aspx", PayApi::groupSales);
        Backend.route("api/GroupSale/GetGroupAttendDetail.aspx", PayApi::groupSaleDetail);
        Backend.route("api/weichat_notify_url.aspx", PayApi::notifyUnpaid);
        Backend.route("api/alipay/alipay_notify_url_GroupSale.aspx", PayApi::notifyUnpaid);
        Backend.route("api/alipay/alipay_notify_url_MobileCoins.aspx", PayApi::notifyUnpaid);
    }

    static Object rechargeList(Req req) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < RECHARGES.length; i++) {
            list.add(Reply.obj("Title", RECHARGES[i][0], "OrgPrice", RECHARGES[i][1], "RealPrice", RECHARGES[i][2],
                    "Tips", "得" + RECHARGES[i][3] + "魔币", "flag", i + 1));
        }
        return Reply.json(Reply.obj("success", 1, "AdList", new ArrayList<>(), "RechargeList", list));
    }

    static Object memberPrices(Req req) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < MEMBERSHIPS.length; i++) {
            list.add(Reply.obj("Name", MEMBERSHIPS[i][0], "Price", MEMBERSHIPS[i][1], "Coins", MEMBERSHIPS[i][2], "flag", MEMBERSHIPS[i][3]));
        }
        return Reply.json(Reply.obj("success", 1, "AdList", new ArrayList<>(), "MemberPriceList", list));
    }

    /** 用魔币开通会员：回答魔币不足（会员只由测试自己的调用设） */
    static Object upgrade(Req req) {
        if (AccountApi.me(req) == null) {
            return Reply.common(0, "请先登录");
        }
        return Reply.common(0, "魔币不足，请先充值");
    }

    /** 资源的魔币价：Flag 1 主题（id），2 视频壁纸（id），3 字体（id 为字体名） */
    private static Store.Item resource(int flag, String id) {
        Store store = Backend.store();
        if (flag == 3) {
            for (Store.Item font : store.items("font")) {
                if (font.id.equals(id) || font.get("FontName").equals(id)) {
                    return font;
                }
            }
            return null;
        }
        return store.item(flag == 2 ? "video" : "theme", id);
    }

    /** 用魔币买资源：已买过的直接成功；魔币够时扣除 */
    static Object buyResource(Req req) {
        Store store = Backend.store();
        Store.User user = store.user(req.get("username"));
        int flag = req.num("Flag", 0);
        Store.Item item = resource(flag, req.get("id"));
        if (user == null) {
            return Reply.common(0, "请先登录");
        }
        if (item == null) {
            return Reply.common(0, "资源不存在");
        }
        String key = item.kind + item.id;
        if (user.bought.contains(key)) {
            return Reply.common(1, "已购买");
        }
        int price = TaskApi.parseInt(item.get("Favorablemobi"), 0);
        if (user.mobi < price) {
            return Reply.common(0, "魔币不足，请先充值");
        }
        if (price > 0) {
            store.credit(user, "mobi", -price, "购买" + (item.get("title").isEmpty() ? item.get("FontName") : item.get("title")));
        }
        user.bought.add(key);
        item.downloads++;
        return Reply.common(1, "购买成功");
    }

    static Object groupSalePrices(Req req) {
        List<Object> prices = new ArrayList<>();
        for (int i = 0; i < RECHARGES.length; i++) {
            prices.add(Reply.obj("flag", i + 1, "Title", RECHARGES[i][0], "MoBi", RECHARGES[i][3], "Price", RECHARGES[i][1],
                    "OrgPrice", RECHARGES[i][1], "Tips", "三人成团，团员各得" + RECHARGES[i][3] + "魔币"));
        }
        List<Object> sales = new ArrayList<>();
        // Flag：这个团可拼的充值价格（应用找 ",价格,"）
        StringBuilder flag = new StringBuilder(",");
        for (Object[] recharge : RECHARGES) {
            flag.append(recharge[1]).append(',');
        }
        sales.add(Reply.obj("Id", 1, "Ratio", 3, "FreeCount", 1, "Title", "三人团", "Flag", flag.toString()));
        return Reply.json(Reply.obj("Tips", "拼团充值更优惠", "RechargeList", prices, "GroupSaleList", sales));
    }

    /** 拼团的人数、奖励（魔币的百分之几）、免单人数、时长（小时），即 GetGroupSaleList 里的三人团 */
    private static final int GROUP_PERSONS = 3, GROUP_RATIO = 3, GROUP_FREE = 1, GROUP_HOURS = 24;

    /**
     * 一笔已付款的拼团充值（只由测试自己的调用 Backend.setPaid 来）：groupId 为空时开一个新团，否则参加这个
     * 还开着的团。团记在目录里（kind groupsale），成员在 Members 里。返回团号；没开成/没参加上时为 null
     */
    static String groupPaid(Store.User user, int price, String groupId) {
        Store store = Backend.store();
        Store.Item group = groupId == null || groupId.isEmpty() ? null : store.item("groupsale", groupId);
        if (group == null && groupId != null && !groupId.isEmpty()) {
            return null;
        }
        if (group == null) {
            Object[] recharge = null;
            for (Object[] r : RECHARGES) {
                recharge = (Integer) r[1] == price ? r : recharge;
            }
            if (recharge == null) {
                return null;
            }
            group = new Store.Item();
            group.kind = "groupsale";
            group.id = String.valueOf(store.nextId());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            group.fields.put("Starter", user.userName);
            group.fields.put("Price", String.valueOf(price));
            group.fields.put("MoBi", String.valueOf(recharge[3]));
            group.fields.put("StartDate", format.format(new Date()));
            group.fields.put("EndDate", format.format(new Date(System.currentTimeMillis() + GROUP_HOURS * 3600000L)));
            group.fields.put("Members", user.userName);
            store.catalogue.add(group);
        } else if (groupStatus(group, user) != 0) {
            return null;
        } else {
            group.fields.put("Members", group.get("Members") + "," + user.userName);
        }
        List<String> members = members(group);
        if (members.size() >= GROUP_PERSONS) {
            // 成团：团员各得充值的魔币和奖励
            int mobi = TaskApi.parseInt(group.get("MoBi"), 0);
            for (String member : members) {
                store.credit(store.user(member), "mobi", mobi + mobi * GROUP_RATIO / 100, "拼团充值");
            }
        }
        return group.id;
    }

    private static List<String> members(Store.Item group) {
        return Arrays.asList(group.get("Members").split(","));
    }

    /** 对看的人来说团的状态：0 开着（他没参加），1 开着（他参加了），2 过期失效，3 成团 */
    private static int groupStatus(Store.Item group, Store.User viewer) {
        if (members(group).size() >= GROUP_PERSONS) {
            return 3;
        }
        if (group.get("EndDate").compareTo(Store.now()) <= 0) {
            return 2;
        }
        return viewer != null && members(group).contains(viewer.userName) ? 1 : 0;
    }

    private static long leftSeconds(Store.Item group) {
        return Math.max(0, (Store.millis(group.get("EndDate")) - System.currentTimeMillis()) / 1000);
    }

    /** 团的 JSON（GroupInfoList 的一项，详情再加上价格和团员） */
    private static java.util.Map<String, Object> groupJson(Store.Item group, Store.User viewer) {
        Store.User starter = Backend.store().user(group.get("Starter"));
        return Reply.obj("Id", TaskApi.parseInt(group.id, 0), "Title", "三人团", "Status", groupStatus(group, viewer),
                "StillCount", Math.max(0, GROUP_PERSONS - members(group).size()), "UserName", starter.userName,
                "NickName", Store.nick(starter), "HeadUrl", starter.headImg, "StartDate", group.get("StartDate"),
                "EndDate", group.get("EndDate"), "LeftMiscSeconds", leftSeconds(group));
    }

    /** 拼团列表：不带 Flag 时是开着可参加的团；带 Flag 时是我参加的团，Flag 1 开着、2 成团、3 失效、0 全部 */
    static Object groupSales(Req req) {
        Store.User user = AccountApi.me(req);
        int flag = req.get("Flag").isEmpty() ? -1 : req.num("Flag", 0);
        List<Object> list = new ArrayList<>();
        for (Store.Item group : Backend.store().items("groupsale")) {
            int status = groupStatus(group, user);
            boolean mine = user != null && members(group).contains(user.userName);
            if (flag < 0 ? status <= 1 : mine && (flag == 0 || status == new int[]{0, 1, 3, 2}[flag])) {
                list.add(groupJson(group, user));
            }
        }
        return Reply.json(Reply.obj("success", 1, "Tips", "三人成团，团员各得充值的魔币", "GroupInfoList", req.page(list, "Page", 0, "PageSize", 20)));
    }

    /** 团的详情和团员；没有这个团时回答已结束（Status 2），应用提示"该拼团已失效" */
    static Object groupSaleDetail(Req req) {
        Store store = Backend.store();
        Store.Item group = store.item("groupsale", req.get("Id"));
        if (group == null) {
            return Reply.json(Reply.obj("success", 0, "Message", "拼团不存在", "Id", req.get("Id"), "Status", 2,
                    "AttendUserInfoList", new ArrayList<>()));
        }
        java.util.Map<String, Object> detail = groupJson(group, AccountApi.me(req));
        List<Object> people = new ArrayList<>();
        for (String member : members(group)) {
            Store.User user = store.user(member);
            people.add(Reply.obj("UserName", user.userName, "NickName", Store.nick(user), "HeadUrl", user.headImg));
        }
        detail.put("Id", group.id);
        detail.putAll(Reply.obj("success", 1, "PersonCount", GROUP_PERSONS, "FreeCount", GROUP_FREE, "Ratio", GROUP_RATIO,
                "MoBi", TaskApi.parseInt(group.get("MoBi"), 0), "Price", Double.parseDouble(group.get("Price")), "AttendUserInfoList", people));
        return Reply.json(detail);
    }

    /** 支付平台的到账通知：替身里没有付款会到账 */
    static Object notifyUnpaid(Req req) {
        return "fail";
    }
}
