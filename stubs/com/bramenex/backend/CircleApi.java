// Stand-in for the app's own server (see Backend): the circle feed ("mobile circle"). Publishing
// articles (text, images, voice, video with its frame), the lists (everyone's, the followed
// people's, one user's, the hot ones), detail, reply pages, praise, reply, delete, set on top for
// MoBi and cancel, delete reply, "about me", the visibility/top ranges, the cover picture.
// Callers: MobileCircleApi (getArticleList, getArticleDetail, getArticleReplies, operateArticle,
// deleteReply, getAboutMeList, getRangeList, publishArticle, setCover), ArticleListView(2),
// show/ArticleListView, AboutMeView, PublishWindow, MylHeadViewControl.
package com.bramenex.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 朋友圈
 */
final class CircleApi {
    /** 发布范围：RangeType = 下标；内容，所需魔币，置顶小时数（0 为不置顶） */
    static final Object[][] RANGES = {
            {"所有人可见", 0, 0}, {"好友可见", 0, 0}, {"仅自己可见", 0, 0},
            {"置顶1小时", 10, 1}, {"置顶6小时", 50, 6}, {"置顶12小时", 100, 12}, {"置顶24小时", 200, 24}};
    /** 列表里每篇带的回复条数（回复详情的第一页，PageSize 50），其余的在 getReplyList 里分页取 */
    private static final int INLINE_REPLIES = 50;

    private CircleApi() {
    }

    static void register() {
        Backend.route("api/getArticleList.aspx", CircleApi::articleList);
        Backend.route("api/getArticleListDetail.aspx", CircleApi::articleDetail);
        Backend.route("api/getReplyList.aspx", CircleApi::replyList);
        Backend.route("api/articleOperate.aspx", CircleApi::operate);
        Backend.route("api/deleteReply.aspx", CircleApi::deleteReply);
        Backend.route("api/getAboutMeList.aspx", CircleApi::aboutMe);
        Backend.route("api/GetRangeList.aspx", CircleApi::rangeList);
        Backend.route("api/publishArticle.aspx", CircleApi::publish);
        Backend.route("api/setCover.aspx", CircleApi::setCover);
    }

    private static Store.Article article(String id) {
        for (Store.Article article : Backend.store().articles) {
            if (String.valueOf(article.id).equals(id)) {
                return article;
            }
        }
        return null;
    }

    private static boolean onTop(Store.Article article) {
        return !article.topUntil.isEmpty() && article.topUntil.compareTo(Store.now()) > 0;
    }

    /** viewer 能看到这篇吗（范围 1 好友可见要互相关注，2 仅自己可见） */
    private static boolean visible(Store.Article article, Store.User viewer) {
        if (viewer != null && viewer.userName.equals(article.userName)) {
            return true;
        }
        if (article.range == 2) {
            return false;
        }
        if (article.range == 1) {
            Store store = Backend.store();
            return viewer != null && store.relationship(viewer, store.user(article.userName)) == 3;
        }
        return true;
    }

    /** 写一篇；viewer 决定 IsPraised、IsFavorite 和 Relationship */
    static void writeArticle(Xml xml, Store.Article article, Store.User viewer) {
        Store store = Backend.store();
        Store.User author = store.user(article.userName);
        xml.begin("Article").put("ID", article.id, "InfoID", article.id, "InfoType", article.type,
                "UserName", article.userName, "NickName", author == null ? article.userName : Store.nick(author),
                "HeadImg", author == null ? "" : author.headImg, "PublishTime", article.time,
                "Relationship", viewer == null || author == null ? 4 : store.relationship(viewer, author),
                "Content", article.content, "AdInfo", "", "VisitCount", article.visits,
                "PraisedCount", article.praised.size(), "ReplyCount", article.replies.size(),
                "MemberType", author != null && author.golden ? 4 : 1, "RangeType", article.range,
                "Latitude", article.latitude, "Longitude", article.longitude, "Location", article.location,
                "IsPraised", viewer != null && article.praised.contains(viewer.userName) ? 1 : 0,
                "IsFavorite", viewer != null && article.favorites.contains(viewer.userName) ? 1 : 0,
                "IsPublic", onTop(article) ? 1 : 0, "ExpireTime", article.topUntil);
        xml.begin("FileList");
        for (String[] file : article.files) {
            xml.begin("File").put("Url", file[0], "SmallUrl", file[1], "FileSize", file[2], "Ext", file[3]).end();
        }
        xml.end().begin("PraisedList");
        for (String name : article.praised) {
            Store.User user = store.user(name);
            xml.begin("Praised").put("UserName", name, "UserNick", user == null ? name : Store.nick(user)).end();
        }
        xml.end();
        writeReplies(xml, article.replies.subList(0, Math.min(INLINE_REPLIES, article.replies.size())));
        xml.end();
    }

