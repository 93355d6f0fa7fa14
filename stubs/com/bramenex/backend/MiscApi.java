// Stand-in for the app's own server (see Backend): the rest. The uploaded files and placeholder
// pictures; the ad lists (no ad is served); the weather (the weather search page and its
// reading, and the city check: a stand-in forecast made from the city's name and the date); news
// subscription; quick chat phrases; the recommended shortcuts of the installed apps; the tool pages
// (icons, cursors, effects, songs, lyrics, side-bar styles), which list the catalogue's items that
// match the search, each setting the "cmd:" title its window reads; and the server's other HTML
// pages (help, rules, activities, portals...), each a plain page saying what it is.
// Callers: every caller of files/ and img/ addresses, AppIconPicker, MouseCursorControl,
// MobileEffect, SongSearchWindow, LyricSearchWindow, AlbumTile, CalendarWidget, NotesSidebar,
// MobileCircleApi (getCustomAdList, getAllCustomAdList, getAdListData, buildPortalUrl), ViewPaperAdHelper, OneMinusControl,
// InstalledAppDialog, NewSearchCenter, WeatherWidget(2), WeatherCityView, NewsOrderSettingWindow,
// ChatWindow, and the windows that open the pages (WebPanel, browser).
package com.bramenex.backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * 文件、广告、天气和网页
 */
final class MiscApi {
    private static final String[] WEATHER_STATES = {"晴", "多云", "阴", "小雨", "阵雨", "雷阵雨", "小雪"};
    private static final String[] WINDS = {"北风3级", "东风2级", "南风3级", "西风2级", "东北风4级"};
    private static final String[] DAYS = {"Today", "Tomorrow", "AfterTomorrow"};
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private static final Random RANDOM = new Random();

    /** 网页：路径，标题，说明 */
    private static final String[][] PAGES = {
            {"", "桌面", "桌面的网站首页"},
            {"home.aspx", "首页", "浏览器的首页"},
            {"share_windows.htm", "分享", "分享到社交平台的介绍页"},
            {"api/shareArticle.aspx", "分享的动态", "分享出去的动态或主题"},
            {"api/rule.aspx", "朋友圈规则", "朋友圈的使用规则"},
            {"api/publish_rule.aspx", "发布规则", "发布动态的规则"},
            {"api/remote_desktop_help.aspx", "远程桌面帮助", "远程桌面的使用说明"},
            {"API/help.aspx", "帮助", "视频壁纸和语音的帮助"},
            {"help/Laws.aspx", "用户协议", "用户服务协议"},
            {"help/Private.aspx", "隐私政策", "隐私政策"},
            {"help/PayTips.aspx", "支付说明", "充值和支付的说明"},
            {"help/GroupSale/index.html", "拼团说明", "拼团充值的说明"},
            {"Activity/GroupSale/Index.aspx", "拼团", "拼团活动"},
            {"Activity/RotatePan/RotateLot.aspx", "幸运转盘", "幸运转盘活动"},
            {"Activity/videoshare/signrule.html", "签到规则", "分享视频签到的规则"},
            {"Tasks/money_hall.aspx", "赚钱大厅", "做任务赚金币"},
            {"Tasks/turntable.aspx", "大转盘", "金币大转盘"},
            {"Tasks/invite_friend.aspx", "邀请好友", "邀请好友赚金币"},
            {"api/makemoney/help/index.aspx", "赚钱说明", "邀请好友和做任务的说明"},
            {"api/makemoney/help/problem.aspx", "常见问题", "赚钱的常见问题"},
            {"api/makemoney/help/shareOne.aspx", "分享赚钱", "分享赚钱（一）"},
            {"api/makemoney/help/shareTwo.aspx", "分享赚钱", "分享赚钱（二）"},
            {"api/makemoney/help/qrcode.aspx", "我的二维码", "邀请好友的二维码"},
            {"ThemeDIY/MobileIndex.aspx", "制作主题", "在线制作主题和壁纸"},
            {"tools/SearchQQShow.aspx", "QQ秀", "挑选QQ秀"},
            {"PaypalReq.aspx", "PayPal", "PayPal 支付"},
            {"sns.aspx", "社区", "社区"},
            {"boker.aspx", "博客", "博客"},
            {"girl.aspx", "美女", "美女图片"},
            {"bbs.aspx", "论坛", "论坛"},
            {"notes.aspx", "记事本", "记事本"},
            {"Picture.aspx", "图片", "图片"},
            {"video.aspx", "视频", "视频"},
            {"Chat.aspx", "聊天室", "聊天室"},
            {"farmer.aspx", "农场", "农场"},
            {"forum_bbs.aspx", "论坛", "论坛版块"},
            {"forum_chat.aspx", "闲聊", "闲聊版块"},
            {"forum_info.aspx", "资讯", "资讯版块"},
            {"contact.aspx", "联系我们", "官方交流群"},
            {"help/index.aspx", "帮助", "朋友圈的帮助"},
            {"imagehome.aspx", "图片", "图片首页"},
            {"liveradio.aspx", "电台", "网络电台"},
            {"ring/index.aspx", "铃声", "铃声下载"},
    };

