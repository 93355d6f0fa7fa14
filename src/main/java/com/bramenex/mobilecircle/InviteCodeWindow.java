/*
 * Shows a panel where the user types an invite code, confirms it in a dialog and submits it to the
 * server. A second button opens the invite window, or the login screen when no user name is
 * stored. The constructor builds the views first and then requests the panel's texts and icon,
 * whose callback writes into those views. A submission passes from the commit button through an
 * empty check and a confirmation dialog to commitInviteCode, and the server's Success value picks
 * one of three outcomes. The window fills its layout params and re-fits its inflated root whenever
 * they change.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.tool.GlideUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class InviteCodeWindow extends SuperWindow {

    /**
     * These views are looked up from the inflated layout in initView, so each is null until
     * initView runs; every other method relies on the constructor calling it first.
     */
    private EditText inviteInput;
    private Button commitButton;
    private View rootView;
    private TextView tipsView;
    private TextView descView;
    private Button stButton;
    private ImageView iconView;

    public InviteCodeWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        // initView must run before loadInviteInfo, because the request's success callback writes
        // into tipsView, descView and iconView, which initView assigns.
        initView(context, layoutParams);
        loadInviteInfo();
    }

    public void commitInviteCode() {
        // The code is read as typed, without trimming; the commit button's listener rejects an
        // empty field before calling here, but this method itself does not check.
        String inviteCode = inviteInput.getText().toString();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserName", Setting.loadUserInfo(context).getUserName());
        params.put("InviteCode", inviteCode);
        // sign
        String sign = UserInfo.getFingerPrint(Setting.loadUserInfo(context)
                .getUserName()
                + inviteCode);
        // The fingerprint signs the user name joined directly to the code, with no separator: user
        // name u1 and code AB12 are signed as u1AB12.
        params.put("FingerPrint", sign);
        // Posts the signed parameters; the reply reaches onSuccess as an XmlDom.
        NetworkUtils.request(context,
                Setting.serverBaseUrl + "api/makemoney/CommitInviteCode.aspx", params, XmlDom.class,
                false, new NetworkUtils.NetworkCallback<XmlDom>() {

                    @Override
                    public void onFailure(final NetworkUtils.NetworkFialEnum error,
                                          String message, String url) {
                        // Only network failures show a message; exceptions while reading a
                        // successful reply are caught silently below.
                        ToastUtils.show(R.string.net_error);
                    }

                    @Override
                    public void onResponse(String url) {
                    }

                    @Override
                    public void onRequestSent(String cacheKey) {
                    }

                    @Override
                    public void onSuccess(XmlDom response, String cacheKey) {
                        // A null response is ignored entirely, and any exception while reading
                        // fields is caught, so a malformed reply changes nothing on screen.
                        if (response != null) {
                            try {
                                // Success selects the outcome: 0 shows the server's tips as a
                                // toast, 1 accepts the code, 2 asks to bind a phone; any other
                                // value does nothing.
                                int success = BooleanUtils.toInt(response
                                        .text("Success"));
                                String tips = response.text("Tips");
                                if (success == 0) {
                                    Setting.showToast(context, tips);
                                } else if (success == 1) {
                                    ToastUtils.show(tips);
                                    // On acceptance, circle tab 4 is refreshed and the popup is
                                    // closed, each only when a Launcher instance exists, then
                                    // reportTag runs.
                                    if (Launcher.getInstance(context) != null) {
                                        Launcher.getInstance(context).updateCircleTab(4);
                                    }

                                    if (Launcher.getInstance(context) != null) {
                                        Launcher.getInstance(context).dismissPopupView();
                                    }

                                    reportTag();
                                } else if (success == 2) {
                                    // Code 2 offers a yes/no dialog; yes opens the Launcher's
                                    // phone-binding dialog and no just cancels.
                                    final CommonDialog dialog = new CommonDialog(
                                            context);
                                    dialog.setDialogTitle(context
                                            .getString(R.string.Tips));
                                    dialog.setMessageText(tips);
                                    dialog.setConfirmButton(
                                            context.getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    if (Launcher.getInstance(context) != null) {

                                                        Launcher.getInstance(context).showBindPhoneDialog();
                                                    }
                                                }
                                            });
                                    dialog.setCancelButton(
                                            context.getString(R.string.no),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                    dialog.show();
                                }
                            } catch (Exception e) {
                            }
                        }

                    }

                });
    }

    /**
     * Fetches the panel's texts and icon with no parameters; a failure is silent, leaving the
     * views as the layout set them.
     */
    public void loadInviteInfo() {
        NetworkUtils.request(context,
                Setting.serverBaseUrl
                        + "api/makemoney/GetInviteWndInfos.aspx", null,
                XmlDom.class, false, new NetworkUtils.NetworkCallback<XmlDom>() {

                    @Override
                    public void onFailure(final NetworkUtils.NetworkFialEnum error,
                                          String message, String url) {

                    }

                    @Override
                    public void onResponse(String url) {
                    }

                    @Override
                    public void onRequestSent(String cacheKey) {
                    }

                    @Override
                    public void onSuccess(XmlDom response, String cacheKey) {
                        if (response != null) {
                            try {
                                // Each text is HTML and replaces the layout's text only when it is
                                // non-empty, so a missing InviteCoinTips or RecommendTips keeps
                                // the default.
                                String tips = response.text("InviteCoinTips");

                                if (!TextUtils.isEmpty(tips)) {
                                    tipsView.setText(Html.fromHtml(tips));
                                }
                                tips = response.text("RecommendTips");
                                if (!TextUtils.isEmpty(tips)) {
                                    descView.setText(Html.fromHtml(tips));
                                }
                                // The icon URL is handed to GlideUtil as returned, without the
                                // emptiness check that the two texts get.
                                tips = response.text("IconUrl");
                                GlideUtil.loadImage(context, tips, iconView);

                            } catch (Exception e) {
                            }

                        }

                    }

                });
    }

    /**
     * Sets this window's params and makes it cancelable, inflates the invite layout and pins it at
     * 0,0 with the window's own width and height. It then sizes each control through Setting's
     * scaling helpers before wiring the two buttons.
     */
    private void initView(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        setCancelable(true);
        rootView = View.inflate(context, R.layout.layout_commit_invitecode,
                null);
        addView(rootView, new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));


        tipsView = (TextView) rootView.findViewById(R.id.tv_tips);
        inviteInput = (EditText) rootView.findViewById(R.id.et_invite);
        commitButton = (Button) rootView.findViewById(R.id.btn_commit);
        rootView.findViewById(R.id.line);
        descView = (TextView) rootView.findViewById(R.id.tv_des);
        stButton = (Button) rootView.findViewById(R.id.btn_st);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);

        tipsView.setTextSize(Setting.scaleMedium(14));
        AppIntents.setViewSize(iconView, Setting.scaleSmall(420), Setting.scaleSmall(196));

        inviteInput.setTextSize(Setting.scaleMedium(14));
        AppIntents.setViewSize(inviteInput, Setting.size400, Setting.size56);
        commitButton.setTextSize(Setting.scaleMedium(18));
        AppIntents.setViewSize(commitButton, Setting.size400, Setting.size56);

        descView.setTextSize(Setting.scaleMedium(16));
        stButton.setTextSize(Setting.scaleMedium(18));
        AppIntents.setViewSize(stButton, Setting.size400, Setting.size56);

        commitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input stops here with a toast, so a blank code opens no dialog and sends
                // no request.
                if (inviteInput.getText() == null || TextUtils.isEmpty(inviteInput.getText().toString())) {
                    ToastUtils.show(R.string.invitecode_cannt_empty);
                    return;
                }
                // Submission needs a second confirmation; only the dialog's confirm button calls
                // commitInviteCode, and cancel just closes the dialog.
                final CommonDialog dialog = new CommonDialog(context);
                dialog.setDialogTitle(context.getString(R.string.Tips));
                dialog.setMessageText(context
                        .getString(R.string.commit_invite_tips));
                dialog.setIconId(R.drawable.icon_question);
                dialog.setConfirmButton(
                        context.getString(R.string.Confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                commitInviteCode();
                            }
                        });
                dialog.setCancelButton(
                        context.getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.cancel();
                            }
                        });
                dialog.show();

            }
        });

        stButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a stored user name the login screen opens instead; otherwise context is
                // cast to Launcher, so this branch requires the window to have been built with a
                // Launcher context.
                if (!Setting.isUserNameSet()) {
                    MobileToolUtils.showLogin(context);
                } else {
                    ((Launcher) context).openWindow(new InviteWindow(context, ((Launcher) context).createWindowLayoutParams()), "InvitationApprenticeViewControl", context.getString(R.string.Invite_apprentice), "");
                }
            }
        });
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        // Keeps the inflated root covering the whole window when its size changes, matching the
        // params initView used for addView.
        setLayoutParams(layoutParams);
        rootView.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width,
                layoutParams.height, 0, 0));
    }

}
