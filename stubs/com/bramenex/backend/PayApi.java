// Stand-in for the app's own server (see Backend): prices, purchases and payment. The price lists
// of MoBi recharge, membership and group buying; buying a theme, font or video wallpaper with MoBi
// (the MoBi leave the buyer, or "not enough"); the membership upgrade, which answers "not enough
// MoBi"; group buying, of which none exist since no payment completes; the payment providers'
// notify URLs, which answer unpaid. Only a test's own call (Backend.setPaid / setGolden) pays.
// Callers: MembersIntroductionWindow, MembersPayWindow, RechargeMBWindow, CommitGroupMBWindow,
// GroupSaleListWindow, GroupSaleBanner, NewGroupSaleWindow, MyGroupSaleListWindow,
// MyCollageDetailWindow, CollageResultWindow, BuyClickListener, pay tasks (notify URLs).
package com.bramenex.backend;

import java.util.ArrayList;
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

    /** 拼团：要付款才开团，付款都不会完成，所以没有团 */
    static Object groupSales(Req req) {
        return Reply.json(Reply.obj("success", 1, "Tips", "", "GroupInfoList", new ArrayList<>()));
    }

    /** 没有开成的团：按已结束（Status 2）回答，应用提示"该拼团已失效" */
    static Object groupSaleDetail(Req req) {
        return Reply.json(Reply.obj("success", 0, "Message", "拼团不存在", "Id", req.get("id"), "Status", 2,
                "AttendUserInfoList", new ArrayList<>()));
    }

    /** 支付平台的到账通知：替身里没有付款会到账 */
    static Object notifyUnpaid(Req req) {
        return "fail";
    }
}
