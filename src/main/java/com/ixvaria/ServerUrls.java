/*
 * Holds endpoint URLs built by joining the two server roots from the shared Setting class with
 * fixed paths. The static initializer builds them once when the class loads. refreshUrls re-reads
 * both roots and reassigns the public fields, so callers that read them afterwards see the current
 * roots. In both places most endpoints are built only into local variables; only the public static
 * fields are visible to callers.
 */
package com.ixvaria;

import com.sollanix.mobiletool.BaseUrls;

/**
 * 服务器地址
 */
public class ServerUrls extends BaseUrls {
    public static String baseUrl = com.sollanix.mobiletool.Setting.defaultServerUrl;
    public static String altBaseUrl = com.sollanix.mobiletool.Setting.serverBaseUrl;
    /**
     * Computed once from altBaseUrl at class load; refreshUrls does not rebuild it, so it keeps
     * the root that was in effect at load time.
     */
    public static String remoteHelpUrl = altBaseUrl + "api/remote_desktop_help.aspx";

    /**
     * Assigned in the static block and reassigned by refreshUrls, except appCode, which only the
     * static block sets.
     */
    public static String appCode;
    public static String ssoLoginUrl;
    public static String uploadWallpaperUrl;
    public static String userDetailUrl;
    public static String collectStyleUrl;
    public static String cancelCollectStyleUrl;

    static {
        // baseUrl and altBaseUrl are static fields declared above, so their initializers run
        // before this block in textual order.
        String sendMessageUrl = baseUrl + "tools/SendMesssage.aspx";
        String recentUsersUrl = baseUrl + "tools/GetUserRecently.aspx";
        String talkRecordUrl = baseUrl + "tools/GetUserTalkRecord.aspx";
        String goodsListUrl = baseUrl + "tools/GetGoodsList.aspx";
        String exchangeUrl = baseUrl + "tools/Exchange.aspx";
        String signInRankUrl = baseUrl + "tools/SignInRank.aspx";
        String friendsUrl = baseUrl + "tools/GetFriends.aspx";
        String messagesUrl = baseUrl + "tools/GetMessages.aspx";
        String registerUserUrl = baseUrl + "tools/RegisterUser.aspx";
        String newLoginUrl = baseUrl + "tools/NewLogin.aspx";
        String findPasswordUrl = baseUrl + "tools/NewFindPassword.aspx";
        String updatePasswordUrl = baseUrl + "tools/NewUpdatePassword.aspx";
        String updateUserInfoUrl = baseUrl + "tools/UpdateUserInfo.aspx";
        uploadWallpaperUrl = baseUrl + "tools/UploadWallpaper.aspx";
        // These four use Setting.serverBaseUrl directly, which is the same value altBaseUrl was
        // just copied from.
        String addTaskUrl = com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/AddTask.aspx";
        userDetailUrl = com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetUserDetail.aspx";

        collectStyleUrl = com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/CollectStyle.aspx";
        cancelCollectStyleUrl = com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/CancelCollectStyle.aspx";

        // Here ssoLoginUrl sits under altBaseUrl's api path, while refreshUrls points it at a
        // different page under baseUrl, so its value depends on whether a refresh has run.
        ssoLoginUrl = altBaseUrl + "api/ssologin.aspx";

        String getUserCountUrl = baseUrl + "tools/GetUserCount.aspx";
        String addFriendsUrl = baseUrl + "tools/AddFriends.aspx";
        String deleteFriendsUrl = baseUrl + "tools/DeleteFriends.aspx";
        String setInvitationUrl = baseUrl + "tools/SetInvitation.aspx";
        String themeMasterUrl = baseUrl + "tools/ThemeMaster.aspx";

        appCode = "vixy";
    }


    /**
     * Call after Setting's server roots change; Setting.onConfigurationChanged calls it after
     * initConfig, so the roots are reloaded first.
     */
    public static void refreshUrls() {
        baseUrl = com.sollanix.mobiletool.Setting.defaultServerUrl;
        altBaseUrl = com.sollanix.mobiletool.Setting.serverBaseUrl;

        String sendMessageUrl = baseUrl + "tools/SendMesssage.aspx";
        String recentUsersUrl = baseUrl + "tools/GetUserRecently.aspx";
        String talkRecordUrl = baseUrl + "tools/GetUserTalkRecord.aspx";
        String signInRankUrl = baseUrl + "tools/SignInRank.aspx";
        String friendsUrl = baseUrl + "tools/GetFriends.aspx";
        String messagesUrl = baseUrl + "tools/GetMessages.aspx";
        String registerUserUrl = baseUrl + "tools/RegisterUser.aspx";
        String newLoginUrl = baseUrl + "tools/NewLogin.aspx";
        String findPasswordUrl = baseUrl + "tools/NewFindPassword.aspx";
        String updatePasswordUrl = baseUrl + "tools/NewUpdatePassword.aspx";
        String updateUserInfoUrl = baseUrl + "tools/UpdateUserInfo.aspx";
        String addTaskUrl = com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/AddTask.aspx";
        userDetailUrl = com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/GetUserDetail.aspx";

        collectStyleUrl = com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/CollectStyle.aspx";
        cancelCollectStyleUrl = com.sollanix.mobiletool.Setting.serverBaseUrl + "tools/CancelCollectStyle.aspx";

        ssoLoginUrl = baseUrl + "tools/UserVerifyPart3.aspx";

        String getUserCountUrl = baseUrl + "tools/GetUserCount.aspx";
        String addFriendsUrl = baseUrl + "tools/AddFriends.aspx";
        String setInvitationUrl = baseUrl + "tools/SetInvitation.aspx";
        String deleteFriendsUrl = baseUrl + "tools/DeleteFriends.aspx";
        String goodsListUrl = baseUrl + "tools/GetGoodsList.aspx";
        String exchangeUrl = baseUrl + "tools/Exchange.aspx";
        uploadWallpaperUrl = baseUrl + "tools/UploadWallpaper.aspx";
        String themeMasterUrl = baseUrl + "tools/ThemeMaster.aspx";
    }
}
