// Stand-in for the app's own server (see Backend): what a user keeps on the server. Notes (save,
// list, delete one or all), the browser favourites (one string, saved and cleared), drift bottles
// (publish text or voice, pick one up from the sea, throw it back, the ones picked up), the home
// shortcut menu (the catalogue's shortcuts, with the user's own choice saved) and the backed-up
// configuration.
// Callers: MobileCircleApi (saveNote, deleteNote, getNoteHistory, getIeUrl, saveIeUrl,
// clearIeUrl, drift bottles, getShortcutMenu, saveShortcutMenu, uploadConfigure, getConfigure),
// NotesSidebar, NoteHistoryWindow, IEMenuLayout, WindowsIE, IEFavEditWnd, PickupBottle,
// ChuckBottle, FriendListWindow, ChannelWindow, HomeHeaderView.
package com.bramenex.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * 便签、收藏、漂流瓶、快捷菜单
 */
final class NoteApi {
    /** 快捷菜单默认选中的个数 */
    private static final int DEFAULT_SHORTCUTS = 8;
    private static final Random RANDOM = new Random();

    private NoteApi() {
    }

    static void register() {
        Backend.route("tools/savenote.aspx", NoteApi::saveNote);
        Backend.route("tools/getnote.aspx", NoteApi::notes);
        Backend.route("tools/deletenote.aspx", NoteApi::deleteNote);
        Backend.route("api/GetIEUrl.aspx", NoteApi::favourites);
        Backend.route("api/SaveieUrl.aspx", NoteApi::saveFavourites);
        Backend.route("api/PublishDriftBottle.aspx", NoteApi::publishBottle);
        Backend.route("api/FindDriftBottle.aspx", NoteApi::findBottle);
        Backend.route("api/ThrowDriftBottle.aspx", NoteApi::throwBottle);
        Backend.route("api/GetMyDriftBottle.aspx", NoteApi::myBottles);
        Backend.route("api/getShortcutMenu.aspx", NoteApi::shortcuts);
        Backend.route("api/SaveShortcutMenu.aspx", NoteApi::saveShortcuts);
        Backend.route("tools/saveconfigure.aspx", NoteApi::saveConfigure);
        Backend.route("tools/getconfigure.aspx", NoteApi::configure);
    }

    // ---- notes: Success 0 为成功 ----

    static Object saveNote(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        if (user == null) {
            return Xml.doc().put("Success", 1, "Tips", "请先登录");
        }
        if (req.get("Note").trim().isEmpty()) {
            return Xml.doc().put("Success", 1, "Tips", "便签内容不能为空");
        }
        Store.Note note = new Store.Note();
        note.id = store.nextId();
        note.userName = user.userName;
        note.text = req.get("Note");
        note.time = Store.now();
        store.notes.add(note);
        return Xml.doc().put("Success", 0, "Tips", "便签已保存到云端");
    }

    static Object notes(Req req) {
        Store.User user = AccountApi.me(req);
        Xml xml = Xml.doc();
        if (user == null) {
            return xml;
        }
        List<Store.Note> notes = Backend.store().notes;
        for (int i = notes.size() - 1; i >= 0; i--) {
            Store.Note note = notes.get(i);
            if (note.userName.equals(user.userName)) {
                xml.begin("NoteInfo").put("NoteID", note.id, "Note", note.text, "Time", note.time).end();
            }
        }
        return xml;
    }

    /** IsAll 0 删除全部（NoteHistoryWindow 的清空），否则删除 NoteID（可为逗号分隔的多个） */
    static Object deleteNote(Req req) {
        Store.User user = AccountApi.me(req);
        if (user == null) {
            return Xml.doc().put("Success", 1, "Tips", "请先登录");
        }
        boolean all = req.num("IsAll", 1) == 0;
        List<String> ids = Arrays.asList(req.get("NoteID").split(","));
        int removed = 0;
        for (Iterator<Store.Note> it = Backend.store().notes.iterator(); it.hasNext(); ) {
            Store.Note note = it.next();
            if (note.userName.equals(user.userName) && (all || ids.contains(String.valueOf(note.id)))) {
                it.remove();
                removed++;
            }
        }
        return removed > 0 ? Xml.doc().put("Success", 0, "Tips", "删除成功") : Xml.doc().put("Success", 1, "Tips", "便签不存在");
    }

    // ---- browser favourites ----

    static Object favourites(Req req) {
        Store.User user = AccountApi.me(req);
        return Xml.doc().put("UrlCollection", user == null ? "" : user.ieUrls);
    }

    /** 保存（flag 0 时清空）；Success 1 为成功 */
    static Object saveFavourites(Req req) {
        Store.User user = AccountApi.me(req);
        if (user == null) {
            return Xml.doc().put("Success", 0);
        }
        user.ieUrls = "0".equals(req.get("flag")) ? "" : req.get("UrlCollection");
        return Xml.doc().put("Success", 1);
    }

    // ---- drift bottles ----

    private static void writeBottle(Xml xml, Store.Bottle bottle, Store.User viewer) {
        Store store = Backend.store();
        Store.User author = store.user(bottle.userName);
        xml.begin("Bottle").put("ID", bottle.id, "UserName", bottle.userName, "NickName", author == null ? bottle.userName : Store.nick(author),
                "HeadImg", author == null ? "" : author.headImg, "Content", bottle.content, "File", bottle.file,
                "PublishTime", bottle.time, "Relationship", viewer == null || author == null ? 4 : store.relationship(viewer, author)).end();
    }

