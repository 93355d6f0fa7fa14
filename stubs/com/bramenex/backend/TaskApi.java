// Stand-in for the app's own server (see Backend): tasks and coins. The task centre (beginner
// tasks once, daily tasks each day; the tasks are in catalogue.txt), completing a task for coins,
// the video award, daily sign-in, system messages, the coin and MoBi records, invitation codes and
// apprentices, the pet (grown from the coins) and its ranking, exchanging coins for MoBi or cash.
// Callers: MobileCircleApi (getTaskList, completeTask, getInviteInfo,
// getApprenticeTributeInfos), task/ApiService, HomeHeaderView, SignView, MessageListWindow,
// NewMobileIncomeDetail, InviteCodeWindow, InviteWindow, InstallGetRedWindow, MobileToolUtils,
// pet/*, ExchangViewControl, ExchangeCodeWindow.
package com.bramenex.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 任务和金币
 */
final class TaskApi {
    /** 签到：连续第 n 天得的金币 */
    private static final int[] SIGN_PRIZES = {10, 20, 30, 40, 50, 60, 100};
    /** 兑换：1 元要的金币；1 魔币要的金币 */
    private static final int COINS_PER_YUAN = 1000;
    private static final int COINS_PER_MOBI = 100;
    /** 邀请：师傅和徒弟各得的金币 */
    private static final int INVITE_COINS = 500;

    private TaskApi() {
    }

    static void register() {
        Backend.route("api/makemoney/taskCenter.aspx", TaskApi::taskCenter);
        Backend.route("api/makemoney/addcoins.aspx", TaskApi::addCoins);
        Backend.route("api/AddCoins.aspx", TaskApi::addCoinsJson);
        Backend.route("api/receiveVideoAward.aspx", TaskApi::videoAward);
        Backend.route("api/makemoney/GetSignInfo.aspx", TaskApi::signInfo);
        Backend.route("api/makemoney/Sign.aspx", TaskApi::sign);
        Backend.route("api/makemoney/GetMessages.aspx", TaskApi::messages);
        Backend.route("api/DaLong/GetMobileCoinsList.aspx", TaskApi::mobiRecords);
        Backend.route("api/DaLong/GetGoldenCoinsList.aspx", TaskApi::coinRecords);
        Backend.route("api/makemoney/CommitInviteCode.aspx", TaskApi::commitInviteCode);
        Backend.route("api/makemoney/GetInviteWndInfos.aspx", TaskApi::inviteWindowInfo);
        Backend.route("api/makemoney/GetInviteInfo.aspx", TaskApi::inviteInfo);
        Backend.route("api/makemoney/GetApprenticeTributeInfos.aspx", TaskApi::apprentices);
        Backend.route("api/makemoney/GetAppRedPackageList.aspx", TaskApi::appRedPackages);
        Backend.route("api/makemoney/GetFristStartBanner.aspx", TaskApi::firstStartBanner);
        Backend.route("api/makemoney/GetIncomeDetail.aspx", TaskApi::incomeDetail);
        Backend.route("api/makemoney/GetPetDetail.aspx", TaskApi::petDetail);
        Backend.route("api/makemoney/GetAbilityRankList.aspx", TaskApi::abilityRank);
        Backend.route("api/makemoney/GetNewExchangeInfos.aspx", TaskApi::exchangeInfo);
        Backend.route("api/makemoney/ExchangeNew.aspx", TaskApi::exchange);
        Backend.route("api/ExchangeCode.aspx", TaskApi::exchangeCode);
    }

    /** 任务今天还能不能做：新手任务（和 action 的）只做一次，每日任务每天 Limit 次 */
    private static boolean due(Store.User user, Store.Item task) {
        String done = user.tasksDone.get(task.id);
        if (done == null) {
            return true;
        }
        if ("beginner".equals(task.get("Sort")) || "action".equals(task.get("Sort"))) {
            return false;
        }
        String[] parts = done.split("#");
        int limit = Math.max(1, parseInt(task.get("Limit"), 1));
        return !parts[0].equals(Store.today()) || (parts.length > 1 ? parseInt(parts[1], 1) : 1) < limit;
    }

