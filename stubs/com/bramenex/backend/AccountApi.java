// Stand-in for the app's own server (see Backend): the account endpoints. Register, log in (the
// password checked as it arrives, already encrypted by the app), user details, profile update,
// password change and recovery, phone verification and binding, third-party (SSO) accounts, the
// bound payment accounts and delivery address, version check.
// Callers: MobileCircleApi (register, login, sso/*), LoginWindow, RegisterWindow,
// SmsVerificationWindow, ResetPasswordWindow, AccountListWindow, UpdateInfoWindow, QqMainPanel,
// PasswordUpdateWindow, FindPasswordWindow, UserInfoUploader, BindAlipayWindow,
// MobileBindWeiChat, AddressManagerWindow, com.bramenex.Setting (version).
package com.bramenex.backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 账号
 */
final class AccountApi {
    private static final String[][] SSO_TYPES = {
            {"1", "Phone", "手机"}, {"2", "Wechat", "微信"}, {"3", "QQ", "QQ"}, {"4", "Weibo", "新浪微博"},
            {"5", "Facebook", "Facebook"}, {"6", "Twitter", "Twitter"}, {"7", "GooglePlus", "Google+"}};
    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register() {
        Backend.route("api/register.aspx", AccountApi::registerUser);
        Backend.route("api/sso/login.aspx", AccountApi::login);
        Backend.route("api/login.aspx", AccountApi::login);
        Backend.route("api/sso/getUserInfo.aspx", AccountApi::userInfo);
        Backend.route("api/sso/getMobiInfo.aspx", AccountApi::mobiInfo);
        Backend.route("api/sso/SendVerifyCode.aspx", AccountApi::sendVerifyCode);
        Backend.route("api/sso/VerifyCode.aspx", AccountApi::verifyCode);
        Backend.route("api/sso/RegistByPhone.aspx", AccountApi::registerByPhone);
        Backend.route("api/sso/ResetPasswrod.aspx", AccountApi::resetPassword);
        Backend.route("api/sso/BindSSoLogin.aspx", AccountApi::bindSso);
        Backend.route("api/sso/DeBindSSoLogin.aspx", AccountApi::unbindSso);
        Backend.route("api/sso/ssologin.aspx", AccountApi::ssoLogin);
        Backend.route("api/ssologin.aspx", AccountApi::ssoUpload);
        Backend.route("tools/UserVerifyPart3.aspx", AccountApi::ssoUpload);
        Backend.route("api/sso/GetSSOLoginList.aspx", AccountApi::ssoList);
        Backend.route("tools/GetUserDetail.aspx", AccountApi::userDetail);
        Backend.route("Tools/UpdateInfomation.aspx", AccountApi::updateInformation);
        Backend.route("Tools/UpdatePasswordEx.aspx", AccountApi::updatePassword);
        Backend.route("Tools/FindPassword.aspx", AccountApi::findPassword);
        Backend.route("tools/GetVersionEx.aspx", AccountApi::version);
        Backend.route("api/makemoney/BindWechatPay.aspx", AccountApi::bindWechatPay);
        Backend.route("api/makemoney/GetBindAlipay.aspx", AccountApi::getBindAlipay);
        Backend.route("api/makemoney/BindAlipay.aspx", AccountApi::bindAlipay);
        Backend.route("api/GetDeliveryInfo.aspx", AccountApi::getDelivery);
        Backend.route("api/SetDeliveryInfo.aspx", AccountApi::setDelivery);
    }

    /** 请求里 UserName 指的用户；没有时为 null */
    static Store.User me(Req req) {
        return Backend.store().user(req.get("UserName"));
    }