    private static void writeReplies(Xml xml, List<Store.ArticleReply> replies) {
        Store store = Backend.store();
        xml.begin("ReplyList");
        for (Store.ArticleReply reply : replies) {
            Store.User user = store.user(reply.userName);
            Store.User to = store.user(reply.toUserName);
            xml.begin("Reply").put("ID", reply.id, "UserName", reply.userName, "UserNick", user == null ? reply.userName : Store.nick(user),
                    "ToUserName", reply.toUserName, "ToUserNick", to == null ? "" : Store.nick(to), "Content", reply.content,
                    "PublishTime", reply.time).end();
        }
        xml.end();
    }

    /**
     * 列表：Position 0 所有人的，1 我关注的人和我的，2 UserName 自己的，3 视频（最热的在前）；
     * isTop "0" 不把置顶的放前面，gender 1 只要女生、2 只要男生；IsVideo "1" 只要视频；页码从 0 起
     */
    static Object articleList(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        int position = req.num("Position", 0);
        String gender = req.get("gender");
        boolean videoOnly = position == 3 || "1".equals(req.get("IsVideo"));
        List<Store.Article> list = new ArrayList<>();
        for (Store.Article article : store.articles) {
            Store.User author = store.user(article.userName);
            if (author == null || !visible(article, user)) {
                continue;
            }
            if (position == 1 && (user == null || (author != user && !store.follows(user, author)))) {
                continue;
            }
            if (position == 2 && author != user) {
                continue;
            }
            if (videoOnly && !article.video) {
                continue;
            }
            if (!gender.isEmpty() && position != 2 && !gender.equals(String.valueOf(genderCode(author.sex)))) {
                continue;
            }
            list.add(article);
        }
        Collections.reverse(list);
        if (position == 3) {
            list.sort((a, b) -> (b.praised.size() + b.replies.size() + b.hot) - (a.praised.size() + a.replies.size() + a.hot));
        } else if (!"0".equals(req.get("isTop")) && position != 2) {
            list.sort((a, b) -> Boolean.compare(onTop(b), onTop(a)));
        }
        Xml xml = Xml.doc().put("success", 1).begin("ArticleList");
        for (Store.Article article : req.page(list, "Page", 0, "PageSize", 10)) {
            writeArticle(xml, article, user);
        }
        return xml;
    }

    /** 1 女，2 男（与 gender 参数相同） */
    static int genderCode(String sex) {
        String lower = sex == null ? "" : sex.toLowerCase();
        return lower.contains("女") || lower.contains("小姐") || lower.contains("miss") || lower.contains("female")
                || lower.equals("1") ? 1 : 2;
    }

    static Object articleDetail(Req req) {
        Store.User user = AccountApi.me(req);
        Store.Article article = article(req.get("ArticleID"));
        Xml xml = Xml.doc().begin("ArticleList");
        if (article != null && visible(article, user)) {
            article.visits++;
            writeArticle(xml, article, user);
        }
        return xml;
    }

    /** 回复一页（页码从 0 起，按时间先后） */
    static Object replyList(Req req) {
        Store.Article article = article(req.get("ID"));
        Xml xml = Xml.doc().put("success", article == null ? 0 : 1);
        writeReplies(xml, article == null ? new ArrayList<Store.ArticleReply>() : req.page(article.replies, "Page", 0, "PageSize", 10));
        return xml;
    }