    private static void markDone(Store.User user, Store.Item task) {
        String done = user.tasksDone.get(task.id);
        int count = 1;
        if (done != null && done.startsWith(Store.today())) {
            String[] parts = done.split("#");
            count = (parts.length > 1 ? parseInt(parts[1], 1) : 1) + 1;
        }
        user.tasksDone.put(task.id, Store.today() + "#" + count);
    }

    static int parseInt(String text, int def) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * 做完一个任务：得 Coins 金币（AddMoDou 得魔豆）。返回 0 没有这个任务/没登录，1 成功，2 今天做过了；
     * 得的数放在 award[0]
     */
    static int complete(Store.User user, String code, int[] award) {
        Store store = Backend.store();
        Store.Item task = store.item("task", code);
        if (user == null || task == null) {
            return 0;
        }
        if (!due(user, task)) {
            return 2;
        }
        markDone(user, task);
        award[0] = parseInt(task.get("Coins"), 0);
        store.credit(user, "AddMoDou".equals(code) ? "beans" : "coins", award[0], task.get("Name"));
        return 1;
    }

    static Object taskCenter(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        Xml xml = Xml.doc().put("success", user == null ? 0 : 1, "IsOtherDoTask", 0);
        for (String sort : new String[]{"beginner", "today"}) {
            String list = sort.equals("beginner") ? "BeginnerTask" : "TodayTask";
            xml.begin(list + "List");
            for (Store.Item task : store.items("task")) {
                if (!sort.equals(task.get("Sort"))) {
                    continue;
                }
                xml.begin(list).put("ID", task.id, "Name", task.get("Name"), "Detail", task.get("Detail"),
                        "Coins", task.get("Coins"), "TaskCode", task.id, "Icon", Backend.imageUrl("task_" + task.id),
                        "TaskSort", sort.equals("beginner") ? "NewerTask" : "DailyTask", "Status", user == null || due(user, task) ? 0 : 1).end();
            }
            xml.end();
        }
        xml.begin("HotExchangeList");
        for (Store.Item goods : store.items("goods")) {
            xml.begin("Goods").put("ID", goods.id, "SortCode", goods.get("SortCode"), "Name", goods.get("Name"),
                    "PreviewFile", Backend.imageUrl("goods_" + goods.id), "Memo", goods.get("Memo"), "AddTime", "",
                    "RemainNum", goods.get("RemainNum"), "Price", goods.get("Price"), "OrgPrice", goods.get("OrgPrice"),
                    "ChargCount", goods.downloads, "ValidTime", "", "ShelveTime", "", "Type", goods.get("Type"),
                    "EarnMoney", goods.get("Price")).end();
        }
        xml.end();
        return xml.put("CurrentCoins", user == null ? 0 : user.coins);
    }

    /** success 0/1/2；CurrentCoins 是这次得的金币（显示为 "+N"），Tips 是提示 */
    static Object addCoins(Req req) {
        Store.User user = AccountApi.me(req);
        int[] award = {0};
        String code = req.get("TaskCode");
        int status = complete(user, code, award);
        // 应用按 news（读新闻）、Search（搜索）报告；第一次也做完新手任务"首次阅读""首次搜索"
        complete(user, "news".equals(code) ? "new_FirstReading" : "Search".equals(code) ? "new_FirstSearch" : "", new int[1]);
        Store.Item task = Backend.store().item("task", code);
        String tips = status == 1 ? "完成任务：" + task.get("Name") : status == 2 ? "今天已完成该任务" : "";
        return Xml.doc().put("success", status, "CurrentCoins", award[0], "Tips", tips);
    }

    static Object addCoinsJson(Req req) {
        Store.User user = AccountApi.me(req);
        int[] award = {0};
        String code = req.get("TaskCode");
        // 带编号的任务码（day_playroll100_3、OpenCase2、TodayFinish1）算作它的前缀那个任务
        for (String prefix : new String[]{"day_playroll100", "OpenCase", "TodayFinish"}) {
            if (code != null && code.startsWith(prefix)) {
                code = prefix;
            }
        }
        int status = complete(user, code, award);
        return Reply.common(status, status == 1 ? "金币 +" + award[0] : status == 2 ? "今天已完成该任务" : "任务不存在");
    }

