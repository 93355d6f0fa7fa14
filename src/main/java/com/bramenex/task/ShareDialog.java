/*
 * A LinearLayout panel that shares the current user's invite code. Both constructors inflate the
 * share layout into this view and wire five click handlers. Four of them render an invite image
 * through InviteShareText: three send it through ShareUtils to a ShareSDK platform, and one shows
 * it full screen. The fifth copies an invite message to the clipboard. Each handler checks the
 * invite code read at construction and logs an analytics event whether or not the code was
 * present.
 */
package com.bramenex.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class ShareDialog extends LinearLayout {
    private Context context;
    /**
     * Read once in initViews, so a code that becomes available after the view is built is not seen
     * here.
     */
    private String inviteCode;//邀请码
     public ShareDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Both constructors call this after setting context. Inflating with this view as the root
     * attaches the layout's children, and the findViewById lookups below depend on that.
     */
    protected void initViews() {
        LayoutInflater.from(context).inflate(R.layout.dialog_share, this);
        inviteCode = Setting.getCurrentUser().getInviteCode();
        RelativeLayout Layout_weichat =  findViewById(R.id.rl_weichat);
        RelativeLayout Layout_weichat_friend =  findViewById(R.id.rl_weichat_friend);
        RelativeLayout Layout_face =  findViewById(R.id.rl_face);
        RelativeLayout Layout_qq =  findViewById(R.id.rl_qq);
        RelativeLayout Layout_copy =  findViewById(R.id.rl_copy);
        Layout_weichat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(inviteCode)) {
                    // The returned string is used as the image's file path. Here and in the other
                    // platform handlers, the context must be an Activity or the cast fails.
                    String inviteText = InviteShareText.createInviteImage(context, inviteCode);
                    ShareUtils.shareApp((Activity) context, Wechat.NAME, inviteText);
                } else {
                    ToastUtils.show("请先获取邀请码");
                }
                // Logged after the branch, so the event is recorded even when the code is empty
                // and nothing is shared.
                MobclickAgent.onEvent(context, "inviteshare_wechat");
            }
        });

        Layout_weichat_friend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(inviteCode)) {
                    String inviteText = InviteShareText.createInviteImage(context, inviteCode);
                    ShareUtils.shareApp((Activity) context, WechatMoments.NAME, inviteText);
                } else {
                    ToastUtils.show("请先获取邀请码");
                }
                MobclickAgent.onEvent(context, "inviteshare_wechatmoment");
            }
        });
        Layout_face.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(inviteCode)) {
                    String inviteText = InviteShareText.createInviteImage(context, inviteCode);
                    // Unlike the other image options, this one sends nothing to a platform and
                    // opens the generated image in a dialog.
                    showImageDialog(inviteText);
                } else {
                    ToastUtils.show("请先获取邀请码");
                }
                MobclickAgent.onEvent(context, "inviteshare_face");
            }
        });

        Layout_qq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(inviteCode)) {
                    String inviteText = InviteShareText.createInviteImage(context, inviteCode);
                    ShareUtils.shareApp((Activity) context, QQ.NAME, inviteText);
                } else {
                    ToastUtils.show("请先获取邀请码");
                }
                MobclickAgent.onEvent(context, "inviteshare_qq");
            }
        });
        Layout_copy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(inviteCode)) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Writes plain text through setText. The message embeds the invite code in
                    // quotes, followed by the default server URL.
                    cmb.setText("填写我的邀请码：“" + inviteCode + "”,获取云豆，你也可以手机玩电脑游戏。下载链接：" + Setting.defaultServerUrl);
                    ToastUtils.show(R.string.Click_Copy_tip);
                } else {
                    ToastUtils.show("请先获取邀请码");
                }
                MobclickAgent.onEvent(context, "inviteshare_link");

            }
        });
    }
    public ShareDialog(Context context) {
        super(context);
        this.context = context;
        initViews();
    }
    /**
     * Shows the image at fpath in a cancelable dialog sized to the stored screen width and height.
     * Tapping the image or touching outside it dismisses the dialog.
     */
    private void showImageDialog(String fpath) {
        final Dialog dialogGongGao = new Dialog(context, R.style.dialog);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view_gonggao = mInflater.inflate(R.layout.view_image, null);
        ImageView imgPic = view_gonggao.findViewById(R.id.image);
        // decodeFile returns null when the file cannot be decoded, and the ImageView is then left
        // without a bitmap.
        imgPic.setImageBitmap(BitmapFactory.decodeFile(fpath));
        dialogGongGao.setCancelable(true);
        dialogGongGao.setCanceledOnTouchOutside(true);
        dialogGongGao.closeOptionsMenu();
        final int width = com.bramenex.Setting.screenWidth;
        final int height = com.bramenex.Setting.screenHeight;
        dialogGongGao.setContentView(view_gonggao, new ViewGroup.LayoutParams(width, height));
        imgPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogGongGao.dismiss();
            }
        });
        // Show is called only when the dialog is not already visible, and any exception it throws
        // is swallowed so the click handler carries on.
        try {
            if (!dialogGongGao.isShowing()) {
                dialogGongGao.show();
            }
        } catch (Exception ignored) {
        }

    }
}
