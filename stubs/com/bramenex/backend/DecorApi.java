// Stand-in for the app's own server (see Backend): the decoration catalogue (catalogue.txt). Themes
// (lists by tab, category, colour, keyword and style; mine, bought, collected, friends'), theme
// detail, comments and votes, collecting; wallpapers and wallpaper subjects with download counts;
// fonts; theme subjects; keyword lists; uploading a made wallpaper. And the files behind them: the
// pictures under Resource/ and ThemeFile/ (plain placeholder pictures), a theme's package (a zip of
// the drawables it replaces), the fonts (a font file this machine has), the city list and the pet's
// frames and the chime's sound packs (zips made here).
// Callers: DecorCatalog.UrlBuilder (ThemeCenterWindow, ThemeWindow, ThemeAlbum, WallPaperAlbum,
// DecorThemeWindow, ThemeDetailWindow, WallpaperDetailWindow), ServerUrls (collect, upload),
// VideoWallpaperView/Window (keywords), SearchKeyUtils, MobileCircleApi (hot news, keywords),
// MobileToolUtils/ThemeManager (theme and font files), WeatherCityView (config.zip), pet/Dog,
// DownloadUtils (resource/sound/ packs for the chime).
package com.bramenex.backend;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 装饰目录
 */
final class DecorApi {
    /** 主题包替换的图（应用里的 drawable 名） */
    private static final String[] THEME_DRAWABLES = {"start", "bg_startmenu", "startmenu_bg", "desktop_mycomputer", "desktop_mydocument"};
    /** 找字体文件的目录 */
    private static final String[] FONT_DIRS = {"/usr/share/fonts", "/usr/local/share/fonts", System.getProperty("user.home") + "/.fonts"};

    private DecorApi() {
    }

    static void register() {
        Backend.route("tools/GetThemeList.aspx", DecorApi::themeList);
        Backend.route("tools/GetThemeDetail.aspx", DecorApi::themeDetail);
        Backend.route("tools/GetCommentList.aspx", DecorApi::comments);
        Backend.route("tools/Functions.aspx", DecorApi::functions);
        Backend.route("tools/CollectStyle.aspx", DecorApi::collect);
        Backend.route("tools/CancelCollectStyle.aspx", DecorApi::cancelCollect);
        Backend.route("tools/GetWallpaperList.aspx", DecorApi::wallpapers);
        Backend.route("tools/GetWallPaperSubjectImageList.aspx", DecorApi::subjectWallpapers);
        Backend.route("tools/GetWallPaperSubjectList.aspx", DecorApi::wallpaperSubjects);
        Backend.route("tools/GetThemeSubjectList.aspx", DecorApi::themeSubjects);
        Backend.route("tools/GetFontList.aspx", DecorApi::fonts);
        Backend.route("tools/GetKeywordList.aspx", DecorApi::keywords);
        Backend.route("tools/GetSearchKeyList.aspx", DecorApi::searchKeywords);
        Backend.route("tools/UploadWallpaper.aspx", DecorApi::uploadWallpaper);
        Backend.route("Resource/*", DecorApi::resource);
        Backend.route("ThemeFile/*", DecorApi::themeFile);
    }

    private static boolean matches(String value, String filter) {
        return filter.isEmpty() || value.toLowerCase(Locale.ROOT).contains(filter.toLowerCase(Locale.ROOT));
    }

    /** 用户对主题的状态：buy 买过，make 自己做的，其余空 */
    private static String status(Store.Item theme, Store.User user) {
        if (user == null) {
            return "";
        }
        if (user.userName.equals(theme.get("Author"))) {
            return "make";
        }
        return user.bought.contains("theme" + theme.id) ? "buy" : "";
    }

    private static void putPrices(Xml xml, Store.Item item) {
        xml.put("mobi", item.get("Favorablemobi").isEmpty() ? "0" : item.get("Favorablemobi"), "Price", item.get("Price"),
                "Favorablemobi", item.get("Favorablemobi"), "FavorablePrice", item.get("FavorablePrice"),
                "GoldRatio", item.get("GoldRatio"), "DiamondsRatio", item.get("DiamondsRatio"));
    }