    static Object videoAward(Req req) {
        Store.User user = AccountApi.me(req);
        int[] award = {0};
        int status = complete(user, "VideoAward", award);
        return Reply.json(Reply.obj("result", status, "Coins", award[0],
                "Tips", status == 1 ? "观看视频奖励领取成功" : status == 2 ? "今天的视频奖励已领完" : "请先登录"));
    }

    // ---- sign-in ----

    /** 连续签到的天数（到今天或昨天为止） */
    private static int streak(Store.User user) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long day = 24L * 3600 * 1000;
        long cursor = System.currentTimeMillis();
        if (!user.signDays.contains(format.format(new Date(cursor)))) {
            cursor -= day;
        }
        int count = 0;
        while (user.signDays.contains(format.format(new Date(cursor)))) {
            count++;
            cursor -= day;
        }
        return count;
    }

    static Object signInfo(Req req) {
        Store.User user = AccountApi.me(req);
        Xml xml = Xml.doc();
        if (user == null) {
            return xml.put("isSignToday", 0);
        }
        boolean today = user.signDays.contains(Store.today());
        int streak = streak(user);
        int inCycle = streak % SIGN_PRIZES.length;
        if (today && inCycle == 0 && streak > 0) {
            inCycle = SIGN_PRIZES.length;
        }
        xml.put("isSignToday", today ? 1 : 0, "ResumeTips", "已连续签到" + streak + "天",
                "StatusTips", today ? "今天已签到，明天再来" : "今天签到可得" + SIGN_PRIZES[streak % SIGN_PRIZES.length] + "金币");
        xml.begin("SignList");
        for (int i = 0; i < SIGN_PRIZES.length; i++) {
            xml.begin("Sign").put("Day", "第" + (i + 1) + "天", "Prize", SIGN_PRIZES[i], "isSign", i < inCycle ? 1 : 0).end();
        }
        return xml.end();
    }

    static Object sign(Req req) {
        Store.User user = AccountApi.me(req);
        if (user == null) {
            return Xml.doc().put("success", 0, "Tips", "请先登录");
        }
        if (user.signDays.contains(Store.today())) {
            return Xml.doc().put("success", 2, "Tips", "今天已经签到过了");
        }
        int prize = SIGN_PRIZES[streak(user) % SIGN_PRIZES.length];
        user.signDays.add(Store.today());
        Backend.store().credit(user, "coins", prize, "签到");
        return Xml.doc().put("success", 1, "Tips", "签到成功，金币 +" + prize);
    }

    // ---- messages and records ----

    /** 消息：Type 0 给我的通告（收支记录），1 系统公告（catalogue 里的 notice）；页码从 0 起 */
    static Object messages(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        List<String[]> list = new ArrayList<>();
        if (req.num("Type", 0) == 1) {
            for (Store.Item notice : store.items("notice")) {
                list.add(new String[]{notice.id, notice.get("Title"), notice.get("Describe"), notice.get("Date")});
            }
        } else if (user != null) {
            for (Store.Notice notice : store.notices) {
                if (notice.userName.equals(user.userName)) {
                    list.add(0, new String[]{String.valueOf(notice.id), notice.title, notice.content, notice.time});
                }
            }
            for (Store.Income income : store.incomes) {
                if (income.userName.equals(user.userName)) {
                    list.add(0, new String[]{"", income.reason, (income.amount >= 0 ? "+" : "") + income.amount
                            + ("mobi".equals(income.currency) ? "魔币" : "beans".equals(income.currency) ? "魔豆" : "金币"), income.time});
                }
            }
        }
        Xml xml = Xml.doc().begin("MessageList");
        for (String[] message : req.page(list, "Page", 0, "PageSize", 20)) {
            xml.begin("Message").put("ID", message[0], "Title", message[1], "Describe", message[2], "Date", message[3]).end();
        }
        return xml;
    }

    /** 收支记录：Flag -2 全部，1 收入，-1 支出；页码从 0 起 */
    private static String records(Req req, String currency, String totalName) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        int flag = req.num("Flag", -2);
        List<Object> records = new ArrayList<>();
        int total = 0;
        if (user != null) {
            List<Store.Income> mine = new ArrayList<>();
            for (Store.Income income : store.incomes) {
                if (income.userName.equals(user.userName) && income.currency.equals(currency)) {
                    total += currency.equals("mobi") ? Math.max(0, -income.amount) : Math.max(0, income.amount);
                    if (flag == -2 || (flag == 1 && income.amount >= 0) || (flag == -1 && income.amount < 0)) {
                        mine.add(0, income);
                    }
                }
            }
            for (Store.Income income : req.page(mine, "Page", 0, "PageSize", 20)) {
                records.add(Reply.obj("Title", income.reason, "Amount", (income.amount >= 0 ? "+" : "") + income.amount,
                        "Describe", income.reason, "AddDate", income.time));
            }
        }
        List<Object> types = new ArrayList<>();
        types.add(Reply.obj("Title", "全部", "Flag", "-2"));
        types.add(Reply.obj("Title", "收入", "Flag", "1"));
        types.add(Reply.obj("Title", "支出", "Flag", "-1"));
        int current = user == null ? 0 : currency.equals("mobi") ? user.mobi : user.coins;
        return Reply.json(Reply.obj(totalName, String.valueOf(total), "CurrentCoins", String.valueOf(current),
                "RecordsInfoList", records, "QueryTypeList", types));
    }

    static Object mobiRecords(Req req) {
        return records(req, "mobi", "ConsumeCoins");
    }

    static Object coinRecords(Req req) {
        return records(req, "coins", "AllIncomeCoins");
    }

    // ---- invitation ----

    /** 填邀请码：Success 1 成功（双方各得金币），0 失败 */
    static Object commitInviteCode(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        String code = req.get("InviteCode").trim();
        if (user == null) {
            return Xml.doc().put("Success", 0, "Tips", "请先登录");
        }
        if (!user.invitedBy.isEmpty()) {
            return Xml.doc().put("Success", 0, "Tips", "你已经填过邀请码了");
        }
        for (Store.User master : store.users.values()) {
            if (master != user && master.inviteCode.equals(code)) {
                user.invitedBy = master.userName;
                store.credit(user, "coins", INVITE_COINS, "填写邀请码");
                store.credit(master, "coins", INVITE_COINS, "邀请好友 " + Store.nick(user));
                // 新手任务"填写邀请码"和"收徒弟"由此做完（金币即上面的）
                user.tasksDone.put("new_VerificatioCode", Store.today());
                master.tasksDone.put("new_CompleteApprentice", Store.today());
                return Xml.doc().put("Success", 1, "Tips", "邀请码填写成功，金币 +" + INVITE_COINS);
            }
        }
        return Xml.doc().put("Success", 0, "Tips", "邀请码不存在");
    }

    static Object inviteWindowInfo(Req req) {
        return Xml.doc().put("InviteCoinTips", "填写好友的邀请码，你和好友各得" + INVITE_COINS + "金币",
                "RecommendTips", "邀请好友下载，好友填写你的邀请码后你得" + INVITE_COINS + "金币", "IconUrl", Backend.imageUrl("invite"));
    }

    private static List<Store.User> apprenticesOf(Store.User master) {
        List<Store.User> list = new ArrayList<>();
        for (Store.User user : Backend.store().users.values()) {
            if (master.userName.equals(user.invitedBy)) {
                list.add(user);
            }
        }
        return list;
    }

    static Object inviteInfo(Req req) {
        Store.User user = AccountApi.me(req);
        Xml xml = Xml.doc().put("InviteCode", user == null ? "" : user.inviteCode,
                "Money", user == null ? 0 : apprenticesOf(user).size() * INVITE_COINS);
        return xml.begin("BannerList").end();
    }

    /** 徒弟列表（Date 0 今天，1 昨天，2 全部：按徒弟填我邀请码的那天）：每个徒弟为我贡献的金币；页码从 0 起 */
    static Object apprentices(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        Xml xml = Xml.doc();
        if (user == null) {
            return xml.put("ApprenticeCount", 0);
        }
        int date = req.num("Date", 2);
        String day = date == 0 ? Store.today()
                : date == 1 ? Store.yesterday() : "";
        List<Store.User> list = new ArrayList<>();
        for (Store.User apprentice : apprenticesOf(user)) {
            for (Store.Income income : store.incomes) {
                if (income.userName.equals(apprentice.userName) && income.reason.equals("填写邀请码") && income.time.startsWith(day)) {
                    list.add(apprentice);
                }
            }
        }
        int today = 0;
        for (Store.Income income : store.incomes) {
            if (income.userName.equals(user.userName) && income.reason.startsWith("邀请好友") && income.time.startsWith(Store.today())) {
                today += income.amount;
            }
        }
        xml.put("TotayCoinTips", "今日徒弟贡献 " + today + " 金币", "ApprenticeCount", list.size()).begin("ApprenticeList");
        for (Store.User apprentice : req.page(list, "Page", 0, "PageSize", 20)) {
            xml.begin("Apprentice").put("UserName", apprentice.userName, "UserNick", Store.nick(apprentice),
                    "HeadUrl", apprentice.headImg, "Coin", INVITE_COINS).end();
        }
        return xml.end();
    }

    /** 装应用领红包：最近领过的人 */
    static Object appRedPackages(Req req) {
        Store store = Backend.store();
        Xml xml = Xml.doc().put("MoreTips", "安装推荐的应用领金币", "MoreUrl", "").begin("TaskApp");
        for (int i = store.incomes.size() - 1, n = 0; i >= 0 && n < 20; i--) {
            Store.Income income = store.incomes.get(i);
            Store.Item task = store.item("task", "AppRedPackage");
            if (task != null && income.reason.equals(task.get("Name"))) {
                Store.User user = store.user(income.userName);
                xml.begin("Task").put("NickName", user == null ? income.userName : Store.nick(user), "Coins", income.amount).end();
                n++;
            }
        }
        return xml.end();
    }

    /** 首次启动的横幅：没有配置 */
    static Object firstStartBanner(Req req) {
        Store.Item banner = Backend.store().item("banner", "first");
        return Xml.doc().put("icon", banner == null ? "" : Backend.imageUrl("banner_first"), "url", banner == null ? "" : banner.get("url"));
    }

    // ---- pet ----

    private static int petLevel(Store.User user) {
        return 1 + Math.max(0, user.coins) / 100;
    }

    /** 宠物收益（金币收入）：Date 1 今天，2 昨天，其余全部；页码从 0 起 */
    static Object incomeDetail(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        int date = req.num("Date", 0);
        String day = date == 1 ? Store.today()
                : date == 2 ? Store.yesterday() : "";
        List<Store.Income> list = new ArrayList<>();
        if (user != null) {
            for (Store.Income income : store.incomes) {
                if (income.userName.equals(user.userName) && income.currency.equals("coins") && income.time.startsWith(day)) {
                    list.add(0, income);
                }
            }
        }
        Xml xml = Xml.doc();
        for (Store.Income income : req.page(list, "Page", 0, "PageSize", 20)) {
            xml.begin("IncomeInfo").put("Title", income.reason, "Describe", income.reason, "Coins", income.amount,
                    "AddDate", income.time).end();
        }
        return xml;
    }

    static Object petDetail(Req req) {
        Store.User user = AccountApi.me(req);
        if (user == null) {
            return Xml.doc();
        }
        int level = petLevel(user);
        return Xml.doc().put("Title", "小狗", "Describe", "陪你一起赚金币的小狗", "Type", "狗", "Level", level,
                "Experience", Math.max(0, user.coins) % 100, "MaxExperience", 100, "Hunger", 80, "Clean", 80, "Sleep", 80,
                "Happy", 80, "Ability", level * 10, "Icon", Backend.imageUrl("pet_icon"), "Image", Backend.imageUrl("pet_dog"),
                "Coins", user.coins, "AddDate", user.registerTime);
    }

    static Object abilityRank(Req req) {
        List<Store.User> list = new ArrayList<>(Backend.store().users.values());
        list.sort((a, b) -> b.coins - a.coins);
        Xml xml = Xml.doc();
        int rank = req.pageStart("Page", 0, "PageSize", 20);
        for (Store.User user : req.page(list, "Page", 0, "PageSize", 20)) {
            xml.begin("RankInfo").put("Ranking", ++rank, "NickName", Store.nick(user), "PetName", "小狗",
                    "Ability", petLevel(user) * 10, "Coins", user.coins).end();
        }
        return xml;
    }

    // ---- exchange ----

    static Object exchangeInfo(Req req) {
        Store.User user = AccountApi.me(req);
        List<Object> cash = new ArrayList<>();
        for (String money : new String[]{"1", "5", "10", "50"}) {
            cash.add(Reply.obj("Money", money, "Title", money + "元", "Tips", "需" + Integer.parseInt(money) * COINS_PER_YUAN + "金币"));
        }
        List<Object> mobi = new ArrayList<>();
        // 魔币也按元标价（应用拿余额和 Money 比）：1 元换 COINS_PER_YUAN / COINS_PER_MOBI 个魔币
        for (String money : new String[]{"1", "5", "10"}) {
            mobi.add(Reply.obj("Money", money, "Title", Integer.parseInt(money) * COINS_PER_YUAN / COINS_PER_MOBI + "魔币",
                    "Tips", "需" + Integer.parseInt(money) * COINS_PER_YUAN + "金币"));
        }
        // CurrentCoins 是金币折成的元（应用显示为 0.00 元，并和 Money 比）
        return Reply.json(Reply.obj("CurrentCoins", user == null ? 0 : user.coins / (double) COINS_PER_YUAN, "ExchangeMoneys", "",
                "AlipayAccount", user == null ? "" : user.aliPay, "AlipayName", user == null ? "" : user.aliPayName,
                "WeChatAccount", user == null ? "" : user.config.getOrDefault("WechatPayOpenId", ""),
                "WeChatName", user == null ? "" : user.config.getOrDefault("WechatPayName", ""),
                "WechatNickName", user == null ? "" : user.config.getOrDefault("WechatPayNick", ""),
                "WeChatHeadUrl", user == null ? "" : user.config.getOrDefault("WechatPayHead", ""),
                "AlipayExchangeTips", COINS_PER_YUAN + "金币兑换1元，提现到支付宝",
                "WechatExchangeTips", COINS_PER_YUAN + "金币兑换1元，提现到微信",
                "MagicCoinsExchangeTips", COINS_PER_MOBI + "金币兑换1魔币", "PriceInfoList", cash, "MagicCoinsPriceInfoList", mobi));
    }

    /** 兑换：PayCode Coins 换魔币，Alipay/Weichat 提现（要先绑定，扣金币，记一笔提现申请） */
    static Object exchange(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        int money = req.num("Coins", 0);
        String payCode = req.get("PayCode");
        if (user == null || money <= 0) {
            return Reply.common(0, "兑换失败");
        }
        boolean toMobi = payCode.equals("Coins");
        int cost = money * COINS_PER_YUAN;
        if (user.coins < cost) {
            return Reply.common(0, "金币不足");
        }
        if (!toMobi && (payCode.equalsIgnoreCase("Alipay") ? user.aliPay.isEmpty() : !user.config.containsKey("WechatPayOpenId"))) {
            return Reply.common(0, "请先绑定提现账号");
        }
        store.credit(user, "coins", -cost, toMobi ? "兑换魔币" : "提现" + money + "元");
        if (toMobi) {
            store.credit(user, "mobi", cost / COINS_PER_MOBI, "金币兑换");
            return Reply.common(1, "兑换成功，魔币 +" + cost / COINS_PER_MOBI);
        }
        return Reply.common(1, "提现申请已提交，" + money + "元将转到你绑定的账号");
    }

    /** 兑换码：catalogue 里没有的码无效 */
    static Object exchangeCode(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        Store.Item code = store.item("code", req.get("Code").trim());
        if (user == null || code == null || user.bought.contains("code" + code.id)) {
            return Reply.common(0, "兑换码无效");
        }
        user.bought.add("code" + code.id);
        store.credit(user, "coins", parseInt(code.get("Coins"), 0), "兑换码");
        return Reply.common(1, "兑换成功，金币 +" + code.get("Coins"));
    }
}