    /**
     * 用户信息 JSON（字段名即 com.sollanix.data.UserInfo 的），viewer 看 user 时带上两人的关系
     */
    static Map<String, Object> userJson(Store.User user, Store.User viewer) {
        Store store = Backend.store();
        return Reply.obj("UserName", user.userName, "NickName", Store.nick(user), "ID", String.valueOf(user.id),
                "Sex", user.sex, "Email", user.email, "WeiXin", user.weiXin, "QQ", user.qq, "Birthday", user.birthday,
                "Location", user.location, "Signature", user.signature, "mSign", user.signature,
                "CellphoneNum", user.phone, "Area", user.area, "HeadIMG", user.headImg, "CoverIMG", user.coverImg,
                "CoinsCurrentNum", user.coins, "ModouAllNum", user.beans, "MoBi", user.mobi, "GameMoBi", user.gameMobi,
                "MoBiTips", mobiTips(user), "ExpireTime", user.memberExpire, "RegisterTime", user.registerTime,
                "LastLoginTime", user.lastLoginTime, "InviteCode", user.inviteCode, "Lontitude", user.longitude,
                "Latitude", user.latitude, "AliPay", user.aliPay, "QQBubble", user.config.get("1"),
                "QQShowUrl", user.config.get("QQShow"), "MemberType", user.golden ? 4 : 1, "IsGoldenMember", user.golden,
                "NotifiedMeCount", store.fans(user).size(), "NotifiedOthersCount", user.contacts.size(),
                "ThemeMakeNum", 0, "Relationship", viewer == null ? "4" : String.valueOf(store.relationship(viewer, user)));
    }

    static String mobiTips(Store.User user) {
        return "魔币余额 " + user.mobi;
    }

    /** {"success":1,"Message":m, 用户信息...} */
    private static String userAnswer(Store.User user, String message) {
        Map<String, Object> map = Reply.obj("success", 1, "Message", message);
        map.putAll(userJson(user, user));
        return Reply.json(map);
    }

    static Object registerUser(Req req) {
        Store store = Backend.store();
        String userName = req.get("UserName").trim();
        if (userName.isEmpty() || req.get("Password").isEmpty()) {
            return Reply.common(0, "用户名和密码不能为空");
        }
        Store.User user = store.addUser(userName, req.get("Password"));
        if (user == null) {
            return Reply.common(0, "用户名已存在");
        }
        user.nickName = req.get("NickName");
        user.email = req.get("Email");
        user.sex = req.get("Sex");
        user.lastLoginTime = Store.now();
        return userAnswer(user, "");
    }

    static Object login(Req req) {
        Store.User user = me(req);
        if (user == null || !user.password.equals(req.get("Password"))) {
            return Reply.common(0, "用户名或密码错误");
        }
        user.lastLoginTime = Store.now();
        return userAnswer(user, "");
    }

    static Object userInfo(Req req) {
        Store store = Backend.store();
        Store.User user = me(req);
        if (user == null) {
            return Reply.common(0, "用户不存在");
        }
        Map<String, Object> map = Reply.obj("success", 1);
        map.putAll(userJson(user, store.user(req.get("UserNameEx"))));
        return Reply.json(map);
    }

    static Object mobiInfo(Req req) {
        Store.User user = me(req);
        if (user == null) {
            return Reply.json(Reply.obj("GameMoBi", 0, "MoBi", 0, "MoBiTips", ""));
        }
        return Reply.json(Reply.obj("GameMoBi", user.gameMobi, "MoBi", user.mobi, "MoBiTips", mobiTips(user)));
    }

    /**
     * 发验证码：VerifyType 1 注册（号码不能已注册），2 找回密码（号码须已注册），4 绑定手机。
     * 短信发不出去，验证码写到服务器的控制台
     */
    static Object sendVerifyCode(Req req) {
        Store store = Backend.store();
        String phone = req.get("Phone");
        int type = req.num("VerifyType", 0);
        if (!phone.matches("1\\d{10}")) {
            return Reply.common(0, "手机号码不正确");
        }
        Store.User owner = store.userByPhone(phone) != null ? store.userByPhone(phone) : store.user(phone);
        if ((type == 1 || type == 4) && owner != null) {
            return Reply.common(0, "该手机号已注册");
        }
        if (type == 2 && owner == null) {
            return Reply.common(0, "该手机号未注册");
        }
        // 4 位数字（SmsVerificationWindow 只收 4 位）
        String code = String.valueOf(1000 + RANDOM.nextInt(9000));
        store.verifyCodes.put(phone, code);
        System.out.println("[backend] SMS to " + phone + ": 验证码 " + code);
        return Reply.common(1, "验证码已发送");
    }

    static Object verifyCode(Req req) {
        Store store = Backend.store();
        String phone = req.get("Phone");
        String code = store.verifyCodes.get(phone);
        if (code == null || !code.equals(req.get("Code").trim())) {
            return Reply.common(0, "验证码错误");
        }
        store.verifyCodes.remove(phone);
        store.verifiedPhones.put(phone, req.num("VerifyType", 0));
        return Reply.common(1, "验证成功");
    }

