/*
 * Models catalog data for themes, wallpapers, subjects and fonts, and UrlBuilder holds the static
 * helpers that work on it. Request builders collect "name=value" pairs, skip absent values, and
 * join them onto a server endpoint with "?" and then "&". Image helpers splice names into fixed
 * paths under themeServerUrl. The parsers clear the caller's list, add one holder per matching
 * XmlDom tag, derive image URLs through the path helpers and return the raw count text.
 * ThemeSummary condenses a parsed ThemeItem or ThemeDetail, and the inflate helpers return null
 * instead of throwing.
 */
package com.ixvaria;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.sollanix.mobiletool.BooleanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DecorCatalog {
    /**
     * Subtracts the padding on both sides from the screen width and splits the rest into two
     * columns with integer division. The height is then 1.6666666 times the width, truncated.
     * Example: screenWidth 1080 and padding 20 give (1080 - 40) / 2 = 520 wide and 520 * 1.6666666
     * = 866.66, so 866 high. Returns {width, height}.
     */
    public static int[] computeCardSize(Context context) {
        int cardWidth = (com.sollanix.mobiletool.Setting.screenWidth - context.getResources().getDimensionPixelSize(R.dimen.decor_padding) * 2) / 2;
        return new int[]{cardWidth, (int) (cardWidth * 1.6666666f)};
    }

    /**
     * Receives the whole text of a node from parseText.
     */
    public static class TextValue {
        public String text;
    }

    /**
     * Compact view of a theme, built from either a list item or a full detail; only these five
     * fields are kept.
     */
    public static class ThemeSummary {
        public String title;
        public String packageName;
        public String id;
        public int favorableMobi;
        public String imageUrl;

        /**
         * A null item leaves every field at its default (null or 0). Only this constructor sets
         * imageUrl.
         */
        public ThemeSummary(ThemeItem item) {
            if (item == null) {
                return;
            }
            this.title = item.title;
            this.packageName = item.packageName;
            this.id = item.id;
            this.favorableMobi = item.favorableMobi;
            String status = item.status;
            this.imageUrl = item.imageUrl;
        }

        /**
         * detail must not be null. imageUrl stays null because ThemeDetail carries no preview
         * field.
         */
        public ThemeSummary(ThemeDetail detail) {
            this.title = detail.title;
            this.packageName = detail.packageName;
            this.id = detail.id;
            this.favorableMobi = detail.favorableMobi;
            String userName = detail.userName;
            String status = detail.status;
        }
    }

    /**
     * Filled by parseWallpapers. smallUrl and imageUrl are derived there from the directory and
     * photo names, not read from the response.
     */
    public static class WallpaperItem {
        public String photoName;
        public String dirName;
        public String imageUrl;
        public String downloadNum;
        public String smallUrl;
        public String parentDir;
    }

    /**
     * Filled by parseThemeDetail. Each String field takes whatever its matching tag yields, while
     * mobi and favorite change only when their tags carry text.
     */
    public static class ThemeDetail {
        public String packageName;
        public String attention;
        public String title;
        public String content;
        public String diamondsRatio;
        public String downloadNum;
        public int favorableMobi;
        public String favorablePrice;
        public String fileSize;
        public String filePath;
        public String goldRatio;
        public String id;
        public int mobi;
        public String nickName;
        public String price;
        public String publishDate;
        public String resource;
        public String status;
        public String userName;
        public String keyword;
        public int favorite;
    }

    /**
     * Shared by parseThemeList and parseFonts. Font entries are told apart by status "font_flag"
     * and leave packageName, id and resource null.
     */
    public static class ThemeItem {
        public String packageName;
        public int mobi;
        public String diamondsRatio;
        public String imageUrl;
        public int favorableMobi;
        public String favorablePrice;
        public String goldRatio;
        public String title;
        public String id;
        public String resource;
        public String status;
        public String price;
    }

    /**
     * Filled by parseSubjects; category comes from the caller and every other field from the
     * subject's child tags.
     */
    public static class SubjectItem {
        public String title;
        public String imageUrl;
        public String content;
        public String dir;
        public String category;
        public String key;
    }

    public static class UrlBuilder {
        /**
         * Inflating with a null root means the layout's root attributes are not resolved against a
         * parent. Any exception returns null, including a ClassCastException when the root view is
         * not a LinearLayout, so callers must check the result.
         */
        public static LinearLayout inflateAlbumDecor(Context context) {
            try {
                return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.fos_decor_item_album, null);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same pattern as inflateAlbumDecor, but the layout's root must be a FrameLayout.
         */
        public static FrameLayout inflateThemeDecor(Context context) {
            try {
                return (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fos_decor_item_theme, null);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Same pattern for the wallpaper card layout; returns null on any inflation or cast
         * failure.
         */
        public static FrameLayout inflateWallpaperDecor(Context context) {
            try {
                return (FrameLayout) LayoutInflater.from(context).inflate(R.layout.fos_decor_item_wallpaper, null);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Adds type, page and pagesize in that order, skipping a null type and a negative page or
         * pageSize; zero is still sent. Example: (null, 2, 20) gives serverBaseUrl +
         * "tools/GetWallpaperList.aspx?page=2&pagesize=20", and (null, -1, -1) gives the bare
         * endpoint.
         */
        public static String getWallpaperListUrl(String type, int page, int pageSize) {
            ArrayList arrayList = new ArrayList();
            if (type != null) {
                arrayList.add("type=" + com.sollanix.mobiletool.Setting.urlEncode(type));
            }
            if (page >= 0) {
                arrayList.add("page=" + page);
            }
            if (pageSize >= 0) {
                arrayList.add("pagesize=" + pageSize);
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetWallpaperList.aspx");
            // The first pair gets "?" and every later one "&", so no separator is emitted when the
            // list is empty. The other URL builders in this class join their pairs the same way.
            for (int i = 0; i < arrayList.size(); i++) {
                if (i == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i)));
                }
            }
            return stringBuffer.toString();
        }

        /**
         * Built on themeServerUrl, not serverBaseUrl; dir is inserted unchanged.
         */
        public static String getWallpaperPreviewUrl(String dir) {
            return com.sollanix.mobiletool.Setting.themeServerUrl + "Resource/WallPaperSubject/" + dir + "/preview.png";
        }

        /**
         * Uses TextUtils.isEmpty, so empty strings are skipped as well as nulls. The query order
         * is type, color, key, page, pagesize, userName, style, which differs from the argument
         * order. userName is appended as given, while the other text values go through urlEncode.
         */
        public static String getThemeListUrl(String type, String color, String key, int page, int pageSize, String style, String userName) {
            ArrayList arrayList = new ArrayList();
            if (!TextUtils.isEmpty(type)) {
                arrayList.add("type=" + com.sollanix.mobiletool.Setting.urlEncode(type));
            }
            if (!TextUtils.isEmpty(color)) {
                arrayList.add("color=" + com.sollanix.mobiletool.Setting.urlEncode(color));
            }
            if (!TextUtils.isEmpty(key)) {
                arrayList.add("key=" + com.sollanix.mobiletool.Setting.urlEncode(key));
            }
            if (page >= 0) {
                arrayList.add("page=" + page);
            }
            if (pageSize >= 0) {
                arrayList.add("pagesize=" + pageSize);
            }
            if (!TextUtils.isEmpty(userName)) {
                arrayList.add("userName=" + userName);
            }
            if (!TextUtils.isEmpty(style)) {
                arrayList.add("style=" + com.sollanix.mobiletool.Setting.urlEncode(style));
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetThemeList.aspx");
            for (int i = 0; i < arrayList.size(); i++) {
                if (i == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i)));
                }
            }
            Log.d("DecorCatalog", "ThemeListURL = " + stringBuffer.toString());
            return stringBuffer.toString();
        }

        /**
         * Large thumbnail "03.jpg" under the package's Thumb folder; getThemeSmallThumbUrl and
         * getThemeCoverUrl use "s_01.jpg" and "01.jpg" in the same folder.
         */
        public static String getThemeThumbUrl(String packageName) {
            return com.sollanix.mobiletool.Setting.themeServerUrl + "ThemeFile/" + packageName + "/Thumb/03.jpg";
        }

        /**
         * i is sent as page and i2 as pagesize, each only when not negative; a null style is
         * skipped.
         */
        public static String getThemeSubjectListUrl(String style, int i, int i2) {
            ArrayList arrayList = new ArrayList();
            if (style != null) {
                arrayList.add("style=" + com.sollanix.mobiletool.Setting.urlEncode(style));
            }
            if (i >= 0) {
                arrayList.add("page=" + i);
            }
            if (i2 >= 0) {
                arrayList.add("pagesize=" + i2);
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetThemeSubjectList.aspx");
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                if (i3 == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i3)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i3)));
                }
            }
            return stringBuffer.toString();
        }

        /**
         * Small variant of getResourceUrl that adds a "small" folder and an "hh_" prefix. Example:
         * ("A", "B", "c") gives themeServerUrl + "Resource/A/B/small/hh_c.jpg".
         */
        public static String getResourceSmallUrl(String parentDir, String dirName, String photoName) {
            return com.sollanix.mobiletool.Setting.themeServerUrl + "Resource/" + parentDir + "/" + dirName + "/small/hh_" + photoName + ".jpg";
        }

        /**
         * Same small-image pattern with the parent folder fixed to WallPaperSubject.
         */
        public static String getWallpaperSubjectSmallUrl(String dirName, String photoName) {
            return com.sollanix.mobiletool.Setting.themeServerUrl + "Resource/WallPaperSubject/" + dirName + "/small/hh_" + photoName + ".jpg";
        }

        /**
         * id is appended unencoded; i is the page number.
         */
        public static String getCommentListUrl(String id, int i, int pageSize) {
            ArrayList arrayList = new ArrayList();
            if (id != null) {
                arrayList.add("id=" + id);
            }
            if (i >= 0) {
                arrayList.add("page=" + i);
            }
            if (pageSize >= 0) {
                arrayList.add("pagesize=" + pageSize);
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetCommentList.aspx");
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                if (i2 == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i2)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i2)));
                }
            }
            return stringBuffer.toString();
        }

        public static String getThemeSmallThumbUrl(String packageName) {
            return com.sollanix.mobiletool.Setting.themeServerUrl + "ThemeFile/" + packageName + "/Thumb/s_01.jpg";
        }

        public static String getThemeCoverUrl(String packageName) {
            return com.sollanix.mobiletool.Setting.themeServerUrl + "ThemeFile/" + packageName + "/Thumb/01.jpg";
        }

        /**
         * Clears the list first, so the caller sees only this response's themes, or none when
         * there are no theme tags. Returns the count tag's text unparsed and leaves any conversion
         * to the caller.
         */
        public static String parseThemeList(XmlDom xmlDom, ArrayList<ThemeItem> arrayList) {
            String text = xmlDom.text("count");
            List<XmlDom> tags = xmlDom.tags("theme");
            arrayList.clear();
            for (XmlDom tag : tags) {
                ThemeItem themeItem = new ThemeItem();
                themeItem.title = tag.text("title");
                themeItem.packageName = tag.text("package");
                themeItem.status = tag.text("status");
                themeItem.id = tag.text("id");
                themeItem.resource = tag.text("resource");
                String mobi = tag.text("mobi");
                themeItem.price = BooleanUtils.safeString(tag.text("Price"));
                // mobi is parsed only when present. Non-numeric text throws NumberFormatException
                // out of the method, and the list keeps the themes added so far.
                if (!TextUtils.isEmpty(mobi)) {
                    themeItem.mobi = Integer.parseInt(mobi);
                }
                themeItem.favorableMobi = BooleanUtils.toInt(tag.text("Favorablemobi"));
                themeItem.favorablePrice = BooleanUtils.safeString(tag.text("FavorablePrice"));
                themeItem.goldRatio = BooleanUtils.safeString(tag.text("GoldRatio"));
                themeItem.diamondsRatio = BooleanUtils.safeString(tag.text("DiamondsRatio"));
                // The list image is not read from the response; it is the small thumbnail derived
                // from the package name.
                themeItem.imageUrl = getThemeSmallThumbUrl(themeItem.packageName);
                arrayList.add(themeItem);
            }
            return text;
        }

        /**
         * Clears the list, then adds each keyword tag's title in document order.
         */
        public static void parseKeywords(XmlDom xmlDom, ArrayList<String> arrayList) {
            List<XmlDom> tags = xmlDom.tags("keyword");
            arrayList.clear();
            for (XmlDom tag : tags) {
                try {
                    String text = tag.text("title");
                    arrayList.add(text);
                } catch (NumberFormatException e) {
                }
            }
        }

        /**
         * i is sent as page and i2 as pagesize; this endpoint takes no filter.
         */
        public static String getWallpaperSubjectListUrl(int i, int i2) {
            ArrayList arrayList = new ArrayList();
            if (i >= 0) {
                arrayList.add("page=" + i);
            }
            if (i2 >= 0) {
                arrayList.add("pagesize=" + i2);
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetWallPaperSubjectList.aspx");
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                if (i3 == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i3)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i3)));
                }
            }
            return stringBuffer.toString();
        }

        /**
         * The only argument is sent as pagesize; a negative value yields the bare endpoint.
         */
        public static String getKeywordListUrl(int i) {
            ArrayList arrayList = new ArrayList();
            if (i >= 0) {
                arrayList.add("pagesize=" + i);
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetKeywordList.aspx");
            for (int i2 = 0; i2 < arrayList.size(); i2++) {
                if (i2 == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i2)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i2)));
                }
            }
            return stringBuffer.toString();
        }

        /**
         * dir is appended unencoded, ahead of page (i) and pagesize (i2).
         */
        public static String getWallpaperSubjectImageListUrl(String dir, int i, int i2) {
            ArrayList arrayList = new ArrayList();
            if (dir != null) {
                arrayList.add("dir=" + dir);
            }
            if (i >= 0) {
                arrayList.add("page=" + i);
            }
            if (i2 >= 0) {
                arrayList.add("pagesize=" + i2);
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetWallPaperSubjectImageList.aspx");
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                if (i3 == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i3)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i3)));
                }
            }
            return stringBuffer.toString();
        }

        /**
         * Full-size counterpart of getResourceSmallUrl, without the small folder or the hh_
         * prefix.
         */
        public static String getResourceUrl(String parentDir, String dirName, String photoName) {
            return com.sollanix.mobiletool.Setting.themeServerUrl + "Resource/" + parentDir + "/" + dirName + "/" + photoName + ".jpg";
        }

        /**
         * Full-size counterpart of getWallpaperSubjectSmallUrl.
         */
        public static String getWallpaperSubjectUrl(String dirName, String photoName) {
            return com.sollanix.mobiletool.Setting.themeServerUrl + "Resource/WallPaperSubject/" + dirName + "/" + photoName + ".jpg";
        }

        /**
         * Adds page, pagesize and type, then UserName only when the stored user info has a
         * non-empty name. type is appended unencoded.
         */
        public static String getFontListUrl(Context context, int i, int i2, String type) {
            ArrayList arrayList = new ArrayList();
            if (i >= 0) {
                arrayList.add("page=" + i);
            }
            if (i2 >= 0) {
                arrayList.add("pagesize=" + i2);
            }
            if (!TextUtils.isEmpty(type)) {
                arrayList.add("type=" + type);
            }
            if (!TextUtils.isEmpty(com.sollanix.mobiletool.Setting.loadUserInfo(context).UserName)) {
                arrayList.add("UserName=" + com.sollanix.mobiletool.Setting.loadUserInfo(context).UserName);
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetFontList.aspx");
            for (int i3 = 0; i3 < arrayList.size(); i3++) {
                if (i3 == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i3)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i3)));
                }
            }
            return stringBuffer.toString();
        }

        /**
         * filePath must not be null. Every "+" becomes "%20" before the path is built, so "a+b"
         * yields "Resource/Fonts/a%20b.jpg". parseFonts passes the url-encoded font name here.
         */
        public static String getFontPreviewUrl(String filePath) {
            return com.sollanix.mobiletool.Setting.themeServerUrl + "Resource/Fonts/" + filePath.replace("+", "%20") + ".jpg";
        }

        /**
         * UserName is added whenever loadUserInfo returns an object, even when the name is empty,
         * unlike the emptiness check in getFontListUrl.
         */
        public static String getThemeDetailUrl(String id, Context context) {
            ArrayList arrayList = new ArrayList();
            if (id != null) {
                arrayList.add("id=" + id);
            }
            if (com.sollanix.mobiletool.Setting.loadUserInfo(context) != null) {
                arrayList.add("UserName=" + com.sollanix.mobiletool.Setting.loadUserInfo(context).getUserName());
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetThemeDetail.aspx");
            for (int i = 0; i < arrayList.size(); i++) {
                if (i == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i)));
                }
            }
            return stringBuffer.toString();
        }

        /**
         * Each non-null argument becomes function or para1 to para4 and is appended unencoded in
         * that order.
         */
        public static String getFunctionUrl(String function, String param1, String param2, String param3, String param4) {
            ArrayList arrayList = new ArrayList();
            if (function != null) {
                arrayList.add("function=" + function);
            }
            if (param1 != null) {
                arrayList.add("para1=" + param1);
            }
            if (param2 != null) {
                arrayList.add("para2=" + param2);
            }
            if (param3 != null) {
                arrayList.add("para3=" + param3);
            }
            if (param4 != null) {
                arrayList.add("para4=" + param4);
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/Functions.aspx");
            for (int i = 0; i < arrayList.size(); i++) {
                if (i == 0) {
                    stringBuffer.append("?" + ((String) arrayList.get(i)));
                } else {
                    stringBuffer.append("&" + ((String) arrayList.get(i)));
                }
            }
            return stringBuffer.toString();
        }

        /**
         * Holds the same keys as getFunctionUrl but only up to para3. A HashMap keeps no key
         * order, and all-null arguments give an empty map.
         */
        public static Map<String, Object> buildFunctionParams(String function, String param1, String param2, String param3) {
            Map<String, Object> map = new HashMap<>();
            if (function != null) {
                map.put("function", function);
            }
            if (param1 != null) {
                map.put("para1", param1);
            }
            if (param2 != null) {
                map.put("para2", param2);
            }
            if (param3 != null) {
                map.put("para3", param3);
            }
            return map;
        }

        /**
         * Clears the list, then builds one SubjectItem per subject tag; imageUrl is taken from
         * imgurl as sent, not derived.
         */
        public static void parseSubjects(XmlDom xmlDom, ArrayList<SubjectItem> arrayList, String category) {
            List<XmlDom> tags = xmlDom.tags("subject");
            arrayList.clear();
            for (XmlDom tag : tags) {
                try {
                    SubjectItem subjectItem = new SubjectItem();
                    subjectItem.title = tag.text("title");
                    subjectItem.content = tag.text("content");
                    subjectItem.imageUrl = tag.text("imgurl");
                    subjectItem.dir = tag.text("dir");
                    subjectItem.key = tag.text("key");
                    subjectItem.category = category;
                    arrayList.add(subjectItem);
                } catch (NumberFormatException e) {
                }
            }
        }

        /**
         * Overwrites detail in place from child tags of the given node. The price-related strings
         * pass through BooleanUtils, and the rest are stored as read.
         */
        public static void parseThemeDetail(XmlDom xmlDom, ThemeDetail detail) {
            detail.title = xmlDom.text("title");
            detail.content = xmlDom.text("content");
            detail.packageName = xmlDom.text("package");
            detail.id = xmlDom.text("id");
            detail.nickName = xmlDom.text("NickName");
            detail.userName = xmlDom.text("UserName");
            detail.filePath = xmlDom.text("FilePath");
            detail.keyword = xmlDom.text("Keyword");
            detail.downloadNum = xmlDom.text("DownloadNum");
            detail.status = xmlDom.text("status");
            detail.attention = xmlDom.text("Attention");
            detail.publishDate = xmlDom.text("PublishDate");
            detail.fileSize = xmlDom.text("FileSize");
            detail.price = BooleanUtils.safeString(xmlDom.text("Price"));
            detail.favorableMobi = BooleanUtils.toInt(xmlDom.text("Favorablemobi"));
            detail.favorablePrice = BooleanUtils.safeString(xmlDom.text("FavorablePrice"));
            detail.goldRatio = BooleanUtils.safeString(xmlDom.text("GoldRatio"));
            detail.diamondsRatio = BooleanUtils.safeString(xmlDom.text("DiamondsRatio"));
            String text = xmlDom.text("mobi");
            detail.resource = xmlDom.text("resource");
            String text2 = xmlDom.text("IsFavorites");
            // mobi and favorite are assigned only when their tags carry text, so otherwise they
            // keep their previous values, which are 0 on a new object. Non-numeric text throws
            // NumberFormatException after the string fields are already set.
            if (!TextUtils.isEmpty(text)) {
                detail.mobi = Integer.parseInt(text);
            }
            if (!TextUtils.isEmpty(text2)) {
                detail.favorite = Integer.parseInt(text2);
            }
        }

        /**
         * Stores the node's own text, not a child tag's.
         */
        public static void parseText(XmlDom xmlDom, TextValue value) {
            value.text = xmlDom.text();
        }

        /**
         * Clears the list and returns the count text, like parseThemeList. The arguments pick the
         * URL scheme: with dirName null, each item uses its own DirName tag and the generic
         * Resource path. Otherwise all items share dirName under WallPaperSubject.
         */
        public static String parseWallpapers(XmlDom xmlDom, ArrayList<WallpaperItem> arrayList, String parentDir, String dirName) {
            String text = xmlDom.text("count");
            List<XmlDom> tags = xmlDom.tags("wallpaper");
            arrayList.clear();
            for (XmlDom tag : tags) {
                WallpaperItem wallpaperItem = new WallpaperItem();
                // A non-null parentDir overrides the ParentDirName tag for every item.
                if (parentDir == null) {
                    wallpaperItem.parentDir = tag.text("ParentDirName");
                } else {
                    wallpaperItem.parentDir = parentDir;
                }
                wallpaperItem.photoName = tag.text("PhotoName");
                // Example: parentDir "A", dirName null and tags DirName "B" and PhotoName "c" give
                // smallUrl .../Resource/A/B/small/hh_c.jpg. With dirName "S" instead, smallUrl is
                // .../Resource/WallPaperSubject/S/small/hh_c.jpg, and parentDir is kept but not
                // used in the URLs.
                if (dirName == null) {
                    wallpaperItem.dirName = tag.text("DirName");
                    wallpaperItem.smallUrl = getResourceSmallUrl(wallpaperItem.parentDir, wallpaperItem.dirName, wallpaperItem.photoName);
                    wallpaperItem.imageUrl = getResourceUrl(wallpaperItem.parentDir, wallpaperItem.dirName, wallpaperItem.photoName);
                } else {
                    wallpaperItem.dirName = dirName;
                    wallpaperItem.smallUrl = getWallpaperSubjectSmallUrl(dirName, wallpaperItem.photoName);
                    wallpaperItem.imageUrl = getWallpaperSubjectUrl(wallpaperItem.dirName, wallpaperItem.photoName);
                }
                wallpaperItem.downloadNum = tag.text("DownloadNum");
                arrayList.add(wallpaperItem);
            }
            return text;
        }

        /**
         * Fills ThemeItem holders from font tags, clearing the list first and returning the count
         * text. Font items take their title from FontName and derive imageUrl from the encoded
         * title. They read mobi through BooleanUtils.toInt instead of Integer.parseInt.
         */
        public static String parseFonts(XmlDom xmlDom, ArrayList<ThemeItem> arrayList) {
            String text = xmlDom.text("count");
            List<XmlDom> tags = xmlDom.tags("font");
            arrayList.clear();
            for (XmlDom tag : tags) {
                ThemeItem themeItem = new ThemeItem();
                themeItem.title = tag.text("FontName");
                themeItem.imageUrl = getFontPreviewUrl(com.sollanix.mobiletool.Setting.urlEncode(themeItem.title));
                themeItem.price = BooleanUtils.safeString(tag.text("Price"));
                themeItem.favorableMobi = BooleanUtils.toInt(tag.text("Favorablemobi"));
                themeItem.favorablePrice = BooleanUtils.safeString(tag.text("FavorablePrice"));
                themeItem.goldRatio = BooleanUtils.safeString(tag.text("GoldRatio"));
                themeItem.diamondsRatio = BooleanUtils.safeString(tag.text("DiamondsRatio"));
                themeItem.mobi = BooleanUtils.toInt(tag.text("mobi"));
                // Marks the item as a font for code that shares ThemeItem with themes.
                themeItem.status = "font_flag";
                arrayList.add(themeItem);
            }
            return text;
        }
    }
}
