// Stand-in for the app's own server (see Backend): video wallpapers. The categories (catalogue.txt),
// the list of videos (catalogue.txt's and those the users published: a video and its frame),
// filtered by category, keyword and "bought", publishing one, counting downloads, and the daily
// video-share sign-in.
// Callers: VideoWallpaperWindow, VideoWallpaperView, VideoListPage, MobileCircleApi (uploadVideo,
// setVideoDownCount), VideoShareWindow.
package com.bramenex.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 视频壁纸
 */
final class VideoApi {
    /** 分享视频签到：连续第 n 天得的金币 */
    private static final int[] SHARE_PRIZES = {20, 20, 30, 30, 40, 40, 100};

    private VideoApi() {
    }

    static void register() {
        Backend.route("API/GetCategoryList.aspx", VideoApi::categories);
        Backend.route("API/GetVideoList.aspx", VideoApi::videos);
        Backend.route("api/VideoWallpaperPublish.aspx", VideoApi::publish);
        Backend.route("api/SetVideoDownCount.aspx", VideoApi::downCount);
        Backend.route("api/GetVideoShareSignInfo.aspx", VideoApi::shareSignInfo);
        Backend.route("api/VideoShareSign.aspx", VideoApi::shareSign);
    }

    static Object categories(Req req) {
        List<Object> list = new ArrayList<>();
        for (Store.Item category : Backend.store().items("videocategory")) {
            list.add(Reply.obj("code", category.id, "name", category.get("name")));
        }
        return Reply.json(Reply.obj("data", list));
    }

