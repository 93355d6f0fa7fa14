// Stand-in for the app's own server (see Backend): the chat (IM) endpoints. Friends in friend
// groups, friend requests and their handling, chat rooms (search, join, members, admins, gag,
// dismiss), message records, file upload for chat, the topic (group) interface that MimcManager
// calls, a request's notice to its recipient through the MIMC relay, and a few small chat
// services (QQ show, bubble, phone book, SMS invitation).
// Callers: QQWebApi (tools/qq/*), MobileCircleApi.manageFriend, ContactListWindow, ChatHelper,
// SelectMemberWindow, ChatWindow, MimcManager (api/topic...), ValidationView, GroupSearchWindow,
// GroupRoomDetailWindow, AddRoomMemberWindow, AddFriendWindow, GroupFileWindow.
package com.bramenex.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天
 */
final class ImApi {
    private ImApi() {
    }

    static void register() {
        Backend.route("tools/qq/FriendManage.aspx", ImApi::friendManage);
        Backend.route("tools/qq/GetGroupList.aspx", ImApi::friendGroups);
        Backend.route("tools/qq/RoomList.aspx", ImApi::roomList);
        Backend.route("tools/qq/RoomManage.aspx", ImApi::roomManage);
        Backend.route("tools/qq/RoomHandle.aspx", ImApi::roomHandle);
        Backend.route("tools/qq/ChangeNickName.aspx", ImApi::changeNickName);
        Backend.route("tools/qq/MoveGroup.aspx", ImApi::moveGroup);
        Backend.route("tools/qq/SendRoomMessage.aspx", ImApi::sendRoomMessage);
        Backend.route("tools/qq/QQUpdateRoomDetail.aspx", ImApi::updateRoom);
        Backend.route("tools/qq/QQRoomManage.aspx", ImApi::manageRoom);
        Backend.route("tools/qq/validationlist.aspx", ImApi::validationList);
        Backend.route("tools/qq/getMessageUserList.aspx", ImApi::messageUsers);
        Backend.route("tools/qq/messagerecord.aspx", ImApi::messageRecord);
        Backend.route("tools/qq/searchFriends.aspx", ImApi::searchFriends);
        Backend.route("tools/qq/DeleTeMessage.aspx", ImApi::deleteMessages);
        Backend.route("tools/batchoperation.aspx", ImApi::batchOperation);
        Backend.route("api/im/GetGroupList.aspx", ImApi::contactGroups);
        Backend.route("api/im/GetGroupMemberList.aspx", ImApi::contactMembers);
        Backend.route("api/im/GroupManage.aspx", ImApi::groupManage);
        Backend.route("api/im/GetUsersInfo.aspx", ImApi::usersInfo);
        Backend.route("api/im/getUsersRelative.aspx", ImApi::usersRelative);
        Backend.route("api/im/uploadFile.aspx", ImApi::uploadFile);
        Backend.route("api/im/UploadPhone.aspx", ImApi::uploadPhone);
        Backend.route("api/im/SendMessage.aspx", ImApi::smsInvite);
        Backend.route("api/BuyQQShow.aspx", ImApi::buyQQShow);
        Backend.route("api/SavaUserConfig.aspx", ImApi::saveConfig);
        Backend.route("api/topic", ImApi::topic);
        Backend.route("api/topic/*", ImApi::topic);
        Backend.route("api/uctopic/*", ImApi::unlimitedTopic);
    }

    /** QQ 秀的价格（魔币） */
    private static final int QQ_SHOW_PRICE = 10;