    /** Praise（赞/取消赞），Reply（Para1 回复谁，Para2 内容），DeleteArticle，Hot（Para1 范围），CancelTOP */
    static Object operate(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        Store.Article article = article(req.get("Id"));
        Xml xml = Xml.doc().put("FingerPrint", req.get("FingerPrint"));
        if (user == null) {
            return xml.put("success", 0, "ResultText", "请先登录");
        }
        if (article == null || !visible(article, user)) {
            return xml.put("success", 0, "ResultText", "该动态已被删除");
        }
        boolean mine = article.userName.equals(user.userName);
        switch (req.get("Operate")) {
            case "Praise":
                if (!article.praised.remove(user.userName)) {
                    article.praised.add(user.userName);
                }
                return xml.put("success", 1);
            case "Reply":
                String content = req.get("Para2").trim();
                if (content.isEmpty()) {
                    return xml.put("success", 0, "ResultText", "回复内容不能为空");
                }
                Store.ArticleReply reply = new Store.ArticleReply();
                reply.id = store.nextId();
                reply.articleId = article.id;
                reply.userName = user.userName;
                Store.User to = store.user(req.get("Para1"));
                reply.toUserName = to == null ? "" : to.userName;
                reply.content = content;
                reply.time = Store.now();
                article.replies.add(reply);
                return xml.put("success", 1, "ReplyID", reply.id);
            case "DeleteArticle":
                if (!mine) {
                    return xml.put("success", 0, "ResultText", "只能删除自己的动态");
                }
                store.articles.remove(article);
                return xml.put("success", 1);
            case "Hot":
                int range = req.num("Para1", -1);
                if (!mine || range < 0 || range >= RANGES.length) {
                    return xml.put("success", 0, "ResultText", "操作失败");
                }
                String error = applyRange(user, article, range);
                return error == null ? xml.put("success", 1) : xml.put("success", 0, "ResultText", error);
            case "CancelTOP":
                if (!mine) {
                    return xml.put("success", 0, "ResultText", "操作失败");
                }
                article.topUntil = "";
                return xml.put("success", 1);
            default:
                return xml.put("success", 0, "ResultText", "操作失败");
        }
    }

