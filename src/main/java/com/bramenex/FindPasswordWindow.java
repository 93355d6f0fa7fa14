/*
 * Builds a password-recovery form laid out by absolute position: a title, a description, an e-mail
 * field, a read-only verification code, an input for that code, and confirm and cancel buttons.
 * Each control is placed below the bounds of the one before it, and onLayoutParamsChanged repeats
 * that chain for a new size. Confirm checks the typed code and the e-mail format locally, then has
 * the AjaxLoader send the request. The reply is unwrapped and mapped to a toast by handleResult. A
 * failed check or a failure reply replaces the shown code with a new one and clears the input.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.control.SuperWindow;
import com.sollanix.control.AjaxLoader;
import com.sollanix.control.EventPool;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.WindowButton;
import com.sollanix.mobiletool.Setting;

import java.util.Locale;

public class FindPasswordWindow extends SuperWindow {

    public FindPasswordWindow(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        setLayoutParams(layoutParams);

        // The title spans the full width at the top; each later control is positioned from the
        // bounds of the one above it.
        titleView = Setting.addFontedTextView(context, this, context.getString(R.string.FindPassTitle), 0, 0, layoutParams.width, Setting.size60);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(Setting.scaleMedium(20));
        Setting.LayoutBounds titleBounds = Setting.getBounds(titleView);
        descView = Setting.addFontedTextView(context, this, context.getString(R.string.FindPassDesc), 0, titleBounds.bottom, layoutParams.width, Setting.size130);
        descView.setGravity(Gravity.CENTER_VERTICAL);
        descView.setTextSize(Setting.scaleMedium(14));
        descView.setTextColor(Color.BLACK);
        Setting.LayoutBounds bounds = Setting.getBounds(descView);
        // Inset by 10 on each side, hence the width minus 20.
        emailField = Setting.addLabeledControl(context, this, context.getString(R.string.EmailTitle), "@", context.getString(R.string.EmailHint), 10, bounds.bottom, layoutParams.width - 20, Setting.size60);
        Setting.LayoutBounds bounds1 = Setting.getBounds(emailField);
        // Starts with six random digits, but resetVerifyCode later in the constructor replaces
        // them with Setting.randomCode.
        verifyField = Setting.addLabeledControl(context, this, context.getString(R.string.VerifyDesc), Setting.randomDigits(6), "", bounds1.left, bounds1.bottom, bounds1.width, bounds1.height);
        // Input is disabled: the code is shown to the user, not typed.
        verifyField.setInputEnabled(false);
        Setting.LayoutBounds bounds2 = Setting.getBounds(verifyField);
        inputVerifyField = Setting.addLabeledControl(context, this, context.getString(R.string.InputVerifyDesc), "", context.getString(R.string.InputVerifyHint), bounds1.left, bounds2.bottom, bounds1.width, bounds1.height);

        Setting.LayoutBounds bounds3 = Setting.getBounds(inputVerifyField);
        // Confirm is first placed at x 10, 20 below the input field; its final x is set once
        // cancel exists and both widths are known.
        confirmButton = Setting.addWindowButton(context, this, R.drawable.btn_save, context.getString(R.string.Confirm), 10, bounds3.bottom + 20);
        Setting.LayoutBounds bounds4 = Setting.getBounds(confirmButton);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        cancelButton = Setting.addWindowButton(context, this, R.drawable.btn_close, context.getString(R.string.Cancel), bounds4.width + 10, bounds4.top);
        Setting.LayoutBounds bounds5 = Setting.getBounds(cancelButton);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bramenex.Setting.hideSoftInput(context, v);
                reportTag();
            }
        });
        // Center the two buttons side by side
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(bounds4.width, bounds4.height, (layoutParams.width - bounds4.width - bounds5.width - 10) / 2, bounds4.top));
        bounds4 = Setting.getBounds(confirmButton);
        // Bounds are re-read so that cancel starts 10 past confirm's new right edge; for example,
        // a 400-wide window with buttons 120 and 100 wide puts confirm at x 85 and cancel at 215.
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(bounds5.width, bounds4.height, bounds4.right + 10, bounds4.top));

        resetVerifyCode();

        // The loader shows the progress message while requesting, and its listener receives the
        // response text.
        processDialog = new AjaxLoader(context, context.getString(R.string.FindPassProcess));
        processDialog.setListener(new EventPool().new NoOpListener() {
            @Override
            public void onOperate(EventPool.OperateEvent e) {
                // The reply may be wrapped in a title element; after stripping, only text starting
                // with "cmd:" counts as a result, so "<title>cmd:2</title>" becomes "2".
                String result = e.getPara().toString();
                result = result.replace("<title>", "").replace("</title>", "");
                if (result.startsWith("cmd:")) {
                    result = result.substring(4);
                    handleResult(result);
                } else {
                    // Any reply without the prefix is treated as a failed request.
                    Setting.showToast(context, context.getString(R.string.StatisticFailure));
                }
            }
        });
    }

    // Server result codes: "1" success, "2" unknown e-mail, anything else failure
    private void handleResult(String result) {
        if (result.equals("1")) {
            // FindPassSuccess is a format string that receives the trimmed e-mail.
            Setting.showToast(context, String.format(context.getString(R.string.FindPassSuccess), emailField.getText().trim()));
            reportTag();
        } else if (result.equals("2")) {
            resetVerifyCode();
            Setting.showToast(context, context.getString(R.string.FindPassFalureEmail));
        } else {
            resetVerifyCode();
            Setting.showToast(context, context.getString(R.string.FindPassFalureSingal));
        }
    }

    private void resetVerifyCode() {
        verifyField.setText(Setting.randomCode());
        inputVerifyField.setText("");
    }

    private TextView titleView, descView;
    /**
     * verifyField shows the expected code, and inputVerifyField holds what the user typed.
     */
    private LabeledEditText emailField, verifyField, inputVerifyField;
    private WindowButton confirmButton, cancelButton;

    private AjaxLoader processDialog;

    private void submit() {
        String email = emailField.getText().trim();
        // The comparison ignores case and surrounding spaces under the default locale, so a typed
        // "ab12" matches a shown "AB12".
        String input = inputVerifyField.getText().trim().toLowerCase(Locale.getDefault());
        String validEmail = verifyField.getText().trim().toLowerCase(Locale.getDefault());
        // An empty shown code never passes, even when the input is also empty.
        if (!input.equals(validEmail) || validEmail.equals("")) {
            Setting.showToast(context, context.getString(R.string.VerifyIsNeed));
            resetVerifyCode();
            return;
        }
        // The e-mail format is checked only after the code matches, and this failure also issues a
        // fresh code.
        if (!Setting.isEmail(email)) {
            Setting.showToast(context, context.getString(R.string.EmailIsWrong));
            resetVerifyCode();
            return;
        }
        // The e-mail and device info are URL-encoded, and ischinese is sent as the inverse of
        // Setting.isForeignLocale.
        String url = Setting.defaultServerUrl + "Tools/FindPassword.aspx?email=" + Setting.urlEncode(email)
                + "&ischinese=" + !Setting.isForeignLocale + "&sysinfo="
                + Setting.urlEncode(Setting.buildDeviceInfo(context));
        // The result arrives through the listener set in the constructor.
        processDialog.load(url);
    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams layoutParams) {
        setLayoutParams(layoutParams);
        // windowSettings is recomputed from the new params before the controls are re-chained, as
        // in the constructor.
        windowSettings = Setting.getBounds(layoutParams);
        titleView.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, Setting.size60));
        Setting.LayoutBounds titleBounds = Setting.getBounds(titleView);
        descView.setLayoutParams(Setting.makeLayoutParams(0, titleBounds.bottom, layoutParams.width, Setting.size130));
        Setting.LayoutBounds bounds = Setting.getBounds(descView);
        emailField.setLayoutParams(Setting.makeLayoutParams(10, bounds.bottom, layoutParams.width - 20, Setting.size60));
        Setting.LayoutBounds bounds1 = Setting.getBounds(emailField);
        verifyField.setLayoutParams(Setting.makeLayoutParams(bounds1.left, bounds1.bottom, bounds1.width, bounds1.height));
        Setting.LayoutBounds bounds2 = Setting.getBounds(verifyField);
        inputVerifyField.setLayoutParams(Setting.makeLayoutParams(bounds1.left, bounds2.bottom, bounds1.width, bounds1.height));

        // The buttons keep their current sizes and top; only their x positions are recentred for
        // the new width.
        Setting.LayoutBounds bounds3 = Setting.getBounds(confirmButton);
        Setting.LayoutBounds bounds4 = Setting.getBounds(cancelButton);
        confirmButton.setLayoutParams(new AbsoluteLayout.LayoutParams(bounds3.width, bounds3.height, (layoutParams.width - bounds3.width - bounds4.width - 10) / 2, bounds3.top));
        bounds3 = Setting.getBounds(confirmButton);
        cancelButton.setLayoutParams(new AbsoluteLayout.LayoutParams(bounds4.width, bounds3.height, bounds3.right + 10, bounds3.top));
    }
}
