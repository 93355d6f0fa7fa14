/*
 * Builds a form from the given user's profile fields, the login way and a fingerprint derived from
 * the user ID. It sends the form to ServerUrls.ssoLoginUrl through NetworkUtils.request, and the
 * result reaches the caller's callback.
 */
package com.ixvaria.account.upload;

import android.app.Activity;

import com.ixvaria.ServerUrls;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用端向服务器发送用户信息
 */
public class UserInfoUploader {
    private Activity activity;
    private String userId;
    private String loginWay;

    public UserInfoUploader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Stores userId and loginWay on the instance before building the form, because buildParams
     * reads both fields rather than taking them as arguments. Each call on the same uploader
     * overwrites them.
     */
    public void upload(UserInfo usrInfo, NetworkUtils.NetworkCallback<String> callback, String loginWay) {
        this.userId = usrInfo.ID;
        this.loginWay = loginWay;
        String url = ServerUrls.ssoLoginUrl;
        Map<String, Object> params = buildParams(usrInfo);
        NetworkUtils.request(activity, url, params, String.class, true, true, callback);
    }

    private Map<String, Object> buildParams(UserInfo usrInfo) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("headPath", usrInfo.HeadIMG);
        params.put("NickName", usrInfo.NickName);
        params.put("PartID", usrInfo.ID);
        params.put("Sex", usrInfo.Sex);
        params.put("Signature", usrInfo.mSign);
        params.put("Area", usrInfo.Area);
        params.put("BirthDay", usrInfo.Birthday);
        params.put("Email", usrInfo.Email);
        params.put("QQ", usrInfo.QQ);
        params.put("WeiXin", usrInfo.WeiXin);
        params.put("CellPhoneNumber", usrInfo.CellphoneNum);
        params.put("Area", usrInfo.Area);
        params.put("LoginWay", loginWay);
        // Uses the ID stored by upload, which here is the same value as usrInfo.ID.
        params.put("FingerPrint", UserInfo.getFingerPrint(userId));
        return params;
    }
}