    /** 验证过的手机号可用于 type 一次 */
    private static boolean takeVerified(String phone, int type) {
        Integer verified = Backend.store().verifiedPhones.get(phone);
        if (verified == null || verified != type) {
            return false;
        }
        Backend.store().verifiedPhones.remove(phone);
        return true;
    }

    static Object registerByPhone(Req req) {
        Store store = Backend.store();
        String phone = req.get("Phone");
        if (!takeVerified(phone, 1)) {
            return Reply.common(0, "请先验证手机号");
        }
        Store.User user = store.addUser(phone, req.get("Password"));
        if (user == null) {
            return Reply.common(0, "该手机号已注册");
        }
        user.phone = phone;
        user.lastLoginTime = Store.now();
        return userAnswer(user, "注册成功");
    }

    static Object resetPassword(Req req) {
        Store store = Backend.store();
        String phone = req.get("Phone");
        Store.User user = store.userByPhone(phone) != null ? store.userByPhone(phone) : store.user(phone);
        if (user == null) {
            return Reply.common(0, "该手机号未注册");
        }
        if (!takeVerified(phone, 2)) {
            return Reply.common(0, "请先验证手机号");
        }
        user.password = req.get("Password");
        return Reply.common(1, "密码已重置");
    }

    /** 绑定手机（SSOType 1，要先验证过，同时设密码）或第三方账号 */
    static Object bindSso(Req req) {
        Store store = Backend.store();
        Store.User user = me(req);
        if (user == null) {
            return Reply.common(0, "请先登录");
        }
        int type = req.num("SSOType", 0);
        String openId = req.get("OpenId");
        if (openId.isEmpty()) {
            return Reply.common(0, "绑定失败");
        }
        if (type == 1) {
            if (store.userByPhone(openId) != null && store.userByPhone(openId) != user) {
                return Reply.common(0, "该手机号已被绑定");
            }
            if (!takeVerified(openId, 4)) {
                return Reply.common(0, "请先验证手机号");
            }
            user.phone = openId;
            if (!req.get("password").isEmpty()) {
                user.password = req.get("password");
            }
            return Reply.common(1, "绑定成功");
        }
        for (Store.User other : store.users.values()) {
            if (other != user && openId.equals(other.sso.get(type))) {
                return Reply.common(0, "该账号已绑定其他用户");
            }
        }
        user.sso.put(type, openId);
        return Reply.common(1, "绑定成功");
    }

    static Object unbindSso(Req req) {
        Store.User user = me(req);
        if (user == null) {
            return Reply.common(0, "请先登录");
        }
        int type = req.num("SSOType", 0);
        if (type == 1) {
            if (user.phone.isEmpty()) {
                return Reply.common(0, "未绑定手机");
            }
            user.phone = "";
            return Reply.common(1, "解绑成功");
        }
        if (user.sso.remove(type) == null) {
            return Reply.common(0, "未绑定该账号");
        }
        return Reply.common(1, "解绑成功");
    }

    /** 第三方账号登录：绑定过的用户，或以它新建的用户 */
    static Object ssoLogin(Req req) {
        Store store = Backend.store();
        int type = req.num("SSOType", 0);
        String openId = req.get("OpenId");
        if (openId.isEmpty()) {
            return Reply.common(0, "登录失败");
        }
        for (Store.User user : store.users.values()) {
            if (openId.equals(user.sso.get(type))) {
                user.lastLoginTime = Store.now();
                return userAnswer(user, "");
            }
        }
        Store.User user = addSsoUser(store, type, openId, req);
        user.lastLoginTime = Store.now();
        return userAnswer(user, "");
    }

    /** 以第三方账号新建的用户（昵称、头像、性别取自请求） */
    private static Store.User addSsoUser(Store store, int type, String openId, Req req) {
        String base = "sso" + type + "_" + openId.replaceAll("[^A-Za-z0-9]", "");
        String userName = base;
        for (int i = 1; store.user(userName) != null; i++) {
            userName = base + i;
        }
        Store.User user = store.addUser(userName, "");
        user.sso.put(type, openId);
        user.nickName = req.get("NickName");
        user.headImg = req.get("headPath");
        user.sex = req.get("Sex");
        return user;
    }

