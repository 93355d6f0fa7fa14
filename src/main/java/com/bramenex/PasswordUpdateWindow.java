/*
 * Builds a password change form from absolutely positioned controls stacked top to bottom. They
 * are a tip, a read-only user name, new and confirm password inputs, a generated verification code
 * with its input, save and cancel buttons, and a hidden info text. Save runs submitPassword, which
 * checks the code and passwords locally before sending the Base64-encoded password to the server.
 * sendUpdateRequest parses the JSON reply and, on success, stores the new password in Setting.
 * onLayoutParamsChanged repeats the constructor's placement so the form follows size changes.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.entity.Common;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.WindowButton;
import com.sollanix.data.UserInfo;
import com.ixvaria.codec.Base64Codec;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.bramenex.newmobiletool.AppIntents;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PasswordUpdateWindow extends SuperWindow {

    private Context mContext;
    private LabeledEditText userNameField;
    private LabeledEditText newPassField;
    private LabeledEditText confirmPassField;
    private LabeledEditText inputVerifyField;
    private LabeledEditText verifyCodeField;
    private WindowButton saveButton;
    private WindowButton cancelButton;
    private TextView tipText;
    private TextView registerInfoView;

    public PasswordUpdateWindow(final Context context, AbsoluteLayout.LayoutParams params) {
        super(context);
        mContext = context;
        setLayoutParams(params);
        // Each control is placed at the bottom edge of the one above it, read back through
        // Setting.getBounds, so reordering these steps changes the stacking.
        tipText = Setting.addFontedTextView(mContext, this,
                mContext.getString(R.string.UpdatePassTips),
                0, 0, params.width, Setting.size50);
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextColor(Color.BLACK);
        tipText.setTextSize(Setting.scaleMedium(20));
        Setting.LayoutBounds viewBounds = Setting.getBounds(tipText.getLayoutParams());
        userNameField = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.UserNameDesc), Setting.userName, "",
                Setting.size130, Setting.size10, viewBounds.bottom, params.width - Setting.size20, Setting.size50);
        userNameField.setInputEnabled(false); //不允许修改用户名
        // The user name field's left, width and height are reused for every field below the new
        // password field.
        Setting.LayoutBounds userNameBounds = Setting.getBounds(userNameField.getLayoutParams());

        newPassField = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.NewPassDesc), "", context.getString(R.string.NewPassHint),
                Setting.size130, Setting.size10, userNameBounds.bottom, params.width - Setting.size20, Setting.size50);
        // The password variation masks the typed text.
        newPassField.getInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        viewBounds = Setting.getBounds(newPassField.getLayoutParams());
        confirmPassField = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.ConfirmPassDesc), "", context.getString(R.string.ConfirmPassHint),
                Setting.size130, userNameBounds.left, viewBounds.bottom, userNameBounds.width, userNameBounds.height);
        confirmPassField.getInput().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        viewBounds = Setting.getBounds(confirmPassField.getLayoutParams());
        // The six random digits placed here are replaced by refreshVerifyCode at the end of the
        // constructor.
        verifyCodeField = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.VerifyDesc), Setting.randomDigits(6), "",
                Setting.size130, userNameBounds.left, viewBounds.bottom, userNameBounds.width, userNameBounds.height);
        // Not editable or focusable, so the code can only be read and then typed into the field
        // below.
        verifyCodeField.setInputEnabled(false);
        verifyCodeField.getInput().setFocusable(false);
        viewBounds = Setting.getBounds(verifyCodeField.getLayoutParams());

        inputVerifyField = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.InputVerifyDesc), "", context.getString(R.string.InputVerifyHint),
                Setting.size130, userNameBounds.left, viewBounds.bottom, userNameBounds.width, userNameBounds.height);
        viewBounds = Setting.getBounds(inputVerifyField.getLayoutParams());

        saveButton = Setting.addWindowButton(context, this,
                R.drawable.btn_save, context.getString(R.string.Confirm),
                Setting.size10, viewBounds.bottom + Setting.size20);
        viewBounds = Setting.getBounds(saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });
        // The cancel button's x here is provisional; both buttons are repositioned just below once
        // their widths are known.
        cancelButton = Setting.addWindowButton(context, this,
                R.drawable.btn_close, context.getString(R.string.Cancel),
                Setting.size10 + viewBounds.width * 2, viewBounds.top);
        Setting.LayoutBounds cancelBounds = Setting.getBounds(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bramenex.Setting.removeItemOnView(context, v);
            }
        });
        // Centres the pair: save starts at half the width left after both buttons and a size10
        // gap. For a 600-wide window, 120-wide buttons and a size10 of 10, save sits at
        // (600-120-120-10)/2 = 175 and cancel at 175+120+10 = 305.
        saveButton.setLayoutParams(new AbsoluteLayout.LayoutParams(viewBounds.width, viewBounds.height,
                (params.width - viewBounds.width - cancelBounds.width - Setting.size10) / 2, viewBounds.top));

        viewBounds = Setting.getBounds(saveButton.getLayoutParams());
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelBounds.width, viewBounds.height,
                viewBounds.right + Setting.size10, viewBounds.top));

        // The info text takes all the height left below the buttons and starts hidden.
        registerInfoView = Setting.addFontedTextView(context, this, "", 0, viewBounds.bottom, params.width, params.height - viewBounds.bottom);
        registerInfoView.setGravity(Gravity.LEFT);
        registerInfoView.setTextColor(Color.BLACK);
        registerInfoView.setPadding(Setting.size10, 0, Setting.size10, 0);
        registerInfoView.setTextSize(Setting.scaleMedium(14));
        registerInfoView.setText(context.getString(R.string.RegistInfo));
        registerInfoView.setVisibility(View.GONE);

        refreshVerifyCode();

    }

    private void refreshVerifyCode() {
        //生成随机验证码
        verifyCodeField.setText(Setting.randomCode());
        // Clearing the input forces the user to type the new code.
        inputVerifyField.setText("");
    }

    private void submitPassword() {
        String userNameOnEdit = userNameField.getText().trim();
        String newPass = newPassField.getText().trim();
        String confirmPass = confirmPassField.getText().trim();
        // Both codes are trimmed and lower-cased, so the check ignores case and surrounding
        // spaces.
        String inputVerify = inputVerifyField.getText().trim().toLowerCase(Locale.getDefault());
        String correctVerify = verifyCodeField.getText().trim().toLowerCase(Locale.getDefault());

        // An empty generated code is rejected even when the input is also empty. Checks run in
        // this order and stop at the first failure, and only a wrong code regenerates the code.
        if (!inputVerify.equals(correctVerify) || correctVerify.equals("")) {  //验证码出错的情况
            Setting.showToast(mContext, mContext.getString(R.string.VerifyIsNeed));
            refreshVerifyCode();
            return;
        } else if (newPass.equals("")) {
            Setting.showToast(mContext, mContext.getString(R.string.PasswordIsNeed));
            return;
        } else if (Setting.hasSpecialChars(newPass)) {
            Setting.showToast(mContext, mContext.getString(R.string.UserNameHasSpecChar));
            return;
        } else if (!newPass.equals(confirmPass)) {
            Setting.showToast(mContext, mContext.getString(R.string.TwoPassNotTheSame));
            return;
        }
        //准备完整的数据
        userNameOnEdit = Setting.urlEncode(userNameOnEdit);
        Map<String, Object> params = new HashMap<>();
        // The request body carries the Base64 form of the password, built from bytes in the
        // platform's default charset.
        params.put("newpass", Base64Codec.encode(newPass.getBytes()));
        newPass = Setting.urlEncode(Base64Codec.encode(newPass.getBytes()));
        // The fingerprint is computed over the URL-encoded user name concatenated with the
        // URL-encoded Base64 password.
        String fingerPrint = UserInfo.getFingerPrint(userNameOnEdit + newPass);
        String url = Setting.defaultServerUrl + "Tools/UpdatePasswordEx.aspx?user=" + userNameOnEdit +
                "&FingerPrint=" + fingerPrint;
        sendUpdateRequest(url, params);
    }

    private void sendUpdateRequest(String url, Map<String, Object> params) {
        NetworkUtils.request(mContext, url, params,
                String.class, false, new NetworkUtils.NetworkCallback<String>() {
                    @Override
                    public void onRequestSent(String request) {

                    }

                    @Override
                    public void onResponse(String response) {

                    }

                    @Override
                    public void onSuccess(String result, String request) {
                        // A reply that does not parse to a Common object is ignored without any
                        // message.
                        Common common = AppIntents.parseJson(Common.class, result);
                        if (common != null) {
                            if (common.getSuccess() == 1) {
                                // Setting.password is read from the field again rather than taken
                                // from the encoded value, so it holds the trimmed plain text.
                                Setting.password = newPassField.getText().trim();
                                reportTag();
                            } else {
                                // A rejected update gets a new verification code, and the server's
                                // message, if any, is shown in both cases.
                                refreshVerifyCode();
                            }
                            if (!TextUtils.isEmpty(common.getMessage())) {
                                Setting.showToast(mContext, common.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(NetworkUtils.NetworkFialEnum reason, String originRequest, String error) {
                        // Network failures only show a generic error toast and keep the current
                        // verification code.
                        ToastUtils.show(R.string.net_error);
                    }
                });
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams params) {
        // Recomputes placement for the new size in the constructor's order, with each control
        // anchored to the bottom of the previous one.
        windowSettings = Setting.getBounds(params);
        tipText.setLayoutParams(Setting.makeLayoutParams(0, 0, params.width, Setting.size50));
        Setting.LayoutBounds viewBounds = Setting.getBounds(tipText.getLayoutParams());
        // Here the user name field starts at x 10 with width params.width - size10, and the fields
        // below copy its left, width and height.
        userNameField.updateLayout(Setting.makeLayoutParams(10, viewBounds.bottom, params.width - Setting.size10, Setting.size50));
        Setting.LayoutBounds userNameBounds = Setting.getBounds(userNameField.getLayoutParams());
        newPassField.updateLayout(Setting.makeLayoutParams(10, userNameBounds.bottom, params.width - Setting.size20, Setting.size50));
        viewBounds = Setting.getBounds(newPassField.getLayoutParams());
        confirmPassField.updateLayout(Setting.makeLayoutParams(userNameBounds.left, viewBounds.bottom, userNameBounds.width, userNameBounds.height));
        viewBounds = Setting.getBounds(confirmPassField.getLayoutParams());
        verifyCodeField.updateLayout(Setting.makeLayoutParams(userNameBounds.left, viewBounds.bottom, userNameBounds.width, userNameBounds.height));
        viewBounds = Setting.getBounds(verifyCodeField.getLayoutParams());
        inputVerifyField.updateLayout(Setting.makeLayoutParams(userNameBounds.left, viewBounds.bottom, userNameBounds.width, userNameBounds.height));
        // Buttons keep their current top and size; only their horizontal positions are recentred
        // for the new width, using the same formula as the constructor.
        viewBounds = Setting.getBounds(saveButton);
        Setting.LayoutBounds cancelBounds = Setting.getBounds(cancelButton);
        saveButton.setLayoutParams(new AbsoluteLayout.LayoutParams(viewBounds.width, viewBounds.height,
                (params.width - viewBounds.width - cancelBounds.width - Setting.size10) / 2, viewBounds.top));
        viewBounds = Setting.getBounds(saveButton.getLayoutParams());
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(cancelBounds.width, viewBounds.height,
                viewBounds.right + Setting.size10, viewBounds.top));


        // The info text again fills the height left below the buttons.
        registerInfoView.setLayoutParams(Setting.makeLayoutParams(0, viewBounds.bottom, params.width, params.height - viewBounds.bottom));
    }
}