    /**
     * 工具页：路径，标题，目录里的种类，点一项时页面设的标题（%1$s 项的文件地址，%2$s 歌曲的文件名或样式的颜色设置），
     * 各窗口（AppIconPicker、MouseCursorControl、MobileEffect、SongSearchWindow、LyricSearchWindow、
     * AlbumTile、CalendarWidget、NotesSidebar、WeatherWidget2）读这个标题
     */
    private static final String[][] TOOLS = {
            {"Tools/SearchPngIcon.aspx", "图标", "pngicon", "cmd:%1$s"},
            {"Tools/GetMouseIcon.aspx", "鼠标指针", "mouse", "cmd:mouse:%1$s"},
            {"Tools/GetEffectIcon.aspx", "特效图标", "effect", "cmd:effects:%1$s"},
            {"Tools/SongSearch.aspx", "歌曲搜索", "song", "cmd:%1$s,%2$s"},
            {"Tools/LrcSearch.aspx", "歌词搜索", "lrc", "cmd:%1$s"},
            {"Tools/GetClassicAlbum.aspx", "经典相册", "albumbg", "cmd:setalbumbg:%1$s|%2$s"},
            {"Tools/GetClassicCalendar.aspx", "经典日历", "calendarbg", "cmd:setcalendarbg:%1$s|%2$s"},
            {"Tools/GetClassicNotes.aspx", "经典便签", "notesbg", "cmd:setnotesbg:%1$s|%2$s"},
            {"Tools/GetClassicWeather.aspx", "经典天气", "weatherbg", "cmd:setweatherbg:%1$s|%2$s"},
    };

    private MiscApi() {
    }

    static void register() {
        Backend.route("files/*", MiscApi::file);
        Backend.route("img/*", MiscApi::image);
        Backend.route("api/GetAppList.aspx", MiscApi::appAds);
        Backend.route("api/GetAppList_New.aspx", MiscApi::appAds);
        Backend.route("API/GetAppForTheme.aspx", MiscApi::themeAds);
        Backend.route("tools/getappslist.aspx", MiscApi::desktopApps);
        Backend.route("tools/getadlist.aspx", MiscApi::bannerAds);
        Backend.route("tools/geturl.aspx", MiscApi::portal);
        Backend.route("tools/weathersearch.aspx", MiscApi::weatherSearch);
        Backend.route("api/GetWeatherData.aspx", MiscApi::weatherData);
        Backend.route("Tools/GetWeather.aspx", MiscApi::weatherCity);
        Backend.route("tools/NewsSubscription.aspx", MiscApi::newsColumns);
        Backend.route("tools/NewsSubscriptionSetting.aspx", MiscApi::saveNewsSetting);
        Backend.route("tools/GetArticleList.aspx", MiscApi::chatPhrase);
        for (String[] tool : TOOLS) {
            Backend.route(tool[0], req -> toolPage(req, tool));
        }
        for (String[] page : PAGES) {
            Backend.route(page[0], req -> Reply.page(page[1], page[2]));
        }
    }

    static Object file(Req req) throws Exception {
        String name = req.rawPath.substring("files/".length());
        if (name.contains("/") || name.contains("..")) {
            return Reply.notFound(name);
        }
        Store.Item item = toolFile(name);
        if (item != null && !new File(Backend.filesDir(), name).isFile()) {
            // 工具页的歌词是目录里的 Text，歌曲是 2 秒静音的 WAV（8 kHz、8 位、单声道）
            byte[] data = item.kind.equals("lrc") ? item.get("Text").replace("\\r\\n", "\r\n").getBytes(StandardCharsets.UTF_8)
                    : wav(16000);
            return new Reply(200, item.kind.equals("lrc") ? "text/plain; charset=utf-8" : "audio/wav", data);
        }
        return Reply.file(new File(Backend.filesDir(), name));
    }