    /** 第三方登录后上传的资料（UserInfoUploader）：记到绑定这个 PartID 的用户上，没有时以它注册 */
    static Object ssoUpload(Req req) {
        Store store = Backend.store();
        String partId = req.get("PartID");
        for (Store.User user : store.users.values()) {
            if (!partId.isEmpty() && user.sso.containsValue(partId)) {
                if (!req.get("NickName").isEmpty()) {
                    user.nickName = req.get("NickName");
                }
                if (!req.get("headPath").isEmpty()) {
                    user.headImg = req.get("headPath");
                }
                user.area = req.get("Area");
                user.email = req.get("Email").isEmpty() ? user.email : req.get("Email");
                return Reply.common(1, "");
            }
        }
        // LoginWay 是平台名，次序同 SSOType（2 微信 ... 7 Google+）
        int type = Arrays.asList("Phone", "Wechat", "QQ", "SinaWeibo", "Facebook", "Twitter", "GooglePlus").indexOf(req.get("LoginWay")) + 1;
        if (partId.isEmpty() || type < 2) {
            return Reply.common(0, "");
        }
        addSsoUser(store, type, partId, req).lastLoginTime = Store.now();
        return Reply.common(1, "");
    }

    static Object ssoList(Req req) {
        Store.User user = me(req);
        if (user == null) {
            return Reply.json(Reply.obj("success", 0, "LoginList", new ArrayList<>(), "PayList", new ArrayList<>()));
        }
        List<Object> logins = new ArrayList<>();
        for (String[] type : SSO_TYPES) {
            boolean bound = type[0].equals("1") ? !user.phone.isEmpty() : user.sso.containsKey(Integer.parseInt(type[0]));
            logins.add(Reply.obj("Name", type[2], "Code", type[1], "Icon", Backend.imageUrl("sso_" + type[1]), "HasBind", bound));
        }
        List<Object> pays = new ArrayList<>();
        pays.add(Reply.obj("Name", user.config.getOrDefault("WechatPayName", "微信"), "Icon", Backend.imageUrl("pay_weichat"),
                "PayCode", "Weichat", "PayType", "1", "BindUrl", "", "NickName", user.config.getOrDefault("WechatPayNick", ""),
                "HeadUrl", user.config.getOrDefault("WechatPayHead", ""), "Account", user.config.getOrDefault("WechatPayOpenId", ""),
                "hasBind", user.config.containsKey("WechatPayOpenId")));
        pays.add(Reply.obj("Name", user.aliPayName.isEmpty() ? "支付宝" : user.aliPayName, "Icon", Backend.imageUrl("pay_alipay"),
                "PayCode", "Alipay", "PayType", "2", "BindUrl", "", "NickName", user.aliPayName, "HeadUrl", "",
                "Account", user.aliPay, "hasBind", !user.aliPay.isEmpty()));
        return Reply.json(Reply.obj("success", 1, "LoginList", logins, "PayList", pays));
    }

    static Object userDetail(Req req) {
        Store.User user = me(req);
        Xml xml = Xml.doc();
        if (user == null) {
            return xml.put("success", 0);
        }
        String birthday = user.birthday.isEmpty() ? "0001/01/01" : user.birthday.replace("-", "/");
        return xml.put("success", 1, "UserName", user.userName, "NickName", Store.nick(user), "Sex", user.sex,
                "Birthday", birthday, "Email", user.email, "Intruduce", user.signature, "WeiXin", user.weiXin,
                "AliPay", user.aliPay);
    }

    /** 改资料；pass 须与密码相同（没有密码的第三方用户除外）。应答 "&lt;title&gt;cmd:1&lt;/title&gt;" 为成功 */
    static Object updateInformation(Req req) {
        Store.User user = Backend.store().user(req.get("user"));
        if (user == null || (!user.password.isEmpty() && !user.password.equals(req.get("pass")))) {
            return "<title>cmd:0</title>";
        }
        if (req.has("email")) {
            user.email = req.get("email");
        }
        if (req.has("sex")) {
            user.sex = req.get("sex");
        }
        if (req.has("nick") && !req.get("nick").isEmpty()) {
            user.nickName = req.get("nick");
        }
        if (req.has("birth")) {
            user.birthday = req.get("birth");
        }
        if (req.has("intro")) {
            user.signature = req.get("intro");
        }
        if (req.has("weixin")) {
            user.weiXin = req.get("weixin");
        }
        if (req.has("alipay")) {
            user.aliPay = req.get("alipay");
        }
        return "<title>cmd:1</title>";
    }