    /** 设发布范围，置顶的扣魔币；魔币不够时返回错误文字 */
    private static String applyRange(Store.User user, Store.Article article, int range) {
        int price = (Integer) RANGES[range][1];
        int hours = (Integer) RANGES[range][2];
        if (user.mobi < price) {
            return "魔币不足，请先充值";
        }
        if (price > 0) {
            Backend.store().credit(user, "mobi", -price, (String) RANGES[range][0]);
        }
        if (hours > 0) {
            article.topUntil = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + hours * 3600000L));
            article.hot++;
        } else {
            article.range = range;
        }
        return null;
    }

    /** success 0 为已删除（调用方只认 0），1 为失败 */
    static Object deleteReply(Req req) {
        Store.User user = AccountApi.me(req);
        Store.Article article = article(req.get("ArticleId"));
        if (user == null || article == null) {
            return Xml.doc().put("success", 1);
        }
        for (Store.ArticleReply reply : article.replies) {
            if (String.valueOf(reply.id).equals(req.get("ReplyID"))
                    && (reply.userName.equals(user.userName) || article.userName.equals(user.userName))) {
                article.replies.remove(reply);
                return Xml.doc().put("success", 0);
            }
        }
        return Xml.doc().put("success", 1);
    }

    /** 与我有关：别人对我的动态的回复和对我的回复，新的在前，页码从 0 起 */
    static Object aboutMe(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        List<Object[]> list = new ArrayList<>();
        if (user != null) {
            for (Store.Article article : store.articles) {
                for (Store.ArticleReply reply : article.replies) {
                    if (!reply.userName.equals(user.userName)
                            && (article.userName.equals(user.userName) || reply.toUserName.equals(user.userName))) {
                        list.add(new Object[]{article, reply});
                    }
                }
            }
        }
        list.sort((a, b) -> ((Store.ArticleReply) b[1]).time.compareTo(((Store.ArticleReply) a[1]).time));
        Xml xml = Xml.doc().begin("ArticleList");
        for (Object[] item : req.page(list, "Page", 0, "PageSize", 10)) {
            Store.Article article = (Store.Article) item[0];
            Store.ArticleReply reply = (Store.ArticleReply) item[1];
            Store.User from = store.user(reply.userName);
            Store.User author = store.user(article.userName);
            Store.User to = store.user(reply.toUserName);
            xml.begin("Article").put("ReplyID", reply.id, "ReplyContent", reply.content,
                    "ReplyUserHeadImg", from == null ? "" : from.headImg, "ReplyUserName", reply.userName,
                    "ReplyUserNick", from == null ? reply.userName : Store.nick(from), "ArticleContent", article.content,
                    "ArticleId", article.id, "ArticleImageUrl", article.files.isEmpty() ? "" : article.files.get(0)[1],
                    "ArticType", article.type, "PublishTime", reply.time.replace('-', '/'), // 调用方按 yyyy/MM/dd HH:mm:ss 读
                    "NickName", author == null ? article.userName : Store.nick(author), "UserName", article.userName,
                    "ToNickName", to == null ? "" : Store.nick(to));
            writeReplies(xml, article.replies.subList(0, Math.min(INLINE_REPLIES, article.replies.size())));
            xml.end();
        }
        return xml;
    }

    static Object rangeList(Req req) {
        Xml xml = Xml.doc();
        for (int i = 0; i < RANGES.length; i++) {
            xml.begin("RangeInfo").put("RangeType", i, "RangeContent", RANGES[i][0], "BeanNumber", RANGES[i][1],
                    "RangeTime", RANGES[i][2]).end();
        }
        return xml;
    }

    /**
     * 发布：Type 2 图片，3 视频（file1 为截帧），4 语音，5 文字；Content 为正文，Range 为范围（置顶的扣魔币）
     */
    static Object publish(Req req) throws Exception {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        Xml xml = Xml.doc().put("FingerPrint", req.get("FingerPrint"));
        if (user == null) {
            return xml.put("success", 0, "ResultText", "请先登录");
        }
        int type = req.num("Type", 5);
        if (req.get("Content").trim().isEmpty() && req.files.isEmpty()) {
            return xml.put("success", 0, "ResultText", "内容不能为空");
        }
        int range = Math.max(0, Math.min(RANGES.length - 1, req.num("Range", 0)));
        Store.Article article = new Store.Article();
        article.id = store.nextId();
        String error = applyRange(user, article, range);
        if (error != null) {
            return xml.put("success", 0, "ResultText", error);
        }
        article.userName = user.userName;
        article.type = type;
        article.video = type == 3 || type == 6;
        article.content = req.get("Content");
        article.ext = req.get("Ext");
        article.shareType = req.num("ShareType", 0);
        article.latitude = req.get("Latitude");
        article.longitude = req.get("Longitude");
        article.location = req.get("Location");
        article.time = Store.now();
        article.millis = System.currentTimeMillis();
        for (Req.Upload file : req.files) {
            String url = Backend.saveUpload(file);
            // 语音的 Ext 是客户端传来的时长（秒），其余的是扩展名
            String ext = type == 4 ? article.ext : file.fileName.contains(".") ? file.fileName.substring(file.fileName.lastIndexOf('.') + 1) : "";
            article.files.add(new String[]{url, url, String.valueOf(file.data.length), ext});
        }
        store.articles.add(article);
        return xml.put("success", 1, "ArticleID", article.id, "ImgPath", article.files.isEmpty() ? "" : article.files.get(0)[0],
                "ResultText", "发布成功");
    }

    static Object setCover(Req req) throws Exception {
        Store.User user = AccountApi.me(req);
        Req.Upload file = req.file("file");
        Xml xml = Xml.doc().put("FingerPrint", req.get("FingerPrint"));
        if (user == null || file == null) {
            return xml.put("success", 0);
        }
        user.coverImg = Backend.saveUpload(file);
        return xml.put("success", 1, "CoverIMG", user.coverImg);
    }
}