    private static List<String> split(String list, String separator) {
        List<String> items = new ArrayList<>();
        for (String item : list.split(separator)) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** 调用方先 urlEncode 再经表单编码的值，解回原文 */
    private static String decodeTwice(String value) {
        try {
            return URLDecoder.decode(value, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            return value;
        }
    }

    // ---- friends ----

    /**
     * 好友操作：1 同意申请（没有申请时为加好友/关注），2 拒绝申请，3 删除好友，4 取消关注。
     * FriendUserName 可为逗号分隔的多个，GroupId 与之对应
     */
    static Object friendManage(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        Xml xml = Xml.doc();
        if (me == null) {
            return xml.put("success", 0, "FingerPrint", req.get("FingerPrint"));
        }
        int operate = req.num("Operate", 0);
        List<String> friends = split(req.get("FriendUserName"), ",");
        List<String> groups = split(req.get("GroupId"), ",");
        int done = 0;
        for (int i = 0; i < friends.size(); i++) {
            Store.User other = store.user(friends.get(i));
            if (other == null || other == me) {
                continue;
            }
            String groupId = i < groups.size() ? groups.get(i) : null;
            Store.Validation pending = pending(me, other);
            if (operate == 1) {
                if (pending != null) {
                    pending.status = 1;
                }
                store.follow(me, other, groupId, req.get("InviteMessage"));
                done++;
            } else if (operate == 2) {
                if (pending != null) {
                    pending.status = 2;
                    done++;
                }
            } else if (operate == 3 || operate == 4) {
                store.unfollow(me, other);
                done++;
            }
        }
        return xml.put("success", done > 0 ? 1 : operate == 2 ? 2 : 0, "FingerPrint", req.get("FingerPrint"));
    }

    /** other 发给 me 的待处理的好友申请 */
    private static Store.Validation pending(Store.User me, Store.User other) {
        for (Store.Validation v : Backend.store().validationsFor(me, 1)) {
            if (v.status == 3 && v.fromUser.equalsIgnoreCase(other.userName)) {
                return v;
            }
        }
        return null;
    }

    /** 申请存下时，消息服务把通知交给收申请的人：消息的 Type 8 为加好友，9 为入群 */
    static void notice(Store.Validation v) {
        Store.User from = Backend.store().user(v.fromUser);
        Store.Room room = Backend.store().room(v.groupId);
        String text = v.type == 1 ? "请求加你为好友" : "申请加入群" + (room == null ? "" : room.name);
        String payload = Reply.json(Reply.obj("msg", Reply.obj("Type", v.type == 1 ? 8 : 9,
                "NickName", from == null ? v.fromUser : Store.nick(from), "Content", v.message.isEmpty() ? text : v.message)));
        com.xiaomi.mimc.MIMCRelay.notice(v.fromUser, v.toUser, payload.getBytes(StandardCharsets.UTF_8));
    }

    /** 0 在线，1 离线 */
    private static int status(Store.User user) {
        return user.online ? 0 : 1;
    }

    static Object friendGroups(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        Xml xml = Xml.doc();
        if (me == null) {
            return xml;
        }
        Store.Room room = store.room(req.get("RoomId"));
        for (Map.Entry<String, String> group : me.friendGroups.entrySet()) {
            xml.begin("Group").put("GroupName", group.getValue(), "GroupId", group.getKey());
            for (Map.Entry<String, Store.Contact> contact : me.contacts.entrySet()) {
                Store.User friend = store.user(contact.getKey());
                if (friend == null || !contact.getValue().groupId.equals(group.getKey())
                        || (room != null && room.members.containsKey(friend.userName))) {
                    continue;
                }
                String remark = contact.getValue().remark;
                xml.begin("Member").put("UserName", friend.userName, "NickName", remark.isEmpty() ? Store.nick(friend) : remark,
                        "Sex", friend.sex, "IsGolden", friend.golden, "Icon", friend.headImg, "Status", status(friend)).end();
            }
            xml.end();
        }
        return xml;
    }

    static Object changeNickName(Req req) {
        Store.User me = AccountApi.me(req);
        Store.Contact contact = me == null ? null : me.contacts.get(canonical(req.get("FriendUserName")));
        if (contact == null) {
            return Xml.doc().put("success", 0);
        }
        contact.remark = req.get("NickName");
        return Xml.doc().put("success", 1);
    }

    static Object moveGroup(Req req) {
        Store.User me = AccountApi.me(req);
        Store.Contact contact = me == null ? null : me.contacts.get(canonical(req.get("FriendUserName")));
        String target = req.get("CurrentGroupId");
        if (contact == null || !me.friendGroups.containsKey(target)) {
            return Xml.doc().put("success", 0);
        }
        contact.groupId = target;
        return Xml.doc().put("success", 1);
    }

    /** 用户名的本来写法（通讯录里按它存） */
    private static String canonical(String userName) {
        Store.User user = Backend.store().user(userName);
        return user == null ? userName : user.userName;
    }

    static Object searchFriends(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        String key = req.get("KeyWords").trim().toLowerCase();
        String sex = req.get("Sex");
        boolean onlineOnly = "1".equals(req.get("Online"));
        Xml xml = Xml.doc().begin("UserList");
        for (Store.User user : store.users.values()) {
            if (user == me || (onlineOnly && !user.online)) {
                continue;
            }
            if (!sex.isEmpty() && !sex.equals(user.sex)) {
                continue;
            }
            if (!key.isEmpty() && !user.userName.toLowerCase().contains(key) && !Store.nick(user).toLowerCase().contains(key)) {
                continue;
            }
            xml.begin("UserInfo").put("UserName", user.userName, "NickName", Store.nick(user), "UserHead", user.headImg,
                    "Sex", user.sex).end();
        }
        return xml;
    }

    /** 申请列表：Type 1 加好友，2 入群（发给我管的群的） */
    static Object validationList(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        Xml xml = Xml.doc().put("success", me == null ? 0 : 1);
        if (me == null) {
            return xml;
        }
        int type = req.num("Type", 1);
        List<Store.Validation> list = new ArrayList<>();
        for (Store.Validation v : store.validations) {
            if (v.type != type) {
                continue;
            }
            if (type == 1 ? v.toUser.equalsIgnoreCase(me.userName) : managesRoom(me, store.room(v.groupId))) {
                list.add(0, v);
            }
        }
        for (Store.Validation v : req.page(list, "Page", 0, "PageSize", 10)) {
            Store.User from = store.user(v.fromUser);
            Store.Room room = store.room(v.groupId);
            xml.begin("Validation").put("UserName", v.fromUser, "NickName", from == null ? v.fromUser : Store.nick(from),
                    "HeadImg", from == null ? "" : from.headImg, "Sex", from == null ? "" : from.sex,
                    "Birthday", from == null ? "" : from.birthday, "Message", v.message,
                    "GroupId", type == 1 ? firstGroup(me) : v.groupId, "GroupNickName", room == null ? "" : room.name,
                    "GroupType", type, "Status", v.status, "OperateTime", v.time).end();
        }
        return xml;
    }

    private static String firstGroup(Store.User user) {
        return user.friendGroups.keySet().iterator().next();
    }

    /** 全部同意或拒绝：success 为 0 表示成功 */
    static Object batchOperation(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        if (me == null) {
            return Xml.doc().put("success", 1);
        }
        int operate = req.num("operate", 0);
        int type = req.num("type", 1);
        if (operate != 1 && operate != 2) {
            return Xml.doc().put("success", 1);
        }
        for (Store.Validation v : new ArrayList<>(store.validations)) {
            if (v.type != type || v.status != 3) {
                continue;
            }
            if (type == 1 && v.toUser.equalsIgnoreCase(me.userName)) {
                v.status = operate;
                Store.User from = store.user(v.fromUser);
                if (operate == 1 && from != null) {
                    store.follow(me, from, req.get("GroupId"), "");
                }
            } else if (type == 2 && managesRoom(me, store.room(v.groupId))) {
                v.status = operate;
                if (operate == 1) {
                    Store.User from = store.user(v.fromUser);
                    if (from != null) {
                        store.room(v.groupId).members.put(from.userName, "");
                    }
                }
            }
        }
        return Xml.doc().put("success", 0);
    }

    // ---- rooms ----

    private static boolean managesRoom(Store.User user, Store.Room room) {
        return user != null && room != null && (user.userName.equals(room.host) || room.admins.contains(user.userName));
    }

    /** 在群里的身份：0 成员，1 管理员，2 群主 */
    private static int role(Store.Room room, Store.User user) {
        return user.userName.equals(room.host) ? 2 : room.admins.contains(user.userName) ? 1 : 0;
    }

    static Store.Room newRoom(Store.User host, String name) {
        Store store = Backend.store();
        Store.Room room = new Store.Room();
        room.id = String.valueOf(store.nextId());
        room.name = name;
        room.host = host.userName;
        room.createTime = Store.now();
        room.members.put(host.userName, "");
        store.rooms.put(room.id, room);
        return room;
    }

    /** 群列表：IsHosted 1 为我在的群，否则按群名/群主名找的群 */
    static Object roomList(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        String nameKey = req.get("RoomNameKey").trim();
        String hostKey = req.get("CreaterKey").trim();
        boolean mine = req.num("IsHosted", 0) == 1;
        Xml xml = Xml.doc();
        for (Store.Room room : store.rooms.values()) {
            boolean member = me != null && room.members.containsKey(me.userName);
            if (mine ? !member : (!nameKey.isEmpty() && !room.name.contains(nameKey))
                    || (!hostKey.isEmpty() && !room.host.contains(hostKey) && !hostNick(room).contains(hostKey))) {
                continue;
            }
            xml.begin("Room").put("RoomName", room.name, "RoomId", room.id, "RoomMemo", room.memo,
                    "UserType", me != null && member ? role(room, me) : 0, "IsHosted", me != null && room.host.equals(me.userName) ? 1 : 0,
                    "RoomHeadUrl", room.headUrl, "RoomScale", room.scale, "RoomRule", room.rule,
                    "MemberCount", room.members.size()).end();
        }
        return xml;
    }

    private static String hostNick(Store.Room room) {
        Store.User host = Backend.store().user(room.host);
        return host == null ? "" : Store.nick(host);
    }

    /** Flag 0 申请加群：1 已加入，2 失败，3 等群主同意；Flag 1 退群 */
    static Object roomManage(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        Store.Room room = store.room(req.get("RoomId"));
        if (me == null || room == null) {
            return Xml.doc().put("success", 2);
        }
        if (req.num("Flag", 0) == 1) {
            room.members.remove(me.userName);
            room.admins.remove(me.userName);
            return Xml.doc().put("success", 1);
        }
        if (room.members.containsKey(me.userName)) {
            return Xml.doc().put("success", 1);
        }
        if (room.members.size() >= room.scale) {
            return Xml.doc().put("success", 2);
        }
        if (room.rule == 0) {
            room.members.put(me.userName, "");
            return Xml.doc().put("success", 1);
        }
        Store.Validation v = new Store.Validation();
        v.id = store.nextId();
        v.type = 2;
        v.fromUser = me.userName;
        v.toUser = room.host;
        v.groupId = room.id;
        v.time = Store.now();
        store.validations.add(v);
        notice(v);
        return Xml.doc().put("success", 3);
    }

    /** 处理入群申请：ToUserName 与 RoomId 为对应的逗号列表，Status 1 同意，2 拒绝 */
    static Object roomHandle(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        List<String> users = split(req.get("ToUserName"), ",");
        List<String> rooms = split(req.get("RoomId"), ",");
        int status = req.num("Status", 0);
        int done = 0;
        for (int i = 0; i < users.size() && i < rooms.size(); i++) {
            Store.Room room = store.room(rooms.get(i));
            if (!managesRoom(me, room)) {
                continue;
            }
            for (Store.Validation v : store.validations) {
                if (v.type == 2 && v.status == 3 && v.groupId.equals(room.id) && v.fromUser.equalsIgnoreCase(users.get(i))) {
                    v.status = status;
                    if (status == 1) {
                        room.members.put(v.fromUser, "");
                    }
                    done++;
                }
            }
        }
        return Xml.doc().put("success", done > 0 ? 1 : 0);
    }

    /** 改群资料（没有 RoomId 时建群）：Success 为 "0" 表示成功 */
    static Object updateRoom(Req req) throws Exception {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        if (me == null) {
            return Xml.doc().put("Success", 1, "Tips", "请先登录");
        }
        Store.Room room = store.room(req.get("RoomId"));
        if (room == null) {
            room = newRoom(me, decodeTwice(req.get("RoomName")));
        } else if (!managesRoom(me, room)) {
            return Xml.doc().put("Success", 1, "Tips", "只有群主和管理员能修改群资料");
        }
        if (!req.get("RoomName").isEmpty()) {
            room.name = decodeTwice(req.get("RoomName"));
        }
        room.memo = decodeTwice(req.get("RoomMemo"));
        room.scale = Math.max(room.members.size(), req.num("RoomScale", room.scale));
        room.rule = req.num("RoomRule", room.rule);
        Req.Upload head = req.file("HeadFile");
        if (head != null && head.data.length > 0) {
            room.headUrl = Backend.saveUpload(head);
        }
        return Xml.doc().put("Success", 0, "Tips", "保存成功", "RoomId", room.id);
    }

    /**
     * 群管理：Type 1 踢出，2 拉人进群，3 禁言 GagTime 秒，4 解除禁言，5 解散，6 设管理员，
     * 7 取消管理员，8 全员禁言开关，9 转让群主
     */
    static Object manageRoom(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        Store.Room room = store.room(req.get("RoomId"));
        int type = req.num("Type", 0);
        if (me == null || room == null || (type != 2 && !managesRoom(me, room))
                || (type == 2 && !room.members.containsKey(me.userName))) {
            return Xml.doc().put("success", 0);
        }
        boolean host = room.host.equals(me.userName);
        List<String> users = split(req.get("ToUserName"), ",");
        switch (type) {
            case 5:
                if (!host) {
                    return Xml.doc().put("success", 0);
                }
                store.rooms.remove(room.id);
                return Xml.doc().put("success", 1);
            case 8:
                room.allGagged = !room.allGagged;
                return Xml.doc().put("success", 1);
            default:
        }
        int done = 0;
        for (String name : users) {
            Store.User user = store.user(name);
            if (user == null || (type != 2 && !room.members.containsKey(user.userName))
                    || (type != 2 && role(room, user) >= role(room, me))) {
                continue;
            }
            switch (type) {
                case 1:
                    room.members.remove(user.userName);
                    room.admins.remove(user.userName);
                    break;
                case 2:
                    if (room.members.size() >= room.scale) {
                        continue;
                    }
                    room.members.put(user.userName, "");
                    break;
                case 3:
                    room.gagged.put(user.userName, System.currentTimeMillis() + 1000L * Math.max(0, req.num("GagTime", 0)));
                    break;
                case 4:
                    room.gagged.remove(user.userName);
                    break;
                case 6:
                case 7:
                case 9:
                    if (!host) {
                        continue;
                    }
                    if (type == 6) {
                        room.admins.add(user.userName);
                    } else if (type == 7) {
                        room.admins.remove(user.userName);
                    } else {
                        room.admins.remove(user.userName);
                        room.host = user.userName;
                    }
                    break;
                default:
                    continue;
            }
            done++;
        }
        return Xml.doc().put("success", done > 0 ? 1 : 0);
    }

    static Object sendRoomMessage(Req req) throws Exception {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        Store.Room room = store.room(req.get("RoomId"));
        if (me == null || room == null || !room.members.containsKey(me.userName)) {
            return Xml.doc().put("success", 0);
        }
        Long gag = room.gagged.get(me.userName);
        if ((room.allGagged && !managesRoom(me, room)) || (gag != null && gag > System.currentTimeMillis())) {
            return Xml.doc().put("success", 0, "Tips", "你已被禁言");
        }
        Req.Upload file = req.file("File");
        if (file != null) {
            String url = Backend.saveUpload(file);
            store.addMessage(me.userName, null, room.id, url, messageType(url), file.fileName);
        }
        if (!req.get("Message").isEmpty()) {
            store.addMessage(me.userName, null, room.id, req.get("Message"), 1, "");
        }
        return Xml.doc().put("success", 1);
    }

    // ---- messages ----

    /** 按内容分消息类型：我们的文件地址按扩展名分图片 2、语音 4、文件 3，其余文字 1 */
    static int messageType(String content) {
        String base = Backend.baseUrl() + "files/";
        if (content == null || !content.startsWith(base)) {
            return 1;
        }
        String lower = content.toLowerCase();
        if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
            return 2;
        }
        if (lower.endsWith(".amr") || lower.endsWith(".mp3") || lower.endsWith(".aac")) {
            return 4;
        }
        return 3;
    }

    /** 消息服务记下的消息是 {"msg":{"Content":...}}：取出其中的文字 */
    private static String content(Store.Message message) {
        try {
            com.google.gson.JsonObject json = com.google.gson.JsonParser.parseString(message.text).getAsJsonObject();
            return json.getAsJsonObject("msg").get("Content").getAsString();
        } catch (RuntimeException e) {
            return message.text;
        }
    }

    /** 聊天记录：toUserName 为群 id 或对方用户名；messageType 3 只要文件 */
    static Object messageRecord(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        Xml xml = Xml.doc().put("success", me == null ? 0 : 1);
        if (me == null) {
            return xml;
        }
        String target = req.get("toUserName");
        boolean room = store.room(target) != null;
        int messageType = req.num("messageType", 0);
        List<Store.Message> list = new ArrayList<>();
        for (Store.Message message : store.messages) {
            if (message.deletedBy.contains(me.userName)) {
                continue;
            }
            boolean match = room ? target.equals(message.roomId)
                    : message.roomId == null && ((message.fromUser.equalsIgnoreCase(me.userName) && target.equalsIgnoreCase(message.toUser))
                    || (message.fromUser.equalsIgnoreCase(target) && me.userName.equalsIgnoreCase(message.toUser)));
            int type = message.type == 1 ? messageType(content(message)) : message.type;
            if (match && (messageType != 3 || type == 3)) {
                list.add(0, message);
            }
        }
        for (Store.Message message : req.page(list, "PageIndex", 0, "PageSize", 20)) {
            Store.User from = store.user(message.fromUser);
            String text = content(message);
            int type = message.type == 1 ? messageType(text) : message.type;
            xml.begin("MessageInfo").put("ID", message.id, "UserName", message.fromUser,
                    "NickName", from == null ? message.fromUser : Store.nick(from), "Message", text, "SendTime", Store.millis(message.time),
                    "FileName", message.fileName.isEmpty() && type != 1 ? Req.decode(text.substring(text.lastIndexOf('/') + 1)) : message.fileName,
                    "MessType", type).end();
        }
        return xml;
    }

    /** 和我聊过的人 */
    static Object messageUsers(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        Xml xml = Xml.doc().begin("UserList");
        if (me == null) {
            return xml;
        }
        Set<String> names = new LinkedHashSet<>();
        for (int i = store.messages.size() - 1; i >= 0; i--) {
            Store.Message message = store.messages.get(i);
            if (message.roomId != null || message.deletedBy.contains(me.userName)) {
                continue;
            }
            if (message.fromUser.equalsIgnoreCase(me.userName)) {
                names.add(message.toUser);
            } else if (me.userName.equalsIgnoreCase(message.toUser)) {
                names.add(message.fromUser);
            }
        }
        for (String name : req.page(new ArrayList<>(names), "Page", 0, "PageSize", 20)) {
            Store.User user = store.user(name);
            if (user != null) {
                xml.begin("UserInfo").put("UserName", user.userName, "NickName", Store.nick(user), "HeadImg", user.headImg,
                        "MesageType", req.num("MesageType", 0)).end();
            }
        }
        return xml;
    }

    /** 删除和 ToUserName 的聊天记录（IsAll 1 时删除全部单聊记录），只对自己删除 */
    static Object deleteMessages(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        if (me == null) {
            return Xml.doc().put("success", 0);
        }
        boolean all = req.num("IsAll", 0) == 1;
        String other = req.get("ToUserName");
        for (Store.Message message : store.messages) {
            boolean mine = message.fromUser.equalsIgnoreCase(me.userName) || me.userName.equalsIgnoreCase(message.toUser);
            boolean withOther = other.equalsIgnoreCase(message.fromUser) || other.equalsIgnoreCase(message.toUser)
                    || other.equals(message.roomId);
            if ((mine && (all || withOther)) || (message.roomId != null && other.equals(message.roomId))) {
                message.deletedBy.add(me.userName);
            }
        }
        return Xml.doc().put("success", 1);
    }

    // ---- contact list (api/im) ----

    /** 关注状态：0 未关注，1 已关注，2 互相关注 */
    private static int follow(Store.User me, Store.User other) {
        Store store = Backend.store();
        return store.follows(me, other) ? (store.follows(other, me) ? 2 : 1) : 0;
    }

    /** 手机通讯录里也注册了的用户 */
    private static List<Store.User> phoneUsers(Store.User me) {
        List<Store.User> list = new ArrayList<>();
        List<String> numbers = split(me.config.getOrDefault("phones", ""), ",");
        for (Store.User user : Backend.store().users.values()) {
            if (user != me && !user.phone.isEmpty() && numbers.contains(user.phone)) {
                list.add(user);
            }
        }
        return list;
    }

    private static List<Store.User> newFans(Store.User me) {
        List<Store.User> list = new ArrayList<>();
        for (Store.Validation v : Backend.store().validationsFor(me, 1)) {
            Store.User from = Backend.store().user(v.fromUser);
            if (v.status == 3 && from != null && !list.contains(from)) {
                list.add(from);
            }
        }
        return list;
    }

    static Object contactGroups(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        Xml xml = Xml.doc();
        if (me == null) {
            return xml;
        }
        xml.put("NewNotifyCount", newFans(me).size()).begin("GroupList");
        for (Map.Entry<String, String> group : me.friendGroups.entrySet()) {
            xml.begin("Group").put("Id", group.getKey(), "Name", group.getValue(), "Number", members(me, group.getKey()).size(), "Code", "").end();
        }
        xml.begin("Group").put("Id", "phonelist", "Name", "手机通讯录", "Number", phoneUsers(me).size(), "Code", "phonelist").end();
        xml.begin("Group").put("Id", "mynotify", "Name", "新的关注", "Number", newFans(me).size(), "Code", "mynotify").end();
        xml.begin("Group").put("Id", "myfans", "Name", "我的粉丝", "Number", store.fans(me).size(), "Code", "myfans").end();
        return xml;
    }

    /** 一个分组的人：好友分组 id，"-3" 我关注的全部，phonelist / mynotify / myfans */
    private static List<Store.User> members(Store.User me, String groupId) {
        Store store = Backend.store();
        switch (groupId) {
            case "-3":
                return store.following(me);
            case "phonelist":
                return phoneUsers(me);
            case "mynotify":
                return newFans(me);
            case "myfans":
                return store.fans(me);
            default:
                List<Store.User> list = new ArrayList<>();
                for (Map.Entry<String, Store.Contact> contact : me.contacts.entrySet()) {
                    Store.User user = store.user(contact.getKey());
                    if (user != null && contact.getValue().groupId.equals(groupId)) {
                        list.add(user);
                    }
                }
                return list;
        }
    }

    static Object contactMembers(Req req) {
        Store.User me = AccountApi.me(req);
        Xml xml = Xml.doc();
        if (me == null) {
            return xml;
        }
        String key = req.get("Key").trim().toLowerCase();
        List<Store.User> list = members(me, req.get("GroupId"));
        for (Iterator<Store.User> it = list.iterator(); it.hasNext(); ) {
            Store.User user = it.next();
            if (!key.isEmpty() && !user.userName.toLowerCase().contains(key) && !Store.nick(user).toLowerCase().contains(key)) {
                it.remove();
            }
        }
        for (Store.User user : req.page(list, "page", 0, "PageSize", 40)) {
            Store.Contact contact = me.contacts.get(user.userName);
            String nick = contact != null && !contact.remark.isEmpty() ? contact.remark : Store.nick(user);
            xml.begin("Member").put("Follow", follow(me, user), "UserName", user.userName, "NickName", nick,
                    "HeadUrl", user.headImg, "Phone", user.phone).end();
        }
        return xml;
    }

    /**
     * 分组管理：Code 0 删分组，1 建分组（Name），2 改名，3 加好友，4 把好友移到 GroupId，
     * 5 取消关注，6 删除粉丝
     */
    static Object groupManage(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        if (me == null) {
            return Xml.doc().put("success", 0, "tips", "请先登录");
        }
        String groupId = req.get("GroupId");
        String name = req.get("Name").trim();
        Store.User friend = store.user(req.get("FriendUserName"));
        switch (req.num("Code", -1)) {
            case 0:
                if (!me.friendGroups.containsKey(groupId) || me.friendGroups.size() == 1) {
                    return Xml.doc().put("success", 0, "tips", "该分组不能删除");
                }
                me.friendGroups.remove(groupId);
                for (Store.Contact contact : me.contacts.values()) {
                    if (contact.groupId.equals(groupId)) {
                        contact.groupId = firstGroup(me);
                    }
                }
                return Xml.doc().put("success", 1, "tips", "分组已删除");
            case 1:
                if (name.isEmpty()) {
                    return Xml.doc().put("success", 0, "tips", "分组名不能为空");
                }
                me.friendGroups.put(String.valueOf(store.nextId()), name);
                return Xml.doc().put("success", 1, "tips", "分组已创建");
            case 2:
                if (!me.friendGroups.containsKey(groupId) || name.isEmpty()) {
                    return Xml.doc().put("success", 0, "tips", "修改失败");
                }
                me.friendGroups.put(groupId, name);
                return Xml.doc().put("success", 1, "tips", "分组已改名");
            case 3:
                if (friend == null || friend == me) {
                    return Xml.doc().put("success", 0, "tips", "用户不存在");
                }
                store.follow(me, friend, groupId, "");
                return Xml.doc().put("success", 1, "tips", "已关注");
            case 4:
                if (friend == null || !me.contacts.containsKey(friend.userName) || !me.friendGroups.containsKey(groupId)) {
                    return Xml.doc().put("success", 0, "tips", "移动失败");
                }
                me.contacts.get(friend.userName).groupId = groupId;
                return Xml.doc().put("success", 1, "tips", "");
            case 5:
                if (friend != null) {
                    store.unfollow(me, friend);
                }
                return Xml.doc().put("success", 1, "tips", "已取消关注");
            case 6:
                if (friend != null) {
                    store.unfollow(friend, me);
                }
                return Xml.doc().put("success", 1, "tips", "已删除粉丝");
            default:
                return Xml.doc().put("success", 0, "tips", "");
        }
    }

    static Object usersInfo(Req req) {
        Store store = Backend.store();
        Xml xml = Xml.doc().begin("UserList");
        // ChatWindow 把用户名用制表符隔开
        for (String name : split(req.get("usernames"), "[\t,]")) {
            Store.User user = store.user(name);
            if (user != null) {
                xml.begin("UserInfo").put("UserName", user.userName, "NickName", Store.nick(user), "HeadUrl", user.headImg).end();
            }
        }
        return xml;
    }

    /** 语音通话要互相关注 */
    static Object usersRelative(Req req) {
        Store store = Backend.store();
        Store.User me = store.user(req.get("user"));
        Store.User other = store.user(req.get("toUser"));
        if (me == null || other == null) {
            return Reply.common(0, "用户不存在");
        }
        if (store.relationship(me, other) != 3) {
            return Reply.common(0, "互相关注后才能语音通话");
        }
        return Reply.common(1, "");
    }

    /** 上传聊天的文件：回 Url；带 FriendUserName 时也作为一条消息发给对方 */
    static Object uploadFile(Req req) throws Exception {
        Store store = Backend.store();
        if (req.files.isEmpty()) {
            return Xml.doc().put("success", 0);
        }
        Req.Upload file = req.files.get(0);
        String url = Backend.saveUpload(file);
        Store.User me = AccountApi.me(req);
        Store.User friend = store.user(req.get("FriendUserName"));
        if (me != null && friend != null) {
            store.addMessage(me.userName, friend.userName, null, url, messageType(url), file.fileName);
        }
        return Xml.doc().put("success", 1, "Url", url, "Thumb", "");
    }

    static Object uploadPhone(Req req) {
        Store.User me = AccountApi.me(req);
        if (me == null) {
            return Xml.doc().put("success", 0);
        }
        Set<String> numbers = new LinkedHashSet<>(split(me.config.getOrDefault("phones", ""), ","));
        for (String number : split(req.get("Numbers"), "[,;]")) {
            numbers.add(number.replaceAll("[^0-9]", "").replaceAll("^86(1\\d{10})$", "$1"));
        }
        me.config.put("phones", String.join(",", numbers));
        return Xml.doc().put("success", 1);
    }

    /** 短信邀请：短信发不出去，写到服务器的控制台 */
    static Object smsInvite(Req req) {
        Store.User me = AccountApi.me(req);
        List<String> numbers = split(req.get("Number"), "[,;]");
        if (me == null || numbers.isEmpty()) {
            return Xml.doc().put("success", 0, "tips", "发送失败");
        }
        System.out.println("[backend] SMS to " + numbers + ": " + Store.nick(me) + " 邀请你一起聊天");
        return Xml.doc().put("success", 1, "tips", "邀请短信已发送");
    }

    /** 买 QQ 秀：魔币够时扣除，VerifyResult 0 为成功 */
    static Object buyQQShow(Req req) {
        Store store = Backend.store();
        Store.User me = AccountApi.me(req);
        String show = req.get("ShowID");
        if (me == null || show.isEmpty()) {
            return Xml.doc().put("VerifyResult", 2, "Tips", "购买失败");
        }
        if (!me.bought.contains("qqshow" + show)) {
            if (me.mobi < QQ_SHOW_PRICE) {
                return Xml.doc().put("VerifyResult", 1, "Tips", "魔币不足，请先充值");
            }
            store.credit(me, "mobi", -QQ_SHOW_PRICE, "购买QQ秀");
            me.bought.add("qqshow" + show);
        }
        me.config.put("QQShow", show);
        return Xml.doc().put("VerifyResult", 0, "Tips", "购买成功");
    }

    static Object saveConfig(Req req) {
        Store.User me = AccountApi.me(req);
        if (me == null || req.get("Type").isEmpty()) {
            return Xml.doc().put("success", 0);
        }
        me.config.put(req.get("Type"), req.get("messageUrl"));
        return Xml.doc().put("success", 1);
    }

    // ---- topics (MimcManager) ----

    private static Map<String, Object> topicInfo(Store.Room room) {
        return Reply.obj("topicId", room.id, "topicName", room.name, "ownerAccount", room.host, "ownerUuid", room.host,
                "bulletin", room.memo, "roomScale", room.scale, "roomRule", room.rule);
    }

    private static List<Object> topicMembers(Iterable<String> accounts) {
        List<Object> members = new ArrayList<>();
        for (String account : accounts) {
            Store.User user = Backend.store().user(account);
            members.add(Reply.obj("account", account, "appAccout", account, "uuid", account,
                    "nickName", user == null ? account : Store.nick(user), "HeadUrl", user == null ? "" : user.headImg));
        }
        return members;
    }

    private static String topicAnswer(Object data) {
        return Reply.json(Reply.obj("code", 200, "message", "success", "data", data));
    }

    private static String topicError(String message) {
        return Reply.json(Reply.obj("code", 400, "message", message, "data", null));
    }

    /**
     * 群（topic）接口，调用方以 account 表明自己：POST api/topic 建群（topicName, accounts）；
     * GET api/topic/account 我的群；GET api/topic/{id} 群信息和成员；POST api/topic/{id}/accounts 邀请；
     * DELETE api/topic/{id}/accounts?accounts= 踢人；DELETE api/topic/{id}/account 退群；DELETE api/topic/{id} 解散
     */
    static Object topic(Req req) {
        Store store = Backend.store();
        Store.User me = store.user(req.get("account"));
        if (me == null) {
            return topicError("no such account");
        }
        List<String> parts = new ArrayList<>(Arrays.asList(req.path.split("/")));
        parts = parts.subList(2, parts.size());
        String method = req.method.toUpperCase();
        if (parts.isEmpty() && method.equals("POST")) {
            Store.Room room = newRoom(me, req.get("topicName"));
            for (String account : split(req.get("accounts"), ",")) {
                Store.User user = store.user(account);
                if (user != null) {
                    room.members.put(user.userName, "");
                }
            }
            return topicAnswer(Reply.obj("topicInfo", topicInfo(room), "members", topicMembers(room.members.keySet())));
        }
        if (parts.size() == 1 && parts.get(0).equals("account")) {
            List<Object> list = new ArrayList<>();
            for (Store.Room room : store.roomsOf(me)) {
                list.add(topicInfo(room));
            }
            return topicAnswer(list);
        }
        Store.Room room = parts.isEmpty() ? null : store.room(parts.get(0));
        if (room == null) {
            return topicError("no such topic");
        }
        boolean member = room.members.containsKey(me.userName);
        if (parts.size() == 1 && method.equals("GET")) {
            if (!member) {
                return topicError("not a member");
            }
            return topicAnswer(Reply.obj("topicInfo", topicInfo(room), "members", topicMembers(room.members.keySet())));
        }
        if (parts.size() == 1 && method.equals("DELETE")) {
            if (!room.host.equals(me.userName)) {
                return topicError("only the owner can dismiss");
            }
            store.rooms.remove(room.id);
            return topicAnswer(null);
        }
        if (parts.size() == 2 && parts.get(1).equals("accounts") && method.equals("POST")) {
            if (!member) {
                return topicError("not a member");
            }
            for (String account : split(req.get("accounts"), ",")) {
                Store.User user = store.user(account);
                if (user != null && room.members.size() < room.scale) {
                    room.members.put(user.userName, "");
                }
            }
            return topicAnswer(Reply.obj("topicInfo", topicInfo(room), "members", topicMembers(room.members.keySet())));
        }
        if (parts.size() == 2 && parts.get(1).equals("accounts") && method.equals("DELETE")) {
            if (!managesRoom(me, room)) {
                return topicError("only the owner can kick");
            }
            for (String account : split(req.get("accounts"), ",")) {
                Store.User user = store.user(account);
                if (user != null && !user.userName.equals(room.host)) {
                    room.members.remove(user.userName);
                    room.admins.remove(user.userName);
                }
            }
            return topicAnswer(null);
        }
        if (parts.size() == 2 && parts.get(1).equals("account") && method.equals("DELETE")) {
            room.members.remove(me.userName);
            room.admins.remove(me.userName);
            if (room.host.equals(me.userName)) {
                if (room.members.isEmpty()) {
                    store.rooms.remove(room.id);
                } else {
                    room.host = room.members.keySet().iterator().next();
                }
            }
            return topicAnswer(null);
        }
        return topicError("unknown request");
    }

    /** 无限大群的信息和成员（加入的账号由消息服务记在 Store 里） */
    static Object unlimitedTopic(Req req) {
        String id = req.path.substring(req.path.lastIndexOf('/') + 1);
        long topicId;
        try {
            topicId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            return topicError("no such topic");
        }
        Set<String> members = Backend.store().unlimitedMembers(topicId);
        return topicAnswer(Reply.obj("topicInfo", Reply.obj("topicId", id, "topicName", "官方交流群", "ownerAccount", "",
                "ownerUuid", "", "bulletin", ""), "members", topicMembers(members == null ? new ArrayList<String>() : members)));
    }
}