    /** 目录里 File 为 name 的工具页的项；没有时为 null */
    private static Store.Item toolFile(String name) {
        for (Store.Item item : Backend.store().catalogue) {
            if (name.equals(item.get("File"))) {
                return item;
            }
        }
        return null;
    }

    private static byte[] wav(int samples) throws java.io.IOException {
        byte[] silence = new byte[samples];
        java.util.Arrays.fill(silence, (byte) 128);
        javax.sound.sampled.AudioFormat format = new javax.sound.sampled.AudioFormat(8000, 8, 1, false, false);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new java.io.ByteArrayInputStream(silence), format, samples),
                javax.sound.sampled.AudioFileFormat.Type.WAVE, out);
        return out.toByteArray();
    }

    /**
     * 工具页：列出目录里这一种的、名字含搜索词（q，或 n：GBK 文字的 Base64）每个词的项；没有搜索词时全列。
     * 每项是一个链接，点它页面把标题设成窗口要的 "cmd:..."
     */
    static Object toolPage(Req req, String[] tool) throws Exception {
        String query = req.get("q");
        if (query.isEmpty() && !req.get("n").isEmpty()) {
            query = new String(java.util.Base64.getMimeDecoder().decode(req.get("n")), "GBK");
        }
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(Xml.escape(tool[1]))
                .append("</title></head><body><form method=\"get\"><input type=\"hidden\" name=\"flag\" value=\"")
                .append(Xml.escape(req.get("flag"))).append("\"><input name=\"q\" value=\"").append(Xml.escape(query))
                .append("\"><input type=\"submit\" value=\"搜索\"></form><ul>");
        for (Store.Item item : Backend.store().items(tool[2])) {
            boolean match = true;
            for (String word : query.trim().split("\\s+")) {
                match &= item.get("Name").toLowerCase().contains(word.toLowerCase());
            }
            if (!match) {
                continue;
            }
            String url = item.get("File").isEmpty() ? Backend.imageUrl(tool[2] + "_" + item.id) : Backend.baseUrl() + "files/" + item.get("File");
            String command = String.format(tool[3], url, tool[2].equals("song") ? item.get("Name") + url.substring(url.lastIndexOf('.')) : item.get("Colors"));
            html.append("<li><a href=\"javascript:void(0)\" onclick=\"document.title=").append(Xml.escape(Reply.json(command)))
                    .append("\">").append(item.get("File").isEmpty() ? "<img src=\"" + Xml.escape(url) + "\">" : "")
                    .append(Xml.escape(item.get("Name"))).append("</a></li>");
        }
        return new Reply(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static Object image(Req req) throws Exception {
        String name = req.rawPath.substring("img/".length());
        return Reply.png(name.replaceAll("\\.png$", ""));
    }

    /** 应用推荐广告：不投放广告，列表都是空的 */
    static Object appAds(Req req) {
        return Xml.doc().put("WapsGiveBean", 0, "ContactUrl", Backend.baseUrl() + "contact.aspx")
                .begin("BannerAd").end().begin("ListAd").end().begin("SigleAd").end().begin("SearchAd").end().begin("HtmlAd").end();
    }

    static Object themeAds(Req req) {
        return Reply.json(Reply.obj("Success", 1, "Message", "", "Data", new ArrayList<>()));
    }

    /** "-1 屏"的推荐快捷方式：请求 apps 里列的应用（逗号隔开的包名），标题取包名的最后一段 */
    static Object desktopApps(Req req) {
        Xml xml = Xml.doc();
        for (String pkg : req.get("apps").trim().split("\\s*,\\s*")) {
            if (!pkg.isEmpty()) {
                xml.begin("App").put("packagename", pkg, "title", pkg.substring(pkg.lastIndexOf('.') + 1),
                        "downurl", Backend.baseUrl() + "files/" + pkg + ".apk", "iconurl", Backend.imageUrl("app_" + pkg)).end();
            }
        }
        return xml;
    }

    static Object bannerAds(Req req) {
        return Xml.doc();
    }

    /** 门户和搜索：type 为 novel / bookmark / game / taobao，w 为搜索词 */
    static Object portal(Req req) {
        if (!req.get("w").isEmpty()) {
            return Reply.page("搜索：" + req.get("w"), "关于“" + req.get("w") + "”的搜索结果");
        }
        switch (req.get("type")) {
            case "novel":
                return Reply.page("小说", "小说书城");
            case "bookmark":
                return Reply.page("网址导航", "常用网址");
            case "game":
                return Reply.page("游戏", "网页游戏");
            case "taobao":
                return Reply.page("购物", "购物导航");
            default:
                return Reply.page("导航", "网址导航");
        }
    }

    // ---- weather ----

    /** 替身里本机所在的城市（自动定位的结果） */
    static final String LOCAL_CITY = "北京";

    /** 城市名去掉 "天气"、":" 之后的部分 */
    private static String cityOf(String text) {
        String city = text.replace("天气", "").trim();
        int colon = city.indexOf(':');
        return colon >= 0 ? city.substring(0, colon) : city;
    }

    /** 替身预报：由城市名和日期定，同城同日相同。"星期,图标,天气,风,低~高,哪天" 用 | 连起 */
    private static String forecast(String city) {
        StringBuilder sb = new StringBuilder();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < DAYS.length; i++) {
            Random random = new Random((city + day.get(Calendar.YEAR) + day.get(Calendar.DAY_OF_YEAR)).hashCode());
            int state = random.nextInt(WEATHER_STATES.length);
            int low = 5 + random.nextInt(15);
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(WEEKDAYS[day.get(Calendar.DAY_OF_WEEK) - 1]).append(',').append(Backend.imageUrl("weather_" + state)).append(',')
                    .append(WEATHER_STATES[state]).append(',').append(WINDS[random.nextInt(WINDS.length)]).append(',')
                    .append(low).append("℃~").append(low + 4 + random.nextInt(8)).append("℃,").append(DAYS[i]);
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return sb.toString();
    }

    /** 天气搜索页（版本检查把搜索地址指到这里）：页里 data-weather 写着城市和预报 */
    static Object weatherSearch(Req req) {
        String city = cityOf(req.get("q"));
        if (city.isEmpty()) {
            // 只搜 "天气"（自动定位）：搜索页给出本机所在城市的天气
            city = LOCAL_CITY;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Xml.escape(req.get("q"))
                + "</title></head><body><div id=\"weather\" data-weather=\"" + Xml.escape(city + "^" + forecast(city)) + "\">"
                + Xml.escape(city) + "天气</div></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    /** 读出天气搜索页里的城市和预报："城市^预报"；读不到时回空 */
    static Object weatherData(Req req) {
        String page = req.get("data");
        int at = page.indexOf("data-weather=\"");
        if (at < 0) {
            return "";
        }
        int end = page.indexOf('"', at + 14);
        return end < 0 ? "" : page.substring(at + 14, end).replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"");
    }

    /** 选城市时的检查：认识的城市（目录的 area / world 里有的）回 "cmd:城市|预报" */
    static Object weatherCity(Req req) {
        String city = cityOf(req.get("city"));
        for (String kind : new String[]{"area", "world"}) {
            for (Store.Item province : Backend.store().items(kind)) {
                if (province.id.equals(city) || province.get("Cities").contains(city)) {
                    return "<title>cmd:" + city + "|" + forecast(city) + "</title>";
                }
            }
        }
        return "<title>cmd:</title>";
    }

    // ---- news, phrases ----

    static Object newsColumns(Req req) {
        Store.User user = AccountApi.me(req);
        Xml xml = Xml.doc().put("NewConfig", user == null ? "" : user.config.getOrDefault("NewsSetting", ""));
        for (Store.Item column : Backend.store().items("newscolumn")) {
            xml.begin("NewsColumn").put("NewsCode", column.id, "ColumnName", column.get("ColumnName"),
                    "ColumnDescription", column.get("ColumnDescription"), "IconUrl", Backend.imageUrl("news_" + column.id)).end();
        }
        return xml;
    }

    static Object saveNewsSetting(Req req) {
        Store.User user = AccountApi.me(req);
        if (user == null) {
            return Xml.doc().put("success", 0);
        }
        user.config.put("NewsSetting", req.get("SettingInfo"));
        return Xml.doc().put("success", 1);
    }

    /** 聊天的快捷短语：目录里随机的一条 */
    static Object chatPhrase(Req req) {
        List<Store.Item> phrases = Backend.store().items("phrase");
        Xml xml = Xml.doc();
        if (!phrases.isEmpty()) {
            xml.begin("comment").put("ContentText", phrases.get(RANDOM.nextInt(phrases.size())).get("text")).end();
        }
        return xml;
    }
}
