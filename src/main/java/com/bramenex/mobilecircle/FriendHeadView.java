/*
 * Builds the header panel shown on another user's profile and keeps it in step with that user's
 * data from the server. The constructor inflates the layout, looks up and sizes the views,
 * attaches click listeners and then starts an asynchronous fetch. The fetch callback hands the
 * result to a Handler, which fills the cover, avatar, name, counts, member level and follow
 * button. Every listener reads the shared userInfo field, so it acts on whatever the last load put
 * there. The relationship code decides whether the follow button follows or unfollows, and each
 * follow, unfollow or dismiss reloads the data.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramenex.QQUserInfo;
import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.AttentationResultEntity;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.mobilecircle.tool.ResultCallback;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.bramenex.mobilecircle.tool.StringUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

public class FriendHeadView implements SubWindow {
    private View rootView;
    private Context context;

    private ImageView headImage;
    private ImageView coverImage;
    private TextView nameText;
    private TextView sexText;
    private TextView locationText;
    private TextView sendMessageButton;
    private TextView fansCount;
    private TextView attentionCount;
    private RelativeLayout themeLayout;
    private TextView followButton;
    private TextView memberText;
    private ImageView activeBadge;
    private LinearLayout container;

    private UserInfo userInfo;
    private String xsjId;
    private TextView fansTitle;
    private TextView attentionTitle;

    /**
     * The fetch callback posts its result here, so every view update runs on the looper of the
     * thread that constructed this object. Every message, whatever its code, ends by refreshing
     * the follow button from the current userInfo.Relationship.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // 566123: user info has been loaded
            if (msg.what == 566123) {
                Object result = msg.obj;
                // A null result keeps the earlier userInfo and views and also skips the follow
                // button refresh at the end.
                if (result == null) {
                    return;
                }
                userInfo = (UserInfo) result;
                // The cover is replaced only when a URL is present; otherwise the sd_bg image that
                // initViews loaded stays in place.
                if (!TextUtils.isEmpty(userInfo.CoverIMG)) {
                    GlideUtil.loadWithError(context.getApplicationContext(),
                            userInfo.CoverIMG, R.drawable.sd_bg,
                            R.drawable.sd_bg, coverImage);
                }

                if (!TextUtils.isEmpty(userInfo.HeadIMG)) {
                    GlideUtil.loadFitImage(context.getApplicationContext(),
                            userInfo.HeadIMG, R.drawable.icon, headImage);
                }
                String name = "";

                // isBlank is used rather than isEmpty, so a nickname made only of spaces also
                // falls back to UserName.
                if (!StringUtils.isBlank(userInfo.NickName)) {
                    name = userInfo.NickName;
                } else {
                    name = userInfo.UserName;
                }

                // This text holds more than the sex: an optional sex line, then always a newline
                // and the signature or the no-signature text. For example, sex "0" and signature
                // "hi" give "\nhi"; sex "M" with no signature gives the qq_sex label + "M" + "\n"
                // + the no_sign text.
                String sex = "";
                if (!TextUtils.isEmpty(userInfo.getSex()) && !userInfo.getSex().equals("0")) {
                    sex += context.getString(R.string.qq_sex) + userInfo.getSex();
                }
                if (!TextUtils.isEmpty(userInfo.Signature)) {
                    sex += "\n" + userInfo.Signature;
                } else {
                    sex += "\n" + context.getString(R.string.no_sign);
                }
                nameText.setText(name);
                sexText.setText(sex);

                // Without a location the view gets a height of 1 and is made INVISIBLE rather than
                // GONE, so the row nearly collapses while the view stays in the layout.
                if (!TextUtils.isEmpty(userInfo.Location)) {
                    locationText.setText(userInfo.Location);
                    locationText.setVisibility(View.VISIBLE);
                    AppIntents.setViewSize(locationText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    AppIntents.setViewSize(locationText, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                    locationText.setVisibility(View.INVISIBLE);
                }
                if (userInfo.isGoldenMember()) {
                    activeBadge.setVisibility(View.VISIBLE);
                } else {
                    activeBadge.setVisibility(View.GONE);
                }
                // NotifiedMeCount goes to the fans counter and NotifiedOthersCount to the
                // attention counter; the + "" turns the numbers into strings for setText.
                fansCount.setText(userInfo.NotifiedMeCount + "");
                attentionCount.setText(userInfo.NotifiedOthersCount + "");

                // MemberType 1 and any value outside 2–5 both show the iron level. Each case puts
                // the same scaled icon to the right of the name and to the left of the member
                // label.
                switch (userInfo.MemberType) {
                    case 1:
                    default:
                        nameText.setCompoundDrawables(null, null, AppIntents.getScaledDrawable(context, R.drawable.iron, Setting.levelIconSize, Setting.levelIconSize), null);
                        memberText.setCompoundDrawables(AppIntents.getScaledDrawable(context, R.drawable.iron, Setting.levelIconSize, Setting.levelIconSize), null, null, null);
                        memberText.setText(context.getString(R.string.iron) + context.getString(R.string.member));
                        break;
                    case 2:
                        nameText.setCompoundDrawables(null, null, AppIntents.getScaledDrawable(context, R.drawable.copper, Setting.levelIconSize, Setting.levelIconSize), null);
                        memberText.setCompoundDrawables(AppIntents.getScaledDrawable(context, R.drawable.copper, Setting.levelIconSize, Setting.levelIconSize), null, null, null);
                        memberText.setText(context.getString(R.string.copper) + context.getString(R.string.member));
                        break;
                    case 3:
                        nameText.setCompoundDrawables(null, null, AppIntents.getScaledDrawable(context, R.drawable.silver, Setting.levelIconSize, Setting.levelIconSize), null);
                        memberText.setCompoundDrawables(AppIntents.getScaledDrawable(context, R.drawable.silver, Setting.levelIconSize, Setting.levelIconSize), null, null, null);
                        memberText.setText(context.getString(R.string.silver) + context.getString(R.string.member));

                        break;
                    case 4:
                        nameText.setCompoundDrawables(null, null, AppIntents.getScaledDrawable(context, R.drawable.gold, Setting.levelIconSize, Setting.levelIconSize), null);
                        memberText.setCompoundDrawables(AppIntents.getScaledDrawable(context, R.drawable.gold, Setting.levelIconSize, Setting.levelIconSize), null, null, null);
                        memberText.setText(context.getString(R.string.gold) + context.getString(R.string.member));

                        break;
                    case 5:
                        nameText.setCompoundDrawables(null, null, AppIntents.getScaledDrawable(context, R.drawable.diamonds, Setting.levelIconSize, Setting.levelIconSize), null);
                        memberText.setCompoundDrawables(AppIntents.getScaledDrawable(context, R.drawable.diamonds, Setting.levelIconSize, Setting.levelIconSize), null, null, null);
                        memberText.setText(context.getString(R.string.diamonds) + context.getString(R.string.member));

                        break;
                }
            }
            // This line sits outside the message-code check, so it also runs for other codes.
            // Before the first load finishes it reads the placeholder UserInfo made in the
            // constructor.
            updateFollowButton(userInfo.Relationship);
        };
    };

    /**
     * The order matters: initViews assigns the view fields that setListeners uses, and
     * loadUserInfo comes last so that its result finds those views ready.
     */
    public FriendHeadView(final Context context, final String xsjId) {
        this.context = context;
        this.xsjId = xsjId;
        // A placeholder object gives the listeners and the dialog a non-null userInfo before the
        // first load arrives.
        userInfo = new UserInfo(context);

        rootView = LayoutInflater.from(context).inflate(
                R.layout.view_friend_head, null);
        initViews();
        setListeners();

        loadUserInfo();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void updateLayout(AbsoluteLayout.LayoutParams params) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void dismiss() {
        // Dismissing does not tear anything down. It fetches the user again, so counts and the
        // relationship are fresh the next time the header is shown.
        loadUserInfo();
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Sends operation code 4 to manageFriend with the logged-in user's name and the shown user's
     * name. On a success flag of 1 it shows a toast, changes the relationship locally ("1" to "4",
     * "3" to "2") so the button flips at once, then reloads from the server and refreshes the
     * friend and fan lists. Any other flag and all failure, start and cancel callbacks do nothing.
     * The result object is cast to AttentationResultEntity.
     */
    private void cancelAttention() {

        MobileCircleApi.manageFriend(context, Setting.loadUserInfo(context).UserName, userInfo.UserName, 4, new MobileCircleApi.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                if (1 == ((AttentationResultEntity) object).getSuccess()) {
                    ToastUtils.show(R.string.cancle_attention_success);

                    // Any relationship other than "1" or "3" is left unchanged here, and the
                    // reload that follows corrects it.
                    if (userInfo.Relationship.equals("1")) {
                        userInfo.Relationship = "4";
                        updateFollowButton("4");
                    } else if (userInfo.Relationship.equals("3")) {
                        userInfo.Relationship = "2";
                        updateFollowButton("2");
                    }
                    loadUserInfo();

                    MobileToolUtils.refreshFriendsAndFans(context);
                }
            }

            @Override
            public void onStart(String s) {

            }

            @Override
            public void onCancel(String s) {

            }

            @Override
            public void onFailure(String s) {

            }
        });
    }

    private void loadUserInfo() {
        // Fetches by xsjId, the id passed to the constructor, and forwards the raw result to the
        // handler. Failure and cancel are ignored, so the views keep their earlier content.
        MobileCircleApi.getUserInfo(context, xsjId, new MobileCircleApi.ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                Message msg = handler.obtainMessage(566123, object);
                handler.sendMessage(msg);
            }

            @Override
            public void onStart(String s) {

            }

            @Override
            public void onCancel(String s) {

            }

            @Override
            public void onFailure(String s) {

            }
        });

    }


    private void setListeners() {
        // The user must be logged in, otherwise the login screen opens. Nothing happens when xsjId
        // is empty or equals the logged-in user's own name, so a user cannot open a chat with
        // themselves. The chat target carries the id plus the nickname and avatar from the last
        // load.
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Setting.isUserNameSet()) {
                    if (!TextUtils.isEmpty(xsjId) && !Setting.loadUserInfo(context).UserName.equals(xsjId)) {
                        QQUserInfo info = new QQUserInfo();
                        info.setUserName(xsjId);

                        if (userInfo != null) {
                            info.setNickName(userInfo.NickName);
                            info.setIcon(userInfo.HeadIMG);
                        }
                        // The chat opens only when a Launcher instance is available for this
                        // context.
                        if (context != null && Launcher.getInstance(context) != null) {
                            Launcher.getInstance(context).openQQChatWindowFor(Setting.userName, info);
                        }
                    }
                } else {
                    MobileToolUtils.showLogin(context);
                }
            }
        });

        headImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Before the first load this passes the placeholder's HeadIMG, so the picture
                // shown depends on what that object holds.
                Launcher.getInstance(context).showPicture(userInfo.HeadIMG);
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Launcher.getInstance(context).showPicture(userInfo.CoverIMG);
            }
        });

        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context is cast directly to Launcher, so this view has to be created with a
                // Launcher context or this tap throws.
                ThemeCenterWindow themeWindow = new ThemeCenterWindow(context, ((Launcher) context)
                        .createWindowLayoutParams(), "self", xsjId);
                Launcher.getInstance(context).openWindow(themeWindow, "MobileThemeCenter", context.getString(R.string.his_themes), "");
            }
        });

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same login and self-id checks as the message button. Relationship "2"
                // or "4" (not followed) sends a follow request and reloads when its callback
                // fires. "1" or "3" (followed) asks for confirmation before unfollowing. An empty
                // or unknown relationship does nothing.
                if (Setting.isUserNameSet()) {
                    if (!TextUtils.isEmpty(xsjId) && !Setting.loadUserInfo(context).UserName.equals(xsjId)) {
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.Relationship) && (
                                "2".equals(userInfo.Relationship) || "4".equals(userInfo.Relationship))
                                ) {
                            //关注
                            AppIntents.postWithCallback(context, xsjId, new ResultCallback() {
                                @Override
                                public void onResult(Object object) {
                                    loadUserInfo();
                                }
                            });
                        } else if (userInfo != null && !TextUtils.isEmpty(userInfo.Relationship) && ("1".equals(userInfo.Relationship) ||
                                "3".equals(userInfo.Relationship))) {
                            showCancelAttentionDialog();
                        }
                    }
                } else {
                    MobileToolUtils.showLogin(context);
                }
            }
        });

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a map page in the browser with a marker at Latitude,Lontitude. The marker
                // title is the nickname, or the user name if the nickname is empty, and the
                // address is Location; both are URL-encoded. The "nobar" value is passed on to
                // openBrowser as its last argument.
                AppIntents.openBrowser(context, "http://apis.map.qq.com/tools/poimarker?type=0&marker=coord:" + userInfo
                        .Latitude + "," + userInfo.Lontitude + ";title:" + Uri.encode(TextUtils.isEmpty(userInfo.NickName) ? userInfo.UserName : userInfo.NickName)
                        + ";addr:" + Uri.encode(userInfo.Location) + "&key=YOUR_MAP_API_KEY&referer=手机云电脑", "nobar");
            }
        });
    }

    private void initViews() {
        // Views are looked up on the inflated rootView, so this must run after inflation and
        // before setListeners.
        container = (LinearLayout) rootView.findViewById(R.id.ll_one);
        coverImage = (ImageView) rootView.findViewById(R.id.iv_background);
        MobileCircleWindow2.styleView(coverImage, 0, 0, 250, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        headImage = (ImageView) rootView.findViewById(R.id.iv_head);
        MobileCircleWindow2.styleView(headImage, 0, 70, 70, new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});

        memberText = (TextView) rootView.findViewById(R.id.tv_head);
        MobileCircleWindow2.styleView(memberText, 14, 0, 0, new int[]{10, 0, 10, 0}, new int[]{0, -12, 0, 0});

        nameText = (TextView) rootView.findViewById(R.id.tv_name);
        sexText = (TextView) rootView.findViewById(R.id.tv_sex);
        MobileCircleWindow2.styleView(nameText, 16, 0, 0, new int[]{0, 0, 0, 0}, new int[]{10, 0, 0, 0});
        MobileCircleWindow2.styleView(sexText, 12, 0, 0, new int[]{0, 0, 0, 0}, new int[]{10, 0, 0, 0});
        locationText = (TextView) rootView.findViewById(R.id.tv_sign);
        MobileCircleWindow2.styleView(locationText, 12, 0, 0, new int[]{0, 0, 0, 0}, new int[]{10, 0, 20, 0});

        // The header row's height comes from Setting.headerHeight, and icon sizes come from the
        // Setting size values, so the header scales with those settings.
        AppIntents.setViewSize(container, ViewGroup.LayoutParams.MATCH_PARENT, Setting.headerHeight);
        locationText.setCompoundDrawables(AppIntents.getScaledDrawable(context, R.drawable.icon_location, Setting.smallIconSize, Setting.smallIconSize), null, null, null);
        sendMessageButton = (TextView) rootView.findViewById(R.id.tv_send_message);
        sendMessageButton.setCompoundDrawables(AppIntents.getScaledDrawable(context, R.drawable.send_message, Setting.buttonIconSize, Setting.buttonIconSize), null, null, null);
        MobileCircleWindow2.styleView(sendMessageButton, 15, 0, 0, new int[]{10, 5, 10, 5}, new int[]{0, 20, 20, 0});
        fansCount = (TextView) rootView.findViewById(R.id.tv_fans_number);
        fansTitle = (TextView) rootView.findViewById(R.id.tv_fans_title);
        attentionTitle = (TextView) rootView.findViewById(R.id.tv_attention_title);
        attentionTitle.setTextSize(Setting.scaleMedium(12));
        fansTitle.setTextSize(Setting.scaleMedium(12));
        fansCount.setTextSize(Setting.scaleMedium(16));
        attentionCount = (TextView) rootView.findViewById(R.id.tv_attention_number);
        attentionCount.setTextSize(Setting.scaleMedium(16));
        followButton = (TextView) rootView.findViewById(R.id.tv_add_fllow);
        // The follow button starts with the red_packets icon. updateFollowButton clears it once a
        // known relationship arrives.
        followButton.setCompoundDrawables(null, null, AppIntents.getScaledDrawable(context, R.drawable.red_packets, Setting.smallIconSize, Setting.smallIconSize), null);
        MobileCircleWindow2.applyStyle(followButton, 14, 0, 0, new int[]{10, 5, 10, 5}, new int[]{0, 0, 0, 0});
        themeLayout = (RelativeLayout) rootView.findViewById(R.id.re_more_theme);
        MobileCircleWindow2.styleView(themeLayout, 0, 0, 0,
                new int[]{15, 15, 15, 15}, new int[]{0, 0, 0, 0});
        TextView moreTheme = (TextView) rootView.findViewById(R.id.tv_more_theme);
        MobileCircleWindow2.styleView(moreTheme, 15, 0, 0,
                new int[]{0, 0, 0, 0}, new int[]{0, 0, 0, 0});
        // The cover shows sd_bg until the load delivers a CoverIMG, and the handler's error
        // fallback uses sd_bg as well.
        GlideUtil.loadResourceFit(context, R.drawable.sd_bg,
                coverImage);
        activeBadge = (ImageView) rootView.findViewById(R.id.iv_active_windows);
    }

    /**
     * The prompt names the user by nickname, then by user name, and uses an empty string when both
     * are empty. Confirming runs cancelAttention; cancelling only closes the dialog.
     */
    protected void showCancelAttentionDialog() {
        String username = userInfo.NickName;
        if (TextUtils.isEmpty(username)) {
            username = userInfo.UserName;
            if (TextUtils.isEmpty(username)) {
                username = "";
            }
        }
        String content = BooleanUtils.formatString(context, R.string.cancle_attention_ensure, username);
        CommonDialog myDialog = new CommonDialog(context);
        myDialog.setTitleText(context.getString(R.string.Tips));
        myDialog.setMessageText(content);
        myDialog.setConfirmButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        cancelAttention();
                    }
                });
        myDialog.setCancelButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        myDialog.show();
    }

    // "1"/"3": already followed; "2"/"4": not followed
    private void updateFollowButton(String relationship) {
        // Followed users get the unfollow text in green and not-followed users get the follow text
        // in red; both clear the icon. Any other value, including null or empty, leaves the button
        // exactly as it was.
        if ("1".equals(relationship) || "3".equals(relationship)) {
            followButton.setText(context.getString(R.string.cancle_attention));
            followButton.setTextColor(Color.parseColor("#17bc1b"));
            followButton.setCompoundDrawables(null, null, null, null);
        } else if ("2".equals(relationship) || "4".equals(relationship)) {
            followButton.setText(context.getString(R.string.attention_add));
            followButton.setTextColor(Color.parseColor("#ff5353"));
            followButton.setCompoundDrawables(null, null, null, null);
        }
    }

}