    /** 视频：category 分类（空、0 或 null 为全部），key 关键字，isbuy 1 只要买过的、2 只要自己上传的；页码从 0 起 */
    static Object videos(Req req) {
        Store store = Backend.store();
        Store.User user = store.user(req.get("username"));
        String category = req.get("category");
        String key = req.get("key").trim();
        boolean boughtOnly = "1".equals(req.get("isbuy"));
        boolean uploadedOnly = "2".equals(req.get("isbuy"));
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item video : store.items("video")) {
            boolean bought = user != null && user.bought.contains("video" + video.id);
            if ((category.isEmpty() || category.equals("0") || category.equals("null") || category.equals(video.get("Category")))
                    && (key.isEmpty() || video.get("Name").contains(key)) && (!boughtOnly || bought)
                    && (!uploadedOnly || user != null && user.userName.equals(video.get("Uploader")))) {
                list.add(0, video);
            }
        }
        List<Object> data = new ArrayList<>();
        for (Store.Item video : req.page(list, "page", 0, "pagesize", 21)) {
            Store.User uploader = store.user(video.get("Uploader"));
            boolean bought = user != null && (user.bought.contains("video" + video.id) || user.userName.equals(video.get("Uploader")));
            data.add(Reply.obj("ID", Integer.parseInt(video.id), "OldID", 0, "Name", video.get("Name"), "Des", video.get("Des"),
                    "Pic", url(video.get("Pic")), "Preview", url(video.get("Pic")), "Video", url(video.get("Video")), "SortCode", video.get("Category"),
                    "AddTime", video.get("AddTime"), "BuyCount", String.valueOf(video.downloads), "BuyFlag", bought ? 1 : 0,
                    "Price", video.get("Price"), "Favorablemobi", TaskApi.parseInt(video.get("Favorablemobi"), 0),
                    "mobi", bought ? 0 : TaskApi.parseInt(video.get("Favorablemobi"), 0), "DownCount", String.valueOf(video.downloads),
                    "FavorablePrice", video.get("FavorablePrice"), "GoldRatio", video.get("GoldRatio"),
                    "DiamondsRatio", video.get("DiamondsRatio"), "Size", TaskApi.parseInt(video.get("Size"), 0) / 1048576.0,
                    "Uploader", video.get("Uploader"), "NickName", uploader == null ? "" : Store.nick(uploader),
                    "HeadIMG", uploader == null ? "" : uploader.headImg));
        }
        return Reply.json(Reply.obj("data", data));
    }

    /** catalogue.txt 里的地址相对于服务器（如 img/video201.mp4），上传的是完整地址 */
    private static String url(String address) {
        return address.isEmpty() || address.startsWith("http") ? address : Backend.baseUrl() + address;
    }

    /** 发布视频壁纸：file 为视频，file1 为截帧；免费 */
    static Object publish(Req req) throws Exception {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        Req.Upload video = req.file("file");
        if (user == null || video == null) {
            return Xml.doc().put("success", 0, "Tips", "发布失败");
        }
        Req.Upload frame = req.file("file1");
        Store.Item item = new Store.Item();
        item.kind = "video";
        item.id = String.valueOf(store.nextId());
        Map<String, String> fields = item.fields;
        fields.put("Name", req.get("Title"));
        fields.put("Des", req.get("Title"));
        fields.put("Video", Backend.saveUpload(video));
        fields.put("Pic", frame == null ? Backend.imageUrl("video_" + item.id) : Backend.saveUpload(frame));
        // 没给分类的（客户端上传时不给）归到第一个分类
        fields.put("Category", req.get("Category").isEmpty() ? store.items("videocategory").get(0).id : req.get("Category"));
        fields.put("Uploader", user.userName);
        fields.put("AddTime", Store.now());
        fields.put("Size", String.valueOf(video.data.length));
        fields.put("Price", "0");
        fields.put("Favorablemobi", "0");
        store.catalogue.add(item);
        return Xml.doc().put("success", 1, "Tips", "发布成功");
    }

    static Object downCount(Req req) {
        Store.Item video = Backend.store().item("video", req.get("id"));
        if (video != null) {
            video.downloads++;
        }
        return Xml.doc().put("success", video == null ? 0 : 1);
    }

    private static Set<String> shareDays(Store.User user) {
        String days = user.config.getOrDefault("VideoShareDays", "");
        return new LinkedHashSet<>(days.isEmpty() ? new ArrayList<String>() : Arrays.asList(days.split(",")));
    }

    private static int streak(Set<String> days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        long cursor = System.currentTimeMillis();
        if (!days.contains(format.format(new Date(cursor)))) {
            cursor -= 24L * 3600 * 1000;
        }
        int count = 0;
        while (days.contains(format.format(new Date(cursor)))) {
            count++;
            cursor -= 24L * 3600 * 1000;
        }
        return count;
    }

    /** 分享视频签到的信息和可分享的视频（页码从 0 起） */
    static Object shareSignInfo(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        Set<String> days = user == null ? new LinkedHashSet<String>() : shareDays(user);
        boolean today = days.contains(Store.today());
        int streak = streak(days);
        int inCycle = today && streak > 0 && streak % SHARE_PRIZES.length == 0 ? SHARE_PRIZES.length : streak % SHARE_PRIZES.length;
        List<Object> signs = new ArrayList<>();
        for (int i = 0; i < SHARE_PRIZES.length; i++) {
            signs.add(Reply.obj("Day", "第" + (i + 1) + "天", "isSign", i < inCycle ? 1 : 0, "Prize", SHARE_PRIZES[i] + "金币"));
        }
        List<Store.Item> all = new ArrayList<>(store.items("video"));
        List<Object> videos = new ArrayList<>();
        for (Store.Item video : req.page(all, "Page", 0, "PageSize", 10)) {
            videos.add(Reply.obj("ID", Integer.parseInt(video.id), "Title", video.get("Name"), "CoverUrl", url(video.get("Pic")),
                    "VideoUrl", url(video.get("Video")), "ShareUrl", Backend.baseUrl() + "api/shareArticle.aspx?id=" + video.id,
                    "ViewCount", video.downloads));
        }
        return Reply.json(Reply.obj("isSignToday", today ? 1 : 0, "ShareCount", days.size(), "ResumeTips", "已连续签到" + streak + "天",
                "StatusTips", today ? "今天已签到" : "分享一个视频后签到可得" + SHARE_PRIZES[streak % SHARE_PRIZES.length] + "金币",
                "NextdayTips", "明天签到可得" + SHARE_PRIZES[(streak + (today ? 0 : 1)) % SHARE_PRIZES.length] + "金币",
                "SignList", signs, "VideoList", videos));
    }

    static Object shareSign(Req req) {
        Store.User user = AccountApi.me(req);
        if (user == null) {
            return Reply.common(0, "请先登录");
        }
        Set<String> days = shareDays(user);
        if (days.contains(Store.today())) {
            return Reply.common(0, "今天已经签到过了");
        }
        int prize = SHARE_PRIZES[streak(days) % SHARE_PRIZES.length];
        days.add(Store.today());
        user.config.put("VideoShareDays", String.join(",", days));
        Backend.store().credit(user, "coins", prize, "分享视频签到");
        return Reply.common(1, "签到成功，金币 +" + prize);
    }
}