    static Object updatePassword(Req req) {
        Store.User user = Backend.store().user(req.get("user"));
        if (user == null) {
            return Reply.common(0, "用户不存在");
        }
        if (req.get("newpass").isEmpty()) {
            return Reply.common(0, "密码不能为空");
        }
        user.password = req.get("newpass");
        return Reply.common(1, "密码修改成功");
    }

    /** 找回密码：有这个邮箱的用户时 "cmd:1"（邮件写到服务器的控制台），否则 "cmd:2" */
    static Object findPassword(Req req) {
        String email = req.get("email").trim();
        for (Store.User user : Backend.store().users.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.email)) {
                System.out.println("[backend] mail to " + email + ": 用户 " + user.userName + " 的密码找回邮件");
                return "<title>cmd:1</title>";
            }
        }
        return "<title>cmd:2</title>";
    }

    /**
     * 版本检查：服务器上的版本就是应用发来的版本，没有更新（Url 为空）；Weather 是天气搜索的地址
     * （本服务器的天气搜索页，见 MiscApi）
     */
    /** 最新发布的版本（catalogue.txt 的 release 项）与它的安装包地址 */
    static Object version(Req req) {
        Store.Item release = Backend.store().item("release", "android");
        return Xml.doc().put("VersionCode", release.get("VersionCode"), "Version", release.get("Version"),
                "VersionMemo", release.get("VersionMemo"), "Url", Backend.baseUrl() + release.get("Url"),
                "CopyData", "", "Weather", Backend.baseUrl() + "tools/weathersearch.aspx?q=", "TrialCount", 3);
    }

    static Object bindWechatPay(Req req) {
        Store.User user = me(req);
        if (user == null || req.get("OpenId").isEmpty()) {
            return Reply.common(0, "绑定失败");
        }
        user.config.put("WechatPayOpenId", req.get("OpenId"));
        user.config.put("WechatPayName", req.get("RealName"));
        user.config.put("WechatPayNick", req.get("NickName"));
        user.config.put("WechatPayHead", req.get("headPath"));
        return Reply.common(1, "绑定成功");
    }

    static Object getBindAlipay(Req req) {
        Store.User user = me(req);
        return Xml.doc().put("Account", user == null ? "" : user.aliPay, "Name", user == null ? "" : user.aliPayName);
    }

    static Object bindAlipay(Req req) {
        Store.User user = me(req);
        if (user == null || req.get("Account").isEmpty()) {
            return Xml.doc().put("Success", 0, "Tips", "绑定失败");
        }
        user.aliPay = req.get("Account");
        user.aliPayName = req.get("Name");
        // 新手任务"绑定支付宝"由此做完（只得一次金币）
        TaskApi.complete(user, "new_EnterTheAccount", new int[1]);
        return Xml.doc().put("Success", 1, "Tips", "绑定成功");
    }

    static Object getDelivery(Req req) {
        Store.User user = me(req);
        if (user == null || user.address.isEmpty()) {
            return Reply.common(0, "");
        }
        Map<String, String> a = user.address;
        return Reply.json(Reply.obj("success", 1, "Message", "", "DeliveryName", a.get("Name"),
                "DeliverySex", "1".equals(a.get("Sex")) ? 1 : 0, "DeliveryPhone", a.get("Phone"),
                "DeliveryAddress", a.get("AddUress"), "DeliveryDoorPlate", a.get("DoorPlate"),
                "DeliveryPostalCode", a.get("PostalCode")));
    }

    static Object setDelivery(Req req) {
        Store.User user = me(req);
        if (user == null) {
            return Reply.common(0, "请先登录");
        }
        for (String key : new String[]{"Name", "Sex", "Phone", "AddUress", "DoorPlate", "PostalCode"}) {
            user.address.put(key, req.get(key));
        }
        return Reply.common(1, "保存成功");
    }
}
