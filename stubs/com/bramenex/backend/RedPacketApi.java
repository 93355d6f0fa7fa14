// Stand-in for the app's own server (see Backend): red packets, paid in MoBi. Sending one to a room
// or a user (the MoBi leave the sender), opening it (equal or random shares, once per user, only
// in its room or by its user, within a day), the lists of received and sent packets, and taking
// back what is left of a sent one.
// Callers: MobileCircleApi (sendRedPacket, openRedBag, getReceivedList, getRecoveryList,
// recoverRedBag), SendRedPacketWindow, RedBagDetailWindow, RedBagRecieved, RedBagSend,
// RedBagRecoveryAdapter.
package com.bramenex.backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 红包
 */
final class RedPacketApi {
    /** 红包一天后过期 */
    private static final long LIFETIME = 24L * 3600 * 1000;
    private static final Random RANDOM = new Random();

    private RedPacketApi() {
    }

    static void register() {
        Backend.route("api/DaLong/redpackettogroup.aspx", RedPacketApi::send);
        Backend.route("api/DaLong/GetRedPacket.aspx", RedPacketApi::open);
        Backend.route("api/RecievedList.aspx", RedPacketApi::received);
        Backend.route("api/RecoveryList.aspx", RedPacketApi::sent);
        Backend.route("api/RecoveryRedBag.aspx", RedPacketApi::recover);
    }

    private static Store.RedPacket packet(String id) {
        for (Store.RedPacket packet : Backend.store().redPackets) {
            if (String.valueOf(packet.id).equals(id)) {
                return packet;
            }
        }
        return null;
    }