    /**
     * 主题列表：type 为 new 最新，hot 下载最多，best 推荐，数字为分类，self 某人做的（userName），
     * save 收藏的，buy 买过的，friends 关注的人做的；color、key、style 过滤；页码从 0 起
     */
    static Object themeList(Req req) {
        Store store = Backend.store();
        Store.User user = store.user(req.get("userName"));
        String type = req.get("type");
        String style = req.get("style");
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item theme : store.items("theme")) {
            boolean keep;
            switch (type) {
                case "self":
                    keep = user != null && user.userName.equals(theme.get("Author"));
                    break;
                case "save":
                    keep = user != null && user.collected.contains(theme.id);
                    break;
                case "buy":
                    keep = user != null && user.bought.contains("theme" + theme.id);
                    break;
                case "friends":
                    keep = user != null && user.contacts.containsKey(theme.get("Author"));
                    break;
                case "best":
                    keep = "1".equals(theme.get("Best"));
                    break;
                case "":
                case "new":
                case "hot":
                    keep = true;
                    break;
                default:
                    keep = type.equals(theme.get("Category"));
            }
            if (keep && matches(theme.get("Color"), req.get("color")) && (matches(theme.get("title"), req.get("key"))
                    || matches(theme.get("Keyword"), req.get("key"))) && (style.isEmpty() || style.equals(theme.get("Style")))) {
                list.add(theme);
            }
        }
        if (type.equals("hot")) {
            list.sort((a, b) -> b.downloads - a.downloads);
        } else if (type.equals("new")) {
            list.sort((a, b) -> b.get("PublishDate").compareTo(a.get("PublishDate")));
        }
        Xml xml = Xml.doc().put("count", list.size());
        for (Store.Item theme : req.page(list, "page", 0, "pagesize", 12)) {
            xml.begin("theme").put("title", theme.get("title"), "package", theme.get("package"), "status", status(theme, user),
                    "id", theme.id, "resource", "");
            putPrices(xml, theme);
            xml.end();
        }
        return xml;
    }

    static Object themeDetail(Req req) {
        Store store = Backend.store();
        Store.User user = store.user(req.get("UserName"));
        Store.Item theme = store.item("theme", req.get("id"));
        Xml xml = Xml.doc();
        if (theme == null) {
            return xml;
        }
        Store.User author = store.user(theme.get("Author"));
        xml.put("title", theme.get("title"), "content", theme.get("content"), "package", theme.get("package"), "id", theme.id,
                "NickName", author == null ? "官方" : Store.nick(author), "UserName", theme.get("Author"),
                "FilePath", author == null ? Backend.imageUrl("official") : author.headImg, "Keyword", theme.get("Keyword"),
                "DownloadNum", theme.supports, "status", status(theme, user),
                "Attention", author != null && user != null && store.follows(user, author) ? 1 : 0,
                "PublishDate", theme.get("PublishDate"), "FileSize", theme.get("FileSize"), "resource", "",
                "IsFavorites", user != null && user.collected.contains(theme.id) ? 1 : 0, "Downloads", theme.downloads);
        putPrices(xml, theme);
        return xml;
    }

    /** 评论（新的在前，页码从 0 起） */
    static Object comments(Req req) {
        Store.Item theme = Backend.store().item("theme", req.get("id"));
        List<String[]> list = new ArrayList<>();
        if (theme != null) {
            for (String[] comment : theme.comments) {
                list.add(0, comment);
            }
        }
        Xml xml = Xml.doc().put("count", list.size());
        for (String[] comment : req.page(list, "page", 0, "pagesize", 10)) {
            Store.User user = Backend.store().user(comment[1]);
            xml.begin("comment").put("id", comment[0], "UserName", comment[1], "NickName", comment[2], "ContentText", comment[3],
                    "CommentDate", comment[4], "FilePath", user == null ? "" : user.headImg).end();
        }
        return xml;
    }

    /**
     * function：AddThemeSurpportNum（para1 主题，para2 +1/-1）回点赞数；AddThemeComment（para1 主题，
     * para2 昵称，para3 内容，para4 用户名）回评论数；AddWallDownloadNum（para1 目录，para2 图名）回下载数
     */
    static Object functions(Req req) {
        Store store = Backend.store();
        String function = req.get("function");
        Xml xml = Xml.doc();
        if (function.equals("AddThemeSurpportNum")) {
            Store.Item theme = store.item("theme", req.get("para1"));
            if (theme == null) {
                return xml;
            }
            theme.supports = Math.max(0, theme.supports + (req.num("para2", 1) < 0 ? -1 : 1));
            return xml.text(theme.supports);
        }
        if (function.equals("AddThemeComment")) {
            Store.Item theme = store.item("theme", req.get("para1"));
            String text = req.get("para3").trim();
            if (theme == null || text.isEmpty()) {
                return xml;
            }
            theme.comments.add(new String[]{String.valueOf(store.nextId()), req.get("para4"), req.get("para2"), text, Store.now()});
            return xml.text(theme.comments.size());
        }
        if (function.equals("AddWallDownloadNum")) {
            Store.Item wallpaper = wallpaper(req.get("para1"), req.get("para2"));
            if (wallpaper == null) {
                return xml;
            }
            wallpaper.downloads++;
            return xml.text(wallpaper.downloads);
        }
        return xml;
    }

    private static Object collectAnswer(Req req, boolean collect) {
        Store.User user = AccountApi.me(req);
        Store.Item theme = Backend.store().item("theme", req.get("StyleId"));
        Xml xml = Xml.doc().put("FingerPrint", req.get("FingerPrint"));
        if (user == null || theme == null) {
            return xml.put("success", 0);
        }
        if (collect) {
            user.collected.add(theme.id);
        } else {
            user.collected.remove(theme.id);
        }
        return xml.put("success", 1);
    }

    static Object collect(Req req) {
        return collectAnswer(req, true);
    }

    static Object cancelCollect(Req req) {
        return collectAnswer(req, false);
    }

    // ---- wallpapers ----

    private static Store.Item wallpaper(String dir, String photo) {
        for (Store.Item item : Backend.store().items("wallpaper")) {
            if (item.get("Dir").equals(dir) && item.id.equals(photo)) {
                return item;
            }
        }
        return null;
    }

    private static void writeWallpapers(Xml xml, List<Store.Item> list, Req req) {
        xml.put("count", list.size());
        for (Store.Item item : req.page(list, "page", 0, "pagesize", 12)) {
            xml.begin("wallpaper").put("PhotoName", item.id, "DirName", item.get("Dir"), "ParentDirName", item.get("ParentDir"),
                    "DownloadNum", item.downloads).end();
        }
    }

    /** 壁纸（type 为分类，空为全部；页码从 0 起） */
    static Object wallpapers(Req req) {
        List<Store.Item> list = new ArrayList<>();
        // 分类以排序字母开头（"a风景"）；new、hot 为全部
        String type = req.get("type").matches("new|hot") ? "" : req.get("type").replaceFirst("^[a-z](?=[^a-z])", "");
        for (Store.Item item : Backend.store().items("wallpaper")) {
            if (type.isEmpty() || type.equals(item.get("Category"))) {
                list.add(item);
            }
        }
        Xml xml = Xml.doc();
        writeWallpapers(xml, list, req);
        return xml;
    }

    /** 一个壁纸专题（dir）里的壁纸 */
    static Object subjectWallpapers(Req req) {
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item item : Backend.store().items("wallpaper")) {
            if (item.get("Dir").equals(req.get("dir")) && "WallPaperSubject".equals(item.get("ParentDir"))) {
                list.add(item);
            }
        }
        Xml xml = Xml.doc();
        writeWallpapers(xml, list, req);
        return xml;
    }

    private static Object subjects(Req req, String kind, String style) {
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item item : Backend.store().items(kind)) {
            if (style == null || style.isEmpty() || style.equals(item.get("Style"))) {
                list.add(item);
            }
        }
        Xml xml = Xml.doc().put("count", list.size());
        for (Store.Item item : req.page(list, "page", 0, "pagesize", 10)) {
            xml.begin("subject").put("title", item.get("title"), "content", item.get("content"),
                    "imgurl", Backend.baseUrl() + "Resource/WallPaperSubject/" + item.get("dir") + "/preview.png",
                    "dir", item.get("dir"), "key", item.get("key")).end();
        }
        return xml;
    }

    static Object wallpaperSubjects(Req req) {
        return subjects(req, "wallsubject", null);
    }

    /** 主题专题：style 为 windowsmore / androidmore */
    static Object themeSubjects(Req req) {
        return subjects(req, "themesubject", req.get("style").replace("more", ""));
    }

    /** 字体（type 为关键字；页码从 0 起），UserName 买过的 mobi 为 0 */
    static Object fonts(Req req) {
        Store.User user = Backend.store().user(req.get("UserName"));
        List<Store.Item> list = new ArrayList<>();
        for (Store.Item font : Backend.store().items("font")) {
            if (req.get("type").equals("buy") ? user != null && user.bought.contains("font" + font.id) : matches(font.get("FontName"), req.get("type"))) {
                list.add(font);
            }
        }
        Xml xml = Xml.doc().put("count", list.size());
        for (Store.Item font : req.page(list, "page", 0, "pagesize", 12)) {
            boolean bought = user != null && user.bought.contains("font" + font.id);
            xml.begin("font").put("FontName", font.get("FontName"), "Price", font.get("Price"), "Favorablemobi", font.get("Favorablemobi"),
                    "FavorablePrice", font.get("FavorablePrice"), "GoldRatio", font.get("GoldRatio"),
                    "DiamondsRatio", font.get("DiamondsRatio"), "mobi", bought ? 0 : font.get("Favorablemobi")).end();
        }
        return xml;
    }

    /** 热门关键字（keytype 1 视频壁纸） */
    static Object keywords(Req req) {
        Xml xml = Xml.doc().begin("list");
        int size = req.pageSize("pagesize", 10);
        for (Store.Item keyword : Backend.store().items("keyword")) {
            if (size-- > 0 && keyword.get("Type").equals(req.get("keytype").isEmpty() ? "1" : req.get("keytype"))) {
                xml.begin("keyword").put("title", keyword.get("title")).end();
            }
        }
        return xml.end();
    }

    /** 搜索热词：文字和搜索它的地址（url 属性）；key 时只要含它的 */
    static Object searchKeywords(Req req) {
        Xml xml = Xml.doc();
        int size = req.pageSize(req.has("pagesize") ? "pagesize" : "pageSize", 10);
        for (Store.Item keyword : Backend.store().items("keyword")) {
            String title = keyword.get("title");
            if (keyword.get("Type").equals("2") && matches(title, req.get("key")) && size-- > 0) {
                xml.putWithAttr("keyword", "url", Backend.baseUrl() + "tools/geturl.aspx?w=" + java.net.URLEncoder.encode(title,
                        StandardCharsets.UTF_8), title);
            }
        }
        return xml;
    }

    /** 上传自己做的壁纸，回它的地址 */
    static Object uploadWallpaper(Req req) throws Exception {
        Req.Upload file = req.files.isEmpty() ? null : req.files.get(0);
        if (file == null) {
            return Xml.doc().put("success", 0, "FilePath", "");
        }
        return Xml.doc().put("success", 1, "FilePath", Backend.saveUpload(file));
    }

    // ---- files ----

    /**
     * Resource/ 下的文件：fonts/名字.ttf 为字体，download/config.zip 为城市列表，pet/名字.zip 为宠物，
     * download/android.zip 为默认主题，sound/名字.zip 为报时声音包，其余图片为占位图；别的没有
     */
    static Object resource(Req req) throws IOException {
        String path = req.rawPath.substring("Resource/".length());
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".ttf")) {
            String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
            for (Store.Item font : Backend.store().items("font")) {
                if (font.get("FontName").equals(name)) {
                    File file = findFont(font.get("File"));
                    return file == null ? Reply.notFound(path) : Reply.file(file);
                }
            }
            return Reply.notFound(path);
        }
        if (lower.equals("download/config.zip")) {
            return zip(cityFiles());
        }
        if (lower.startsWith("pet/") && lower.endsWith(".zip")) {
            return zip(petFiles(path.substring(4, path.length() - 4)));
        }
        if (lower.equals("download/android.zip")) {
            return zip(themeFiles("android"));
        }
        if (lower.startsWith("sound/") && lower.endsWith(".zip")) {
            return zip(soundFiles(path.substring(6, path.length() - 4)));
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".png")) {
            return image(path);
        }
        return Reply.notFound(path);
    }

    /** ThemeFile/包名/包名.zip 为主题包，其余为预览图 */
    static Object themeFile(Req req) throws IOException {
        String path = req.rawPath.substring("ThemeFile/".length());
        if (path.toLowerCase(Locale.ROOT).endsWith(".zip")) {
            String pkg = path.substring(0, path.indexOf('/') < 0 ? 0 : path.indexOf('/'));
            for (Store.Item theme : Backend.store().items("theme")) {
                if (theme.get("package").equals(pkg)) {
                    theme.downloads++;
                    return zip(themeFiles(pkg));
                }
            }
            return Reply.notFound(path);
        }
        return image(path);
    }

    /** 占位图：小图、缩略图 160 见方，大图 480x800 */
    private static Reply image(String path) throws IOException {
        String lower = path.toLowerCase(Locale.ROOT);
        boolean small = lower.contains("/small/") || lower.contains("thumb") || lower.contains("preview");
        return new Reply(200, "image/png", Reply.pngBytes(path, small ? 160 : 480, small ? 160 : 800));
    }

    private static File findFont(String fileName) {
        for (String dir : FONT_DIRS) {
            File root = new File(dir);
            if (root.isDirectory()) {
                try {
                    java.util.Optional<java.nio.file.Path> found = Files.walk(root.toPath())
                            .filter(p -> p.getFileName().toString().equals(fileName)).findFirst();
                    if (found.isPresent()) {
                        return found.get().toFile();
                    }
                } catch (IOException | java.io.UncheckedIOException e) {
                    // 下一个目录
                }
            }
        }
        return null;
    }

    /** 主题包：res/drawable 下替换应用图的占位图 */
    private static List<Object[]> themeFiles(String pkg) throws IOException {
        List<Object[]> files = new ArrayList<>();
        for (String name : THEME_DRAWABLES) {
            files.add(new Object[]{"res/drawable/" + name + ".png", Reply.pngBytes(pkg + name, 96, 96)});
        }
        return files;
    }

    /** 报时声音包：整点的 alarm_00..23.mp3 和半点的 alarm.mp3（内容是占位的字节） */
    private static List<Object[]> soundFiles(String name) {
        List<Object[]> files = new ArrayList<>();
        files.add(new Object[]{"alarm.mp3", ("ID3 " + name + " alarm").getBytes(StandardCharsets.UTF_8)});
        for (int hour = 0; hour < 24; hour++) {
            String voice = String.format(Locale.ROOT, "alarm_%02d", hour);
            files.add(new Object[]{voice + ".mp3", ("ID3 " + name + " " + voice).getBytes(StandardCharsets.UTF_8)});
        }
        return files;
    }

    /** 城市列表：area.xml（省 b、市 c、区 d，名字在 v 属性）和 worldcity.xml，来自目录里的 area / world */
    private static List<Object[]> cityFiles() {
        List<Object[]> files = new ArrayList<>();
        for (String kind : new String[]{"area", "world"}) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><root>");
            for (Store.Item province : Backend.store().items(kind)) {
                xml.append("<b v=\"").append(Xml.escape(province.id)).append("\">");
                for (String city : province.get("Cities").split(";")) {
                    if (city.isEmpty()) {
                        continue;
                    }
                    String[] parts = city.split(":");
                    xml.append("<c v=\"").append(Xml.escape(parts[0])).append("\" u=\"\">");
                    if (parts.length > 1) {
                        for (String district : parts[1].split(",")) {
                            xml.append("<d v=\"").append(Xml.escape(district)).append("\" u=\"\"/>");
                        }
                    }
                    xml.append("</c>");
                }
                xml.append("</b>");
            }
            xml.append("</root>");
            files.add(new Object[]{(kind.equals("area") ? "area" : "worldcity") + ".xml", xml.toString().getBytes(StandardCharsets.UTF_8)});
        }
        return files;
    }

    /** 宠物：名字/readme（每行 "动作:目录"）和每个动作的几帧图 */
    private static List<Object[]> petFiles(String name) throws IOException {
        List<Object[]> files = new ArrayList<>();
        String[][] actions = {{"站着", "stand"}, {"走路", "walk"}, {"睡觉", "sleep"}};
        StringBuilder readme = new StringBuilder();
        for (String[] action : actions) {
            readme.append(action[0]).append(':').append(action[1]).append('\n');
            for (int frame = 1; frame <= 3; frame++) {
                files.add(new Object[]{name + "/" + action[1] + "/0" + frame + ".png", Reply.pngBytes(name + action[1] + frame, 120, 120)});
            }
        }
        files.add(0, new Object[]{name + "/readme", readme.toString().getBytes(StandardCharsets.UTF_8)});
        return files;
    }

    private static Reply zip(List<Object[]> files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Object[] file : files) {
                zip.putNextEntry(new ZipEntry((String) file[0]));
                zip.write((byte[]) file[1]);
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }
}