    /** 扔一个瓶子：Type 1 文字，2 语音（file） */
    static Object publishBottle(Req req) throws Exception {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        Req.Upload file = req.file("file");
        if (user == null || (req.get("Content").trim().isEmpty() && file == null)) {
            return Xml.doc().put("success", 0);
        }
        Store.Bottle bottle = new Store.Bottle();
        bottle.id = store.nextId();
        bottle.userName = user.userName;
        bottle.type = req.num("Type", 1);
        bottle.content = req.get("Content");
        bottle.file = file == null ? "" : Backend.saveUpload(file);
        bottle.time = Store.now();
        store.bottles.add(bottle);
        return Xml.doc().put("success", 1, "ID", bottle.id);
    }

    /** 捞一个别人扔的、还在海里的瓶子；海里没有时 Bottle 为空 */
    static Object findBottle(Req req) {
        Store.User user = AccountApi.me(req);
        Xml xml = Xml.doc();
        if (user == null) {
            return xml;
        }
        List<Store.Bottle> sea = new ArrayList<>();
        for (Store.Bottle bottle : Backend.store().bottles) {
            if (bottle.holder == null && !bottle.userName.equals(user.userName)) {
                sea.add(bottle);
            }
        }
        if (!sea.isEmpty()) {
            Store.Bottle bottle = sea.get(RANDOM.nextInt(sea.size()));
            bottle.holder = user.userName;
            writeBottle(xml, bottle, user);
        }
        return xml;
    }

    /** 把捞到的瓶子扔回海里 */
    static Object throwBottle(Req req) {
        Store.User user = AccountApi.me(req);
        for (Store.Bottle bottle : Backend.store().bottles) {
            if (user != null && String.valueOf(bottle.id).equals(req.get("BottleId")) && user.userName.equals(bottle.holder)) {
                bottle.holder = null;
                return Xml.doc().put("success", 1);
            }
        }
        return Xml.doc().put("success", 0);
    }

    /** 我捞到的瓶子（新的在前，页码从 0 起） */
    static Object myBottles(Req req) {
        Store.User user = AccountApi.me(req);
        List<Store.Bottle> mine = new ArrayList<>();
        if (user != null) {
            for (Store.Bottle bottle : Backend.store().bottles) {
                if (user.userName.equals(bottle.holder)) {
                    mine.add(0, bottle);
                }
            }
        }
        Xml xml = Xml.doc().begin("BottleList");
        for (Store.Bottle bottle : req.page(mine, "pageIndex", 0, "pageSize", 10)) {
            writeBottle(xml, bottle, user);
        }
        return xml.end();
    }

    // ---- shortcut menu ----

    /** 快捷菜单：目录里的全部，用户保存过的（按保存的次序）Isselected 1，否则前几个选中 */
    static Object shortcuts(Req req) {
        Store.User user = AccountApi.me(req);
        List<Store.Item> all = Backend.store().items("shortcut");
        List<String> chosen = new ArrayList<>();
        if (user != null && !user.shortcutCodes.isEmpty()) {
            chosen.addAll(Arrays.asList(user.shortcutCodes.split(",")));
        } else {
            for (int i = 0; i < Math.min(DEFAULT_SHORTCUTS, all.size()); i++) {
                chosen.add(all.get(i).id);
            }
        }
        boolean english = "true".equalsIgnoreCase(req.get("IsEnglish"));
        Xml xml = Xml.doc();
        List<Store.Item> ordered = new ArrayList<>();
        for (String code : chosen) {
            for (Store.Item item : all) {
                if (item.id.equals(code)) {
                    ordered.add(item);
                }
            }
        }
        for (Store.Item item : all) {
            if (!ordered.contains(item)) {
                ordered.add(item);
            }
        }
        int index = 0;
        for (Store.Item item : ordered) {
            xml.begin("Shortcut").put("ID", ++index, "Code", item.id,
                    "Title", english && !item.get("English").isEmpty() ? item.get("English") : item.get("Title"),
                    "Image", Backend.imageUrl("shortcut_" + item.id), "Isselected", chosen.contains(item.id) ? 1 : 0).end();
        }
        return xml;
    }

    static Object saveShortcuts(Req req) {
        Store.User user = AccountApi.me(req);
        String codes = req.get("SelectedCode");
        if (user == null || codes.isEmpty()) {
            return Xml.doc().put("status", 0);
        }
        user.shortcutCodes = codes;
        return Xml.doc().put("status", 1);
    }

    // ---- configuration backup ----

    /** 备份配置：success 0 为成功（见 MobileCircleApi.uploadConfigure） */
    static Object saveConfigure(Req req) throws Exception {
        Store.User user = AccountApi.me(req);
        Req.Upload file = req.file("file");
        if (user == null || file == null) {
            return Xml.doc().put("success", 1, "Tips", "备份失败");
        }
        user.config.put("ConfigureFile", Backend.saveUpload(file));
        return Xml.doc().put("success", 0, "Tips", "备份成功");
    }

    static Object configure(Req req) {
        Store.User user = AccountApi.me(req);
        return Xml.doc().put("FilePath", user == null ? "" : user.config.getOrDefault("ConfigureFile", ""));
    }
}