    private static boolean expired(Store.RedPacket packet) {
        try {
            return packet.recovered
                    || new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(packet.time).getTime() + LIFETIME < System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * 发红包：packetNum 个共 beanNum 魔币，packetType 1 拼手气、0 平分，purpose 1 群、2 单聊、3 口令，
     * RoomID 为群 id 或对方用户名。回 success、余下的魔币 BeanNum 和红包 ID
     */
    static Object send(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        int count = req.num("packetNum", 0);
        int beans = req.num("beanNum", 0);
        if (user == null || count <= 0 || beans < count) {
            return Xml.doc().put("success", 0, "BeanNum", user == null ? 0 : user.mobi, "ID", 0);
        }
        if (user.mobi < beans) {
            return Xml.doc().put("success", 0, "BeanNum", user.mobi, "ID", 0, "Tips", "魔币不足");
        }
        Store.RedPacket packet = new Store.RedPacket();
        packet.id = store.nextId();
        packet.sender = user.userName;
        packet.roomId = req.get("RoomID");
        packet.message = req.get("message");
        packet.type = req.num("packetType", 0);
        packet.purpose = req.num("purpose", 1);
        packet.count = count;
        packet.beans = beans;
        packet.time = Store.now();
        store.redPackets.add(packet);
        store.credit(user, "mobi", -beans, "发红包");
        return Xml.doc().put("success", 1, "BeanNum", user.mobi, "ID", packet.id);
    }

    /** 这份拿多少：最后一份拿剩下的；拼手气的在剩下的平均数的 0~2 倍之间随机 */
    private static int share(Store.RedPacket packet) {
        int left = packet.beans - packet.drawnBeans();
        int shares = packet.count - packet.draws.size();
        if (shares == 1) {
            return left;
        }
        if (packet.type == 1) {
            int max = Math.max(1, 2 * left / shares - 1);
            return Math.max(1, Math.min(left - (shares - 1), 1 + RANDOM.nextInt(max)));
        }
        return left / shares;
    }

    /**
     * 拆红包并回详情：Success 0 这次抢到，1 被抢完了，2 抢不了（不在群里/不是给你的），3 已领过，4 过期了
     */
    static Object open(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        Store.RedPacket packet = packet(req.get("RedBagId"));
        Xml xml = Xml.doc();
        if (user == null || packet == null) {
            return xml.put("Success", 2);
        }
        String[] mine = null;
        for (String[] draw : packet.draws) {
            if (draw[0].equals(user.userName)) {
                mine = draw;
            }
        }
        int status;
        if (mine != null) {
            status = 3;
        } else if (user.userName.equals(packet.sender) && packet.purpose != 1) {
            status = 2;
        } else if (packet.draws.size() >= packet.count) {
            status = 1;
        } else if (expired(packet)) {
            status = 4;
        } else if (packet.purpose == 1 ? store.room(packet.roomId) != null && !store.room(packet.roomId).members.containsKey(user.userName)
                : packet.purpose == 2 && !packet.roomId.equalsIgnoreCase(user.userName)) {
            status = 2;
        } else {
            mine = new String[]{user.userName, String.valueOf(share(packet)), Store.now()};
            packet.draws.add(mine);
            store.credit(user, "mobi", Integer.parseInt(mine[1]), "抢红包");
            status = 0;
        }
        Store.User sender = store.user(packet.sender);
        xml.put("Success", status, "SendUserName", packet.sender, "SendNickName", sender == null ? packet.sender : Store.nick(sender),
                "SendHeadUrl", sender == null ? "" : sender.headImg, "Message", packet.message,
                "BeanNum", mine == null ? "0" : mine[1], "TotalRedBag", packet.count, "SurplusRedBag", packet.count - packet.draws.size(),
                "TotalBean", packet.beans, "SurplusBean", packet.beans - packet.drawnBeans());
        xml.begin("RedbagInfo");
        for (String[] draw : packet.draws) {
            Store.User drawer = store.user(draw[0]);
            xml.begin("UserInfo").put("UserName", draw[0], "UserNickName", drawer == null ? draw[0] : Store.nick(drawer),
                    "HeadUrl", drawer == null ? "" : drawer.headImg, "GetBeanNum", draw[1], "DrawTime", draw[2]).end();
        }
        return xml.end();
    }

    /** 我抢到的（新的在前，页码从 0 起） */
    static Object received(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        List<Object[]> list = new ArrayList<>();
        if (user != null) {
            for (Store.RedPacket packet : store.redPackets) {
                for (String[] draw : packet.draws) {
                    if (draw[0].equals(user.userName)) {
                        list.add(0, new Object[]{packet, draw});
                    }
                }
            }
        }
        Xml xml = Xml.doc().begin("RedbagList");
        for (Object[] item : req.page(list, "Page", 0, "PageSize", 10)) {
            Store.RedPacket packet = (Store.RedPacket) item[0];
            String[] draw = (String[]) item[1];
            Store.User sender = store.user(packet.sender);
            xml.begin("RedbagInfo").put("RedbagId", packet.id, "Message", packet.message, "RedbagType", packet.purpose,
                    "ReceivedTime", draw[2], "SendNickName", sender == null ? packet.sender : Store.nick(sender),
                    "ReceivedBeannum", draw[1]).end();
        }
        return xml.end();
    }

    /** 我发的（新的在前，页码从 0 起）：canRecovery 0 可回收，1 不可（已回收或在领取期内） */
    static Object sent(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        List<Store.RedPacket> list = new ArrayList<>();
        if (user != null) {
            for (Store.RedPacket packet : store.redPackets) {
                if (packet.sender.equals(user.userName)) {
                    list.add(0, packet);
                }
            }
        }
        Xml xml = Xml.doc().begin("RedbagList");
        for (Store.RedPacket packet : req.page(list, "Page", 0, "PageSize", 10)) {
            Store.Room room = store.room(packet.roomId);
            Store.User to = store.user(packet.roomId);
            String toWho = room != null ? room.name : to != null ? Store.nick(to) : packet.roomId;
            xml.begin("RedbagInfo").put("RedbagId", packet.id, "RecoveryBean", packet.recovered ? 0 : packet.beans - packet.drawnBeans(),
                    "ReceivedBean", packet.drawnBeans(), "RedbagType", packet.purpose, "SendTime", packet.time, "ToWho", toWho,
                    "canRecovery", !packet.recovered && expired(packet) ? 0 : 1).end();
        }
        return xml.end();
    }

    /** 回收过期红包剩下的魔币：Success 0 成功，1 失败 */
    static Object recover(Req req) {
        Store.User user = AccountApi.me(req);
        Store.RedPacket packet = packet(req.get("RedbagId"));
        if (user == null || packet == null || !packet.sender.equals(user.userName) || packet.recovered || !expired(packet)) {
            return Xml.doc().put("Success", 1);
        }
        int left = packet.beans - packet.drawnBeans();
        packet.recovered = true;
        if (left > 0) {
            Backend.store().credit(user, "mobi", left, "回收红包");
        }
        return Xml.doc().put("Success", 0);
    }
}
