/*
 * Builds an absolutely positioned form for editing the current user's profile. The form covers
 * nickname, sex, birthday, memo, email, two extra account fields, and an on-screen verification
 * code the user must type back. On construction the window lays out its controls top to bottom,
 * each one placed below the previous control's bounds. It then loads the stored profile from the
 * server through fetchUserInfo. Confirm runs submitForm, which validates the fields and sends them
 * as query parameters through ajaxLoader1. The loader's listener unwraps the reply and hands it to
 * onUpdateResult, which refreshes local user state and launcher views on success.
 */
package com.bramenex;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.androidquery.util.XmlDom;
import com.bramenex.control.DateInputView;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.ixvaria.CjkLengthFilter;
import com.ixvaria.ServerUrls;
import com.sollanix.control.AjaxLoader;
import com.sollanix.control.CheckBoxGroup;
import com.sollanix.control.EventPool;
import com.sollanix.control.LabeledEditText;
import com.sollanix.control.WindowButton;
import com.sollanix.data.UserInfo;
import com.ixvaria.codec.Base64Codec;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.NoSortHashtable;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.BooleanUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * The window's size and position come from the AbsoluteLayout.LayoutParams passed in.
 * onLayoutParamsChanged recomputes every child position from new params, in the same top-to-bottom
 * order the constructor uses.
 */
public class UpdateInfoWindow extends SuperWindow {

    /**
     * Kept so the click handlers, the loader listener and the network callback can reach resources
     * and show dialogs after the constructor returns.
     */
    private Context context22;
    /**
     * Holds the two localized sex labels; fetchUserInfo only selects a sex in optionOne when the
     * server value maps onto one of these.
     */
    private String[] sexOptions;

    private TextView titleView;
    private LabeledEditText userNameItem;
    private LabeledEditText nickNameItem;
    private DateInputView birthdayItem;
    private LabeledEditText memoItem;
    private LabeledEditText emailItem;
    private TextView verifyCodeView;
    private LabeledEditText verifyItem;
    private TextView registInfoView;
    private LabeledEditText weixinItem;
    private LabeledEditText alipayItem;
    private WindowButton cancelButton;
    private WindowButton saveButton;
    private CheckBoxGroup optionOne;
    /**
     * Maps each localized sex label to itself and is the data source passed to optionOne.populate,
     * both here and when fetchUserInfo reselects the sex.
     */
    private NoSortHashtable options;

    private TextView label3;
    private AjaxLoader ajaxLoader1;

    /**
     * Each control's y is taken from the bottom of the control above it via Setting.getBounds, so
     * reordering these blocks means updating every later y. Network loading starts at the end,
     * after all views exist.
     */
    public UpdateInfoWindow(Context context, AbsoluteLayout.LayoutParams windowPars) {
        super(context);

        context22 = context;
        this.setLayoutParams(windowPars);

        sexOptions = new String[]{
                context.getString(R.string.Sir),
                context.getString(R.string.Miss)};

        // The title spans the window width minus a size20 margin, starting size10 from the left at
        // y 0.
        int h1 = Setting.size10;
        int w1 = windowPars.width - Setting.size20;
        int h2 = Setting.size50;
        titleView = Setting.addFontedTextView(context, this,
                context.getString(R.string.InfomationUpdate), h1, 0, w1, h2);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(Setting.scaleMedium(20));
        Setting.LayoutBounds bo1 = Setting.getBounds(titleView);

        int x1 = Setting.size130;
        int x2 = Setting.size10;
        int y2 = bo1.bottom;
        int w2 = windowPars.width - Setting.size20;
        int h3 = 0;
        // The user name is shown read-only with a zero height argument; it is filled from
        // Setting.userName when the profile arrives.
        userNameItem = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.UserNameDesc),
                Setting.userName, "", x1, x2, y2, w2, h3);
        // Users cannot change their account name here; submitForm still sends its text as the user
        // parameter.
        userNameItem.setInputEnabled(false);

        int x2C = bo1.left;
        int y2C = bo1.bottom;
        String t2C = "";
        int x3C = bo1.width;
        int y3C = bo1.height;
        nickNameItem = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.NickNameDesc), t2C,
                context.getString(R.string.NickNameHint),
                x1, x2C, y2C, x3C, y3C);
        // Caps the nickname length through CjkLengthFilter with a limit of 20; memoItem uses the
        // same filter with 100.
        nickNameItem.getInput().setFilters(
                new InputFilter[]{
                        new CjkLengthFilter(20)});
        Setting.LayoutBounds bo2 = Setting.getBounds(nickNameItem);

        int k1 = bo1.left;
        int k2 = bo2.bottom;
        int k3 = Setting.size130;
        int k4 = bo2.height;
        label3 = Setting.addFontedTextView(context, this,
                context.getString(R.string.SexDesc), k1, k2, k3, k4);
        label3.setTextColor(Color.BLACK);

        // The sex choices start size130 to the right, leaving room for label3, and their width is
        // reduced by groupInset.
        int x1D = bo1.left + Setting.size130;
        int y1D = bo2.bottom;
        int x2D = bo1.width - Setting.groupInset;
        int y2D = bo1.height;

        optionOne = Setting.addSeparatorView(context, this, x1D, y1D, x2D, y2D);
        Setting.LayoutBounds bo3 = Setting.getBounds(optionOne);
        // Selection changes need no immediate reaction; submitForm reads the checked item when
        // Confirm is pressed.
        optionOne.setListener(
                new EventPool().new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent ev) {
                    }
                });

        options = new NoSortHashtable();
        options.put(context.getString(R.string.Sir),
                context.getString(R.string.Sir));
        options.put(context.getString(R.string.Miss),
                context.getString(R.string.Miss));
        // Preselects the Sir label so a checked item exists before the server profile arrives,
        // which submitForm depends on when it reads index 0.
        optionOne.populate(options, context.getString(R.string.Sir), true, false);

        birthdayItem = com.bramenex.Setting.createDateInput(context, this,
                context.getString(R.string.BirthdayDesc), "",
                context.getString(R.string.BirthdayHint), Setting.size130, bo1.left, bo3.bottom, bo1.width, bo1.height);
        // The birthday text cannot be typed; it is set by setDate, either from the server value or
        // from the 1900/01/01 default.
        birthdayItem.setInputEnabled(false);
        birthdayItem.getDateLabel().setSingleLine();
        Setting.LayoutBounds bo4 = Setting.getBounds(birthdayItem);

        memoItem = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.MemoDesc), "",
                context.getString(R.string.MemoHint), Setting.size130, bo1.left, bo4.bottom, bo1.width, bo1.height);
        Setting.LayoutBounds bo5 = Setting.getBounds(memoItem);
        memoItem.getInput().setFilters(
                new InputFilter[]{
                        new CjkLengthFilter(100)});

        emailItem = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.EmailDesc), "",
                context.getString(R.string.EmailHint), Setting.size130, bo1.left, bo5.bottom, bo1.width, bo1.height);
        Setting.LayoutBounds bo6 = Setting.getBounds(emailItem);

        weixinItem = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.WeiXin), "",
                context.getString(R.string.BandWeiXin), Setting.size130, bo1.left, bo6.bottom, bo1.width, bo1.height);
        Setting.LayoutBounds bo7 = Setting.getBounds(weixinItem);

        alipayItem = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.AliPay), "",
                context.getString(R.string.BandAlipay), Setting.size130, bo1.left, bo7.bottom, bo1.width, bo1.height);
        Setting.LayoutBounds bo8 = Setting.getBounds(alipayItem);

        // The verification input is narrower than the other rows by size120 so verifyCodeView fits
        // to its right.
        verifyItem = Setting.addLabeledControlWide(context, this,
                context.getString(R.string.InputVerifyDesc), "",
                context.getString(R.string.InputVerifyHint),
                Setting.size130, bo1.left, bo8.bottom, bo1.width - Setting.size120, bo1.height);
        // A phone input type brings up a numeric-style keyboard for entering the code.
        verifyItem.getInput().setInputType(InputType.TYPE_CLASS_PHONE);
        Setting.LayoutBounds bo9 = Setting.getBounds(verifyItem);

        // Shows the code the user must type; it starts at the right edge of verifyItem and is
        // inset size10 from that row's top and bottom.
        verifyCodeView = Setting.addFontedTextView(context, this, "",
                bo9.right, bo9.top + Setting.size10, Setting.size80, bo1.height - Setting.size20);
        verifyCodeView.setTextColor(Color.parseColor("#3585AC"));
        verifyCodeView.setBackgroundResource(R.drawable.bg_comm_btn_green);
        verifyCodeView.setTextSize(Setting.scaleMedium(12));
        verifyCodeView.setGravity(Gravity.CENTER);
        // This initial value is replaced almost at once by resetVerifyCode at the end of the
        // constructor.
        verifyCodeView.setText(Setting.randomDigits(6));
        verifyCodeView.setVisibility(View.VISIBLE);

        int IconInitial = R.drawable.btn_save;
        String TextInitial = context.getString(R.string.Confirm);
        int X1 = Setting.size10;
        int Y1 = bo9.bottom + Setting.size20;
        saveButton = Setting.addWindowButton(context, this, IconInitial, TextInitial, X1, Y1);

        Setting.LayoutBounds bo10 = Setting.getBounds(saveButton);
        // Confirm only runs submitForm; nothing is sent until every validation there passes.
        saveButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitForm();
                    }
                });

        IconInitial = R.drawable.btn_close;
        TextInitial = context.getString(R.string.Cancel);
        X1 = Setting.size10 + bo10.width;
        Y1 = bo10.top;
        cancelButton = Setting.addWindowButton(context, this, IconInitial, TextInitial, X1, Y1);

        Setting.LayoutBounds bo11 = Setting.getBounds(cancelButton);
        // Cancel closes the soft keyboard before reportTag so the keyboard does not stay on screen
        // after the form is dismissed.
        cancelButton.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bramenex.Setting.hideSoftInput(context, v);
                        reportTag();
                    }
                });

        // Center the two buttons horizontally
        saveButton.setLayoutParams(
                new AbsoluteLayout.LayoutParams(
                        bo10.width, bo10.height, (windowPars.width - bo10.width - bo11.width - Setting.size10) / 2, bo10.top));
        // Bounds are read again after the move so bo10.right reflects the centered x used to place
        // cancelButton. For example, width 600, buttons 200 wide each and size10 of 10 give save x
        // = (600-200-200-10)/2 = 95, then cancel x = 295+10 = 305.
        bo10 = Setting.getBounds(saveButton);

        cancelButton.setLayoutParams(
                new AbsoluteLayout.LayoutParams(bo11.width, bo10.height, bo10.right + Setting.size10, bo10.top));

        int x1B = 0;
        int y1B = bo10.bottom;
        int x2B = windowPars.width;
        int y2B = windowPars.height - y1B;
        // Fills the area from the buttons' bottom to the window's bottom; it starts hidden with
        // GONE, and nothing in this window makes it visible.
        registInfoView = Setting.addFontedTextView(context, this, "", x1B, y1B, x2B, y2B);
        registInfoView.setGravity(Gravity.LEFT);
        registInfoView.setTextColor(Color.BLACK);
        registInfoView.setPadding(Setting.size10, 0, 10, 0);
        registInfoView.setTextSize(Setting.scaleMedium(14));
        registInfoView.setText(context.getString(R.string.RegistInfo));
        registInfoView.setVisibility(GONE);

        // ajaxLoader1 performs the update request built in submitForm and reports the server reply
        // through the listener below.
        ajaxLoader1 = new AjaxLoader(context, context.getString(R.string.UpdateInfoTips));
        ajaxLoader1.setListener(
                new EventPool().new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent ev) {
                        // The reply may come wrapped in title tags, so they are stripped first;
                        // for example "<title>cmd:1</title>" becomes "cmd:1".
                        String tmp = ev.getPara().toString()
                                .replace("<title>", "").replace("</title>", "");

                        // Only replies with the cmd: prefix count as a result; the four-character
                        // prefix is cut off, so "cmd:1" passes "1" to onUpdateResult. Any other
                        // reply shows the failure alert.
                        if (tmp.startsWith("cmd:")) {
                            String command = tmp.substring(4);
                            UpdateInfoWindow.this.onUpdateResult(command);
                        } else {
                            Setting.showAlertDialogSimple(context,
                                    context.getString(R.string.UpdateInfoFailure));
                        }
                    }
                });

        // Sets the first real code before the profile request starts, so a code is always on
        // screen once the window is built.
        resetVerifyCode();
        initData();
    }

    /**
     * Shows a fresh code and empties verifyItem, so an old typed answer cannot match the new code.
     */
    private void resetVerifyCode() {

        String text = Setting.randomCode();
        verifyCodeView.setText(text);

        verifyItem.setText("");
    }

    /**
     * Validates in a fixed order and stops at the first failure with an alert, so only one problem
     * is reported per press. Only when every check passes is the request URL built and loaded.
     */
    private void submitForm() {

        String user = userNameItem.getText().trim();
        String nick = nickNameItem.getText().trim();
        String birthday = birthdayItem.getDate().trim();
        String memo = memoItem.getText().trim();
        String email = emailItem.getText().trim();
        String weixin = weixinItem.getText().trim();
        String alipay = alipayItem.getText().trim();

        // Both sides are trimmed and lowercased with the default locale, so the code match ignores
        // case and surrounding spaces.
        String verify1 = verifyItem.getText().trim().toLowerCase(Locale.getDefault());
        String verify2 = verifyCodeView.getText().toString().trim().toLowerCase(Locale.getDefault());
        // Reads the first checked entry; the constructor preselects one, so this index exists when
        // the form is first used.
        String sex = optionOne.getCheckedItems().getByIndex(0).toString();

        // An empty displayed code is rejected even when the input is also empty. A failed match
        // also rolls a new code through resetVerifyCode.
        if (!verify1.equals(verify2) || verify2.equals("")) {

            Setting.showAlertDialogSimple(context22, context22.getString(R.string.VerifyIsNeed));
            resetVerifyCode();
            return;
        }

        if (nick.equals("")) {
            Setting.showAlertDialogSimple(context22, context22.getString(R.string.NickIsNeed));
            return;
        }

        if (email.equals("")) {
            Setting.showAlertDialogSimple(context22, context22.getString(R.string.EmailIsNeed));
            return;
        }
        // An email without an @ is not rejected; a fixed mail domain is appended instead, so
        // "12345" is sent as 12345 followed by that domain.
        if (!email.contains("@")) {
            email = email + "@qq.com";
        }

        // The nickname is checked for special characters only after the email step, so a missing
        // email is reported before a bad nickname.
        if (Setting.hasSpecialChars(nick)) {
            Setting.showAlertDialogSimple(context22, context22.getString(R.string.NickHasSpecChar));
            return;
        }

        if (birthday.equals("")) {
            Setting.showAlertDialogSimple(context22, context22.getString(R.string.BirthdayIsNeed));
            return;
        }

        if (Setting.hasSpecialChars(birthday)) {
            Setting.showAlertDialogSimple(context22, context22.getString(R.string.BirthdayHasSpecChar));
            return;
        }

        if (memo.equals("")) {
            Setting.showAlertDialogSimple(context22, context22.getString(R.string.MemoIsNeed));
            return;
        }

        if (Setting.hasSpecialChars(memo)) {
            Setting.showAlertDialogSimple(context22, context22.getString(R.string.MemoHasSpecChar));
            return;
        }

        String passMd5 = "";
        // The pass parameter stays empty when the current user has no password; otherwise the
        // password bytes are Base64 encoded and then URL-encoded.
        if (!TextUtils.isEmpty(Setting.getCurrentUser().Password)) {
            passMd5 = Setting.urlEncode(Base64Codec.encode(Setting.getCurrentUser().Password.getBytes()));
        }

        // Every user-supplied value except pass is URL-encoded here; pass was already encoded
        // above, so it is appended as is.
        String url =
                Setting.defaultServerUrl
                        + "Tools/UpdateInfomation.aspx?mobile="
                        + Setting.urlEncode(Setting.getVerifyPhoneNumber(context22))
                        + "&email="
                        + Setting.urlEncode(email)
                        + "&user="
                        + Setting.urlEncode(user)
                        + "&pass="
                        + passMd5
                        + "&sex="
                        + Setting.urlEncode(sex)
                        + "&nick="
                        + Setting.urlEncode(nick)
                        + "&birth="
                        + Setting.urlEncode(birthday)
                        + "&intro="
                        + Setting.urlEncode(memo)
                        + "&sysinfo="
                        + Setting.urlEncode(Setting.buildDeviceInfo(context22))
                        + "&weixin="
                        + Setting.urlEncode(weixin)
                        + "&alipay="
                        + Setting.urlEncode(alipay);
        // The request is asynchronous; its reply arrives through ajaxLoader1's listener and ends
        // in onUpdateResult.
        ajaxLoader1.load(url);
    }

    /**
     * Any command other than "1", including an empty string, is treated as failure.
     */
    private void onUpdateResult(String command) {
        // On success the nickname is read back from the field, not from the server, and written
        // both to the stored user info and to Setting.nickName before the message is formatted
        // with it.
        if (command.equals("1")) {
            String nickNameNew = nickNameItem.getText().trim();
            Setting.loadUserInfo(context22).setNickName(nickNameNew);
            Setting.nickName = nickNameNew;
            Setting.showAlertDialogSimple(
                    context22,
                    String.format(context22.getString(R.string.UpdateInfoSuccess), Setting.nickName));

            // Each launcher step fetches the instance again and checks it for null. Any exception
            // in these steps is caught and ignored, so reportTag still runs.
            try {
                if (Launcher.getInstance(context22) != null) {
                    Launcher.getInstance(context22).closeMainWindow();
                }
                if (Launcher.getInstance(context22) != null) {
                    Launcher.getInstance(context22).createStartMenu();
                }
                if (Launcher.getInstance(context22) != null) {
                    Launcher.getInstance(context22).refreshSideBarItems();
                }
                if (Launcher.getInstance(context22) != null) {
                    Launcher.getInstance(context22).updateCircleTab(2);
                }
            } catch (Exception localException) {
            }
            // Runs only after a successful update; a failure leaves the window open with a new
            // code.
            reportTag();
        } else {
            // A new code is shown before the alert, so the user must type the new one to retry.
            resetVerifyCode();
            Setting.showAlertDialogSimple(context22, context22.getString(R.string.UpdateInfoFailure));
        }
    }

    /**
     * Loads the profile for Setting.userName; fetchUserInfo does nothing when that name is empty.
     */
    private void initData() {
        String user = Setting.userName;
        fetchUserInfo(this.context22, user);
    }

    /**
     * Repeats the constructor's top-to-bottom placement for new window params, reading each
     * control's bounds after it is moved. It also stores the new bounds in windowSettings.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams windowPars) {
        windowSettings = Setting.getBounds(windowPars);

        int h1 = Setting.size10;
        int w1 = windowPars.width - Setting.size20;
        int h2 = Setting.size50;
        titleView.setLayoutParams(
                Setting.makeLayoutParams(h1, 0, w1, h2));
        Setting.LayoutBounds bo0 = Setting.getBounds(titleView);

        // The user name row spans from size10 to the window width, with a zero height as in the
        // constructor.
        userNameItem.updateLayout(
                Setting.makeLayoutParams(
                        Setting.size10, bo0.bottom, windowPars.width - Setting.size10, 0));

        int x1A = bo0.left;
        int y1A = bo0.bottom;
        int x2A = bo0.width;
        int y2A = bo0.height;
        nickNameItem.updateLayout(
                Setting.makeLayoutParams(x1A, y1A, x2A, y2A));
        Setting.LayoutBounds bo1A = Setting.getBounds(nickNameItem);

        int k1B = bo0.left;
        int k2B = bo1A.bottom;
        int k3B = Setting.size130;
        int k4B = bo1A.height;
        label3.setLayoutParams(Setting.makeLayoutParams(k1B, k2B, k3B, k4B));

        int x1B = bo0.left + Setting.size130;
        int y1B = bo1A.bottom;
        int x2B = bo0.width - Setting.groupInset;
        int y2B = bo0.height;
        // The arguments follow AbsoluteLayout.LayoutParams order: width and height first, then x
        // and y.
        optionOne.setLayoutParams(new AbsoluteLayout.LayoutParams(x2B, y2B, x1B, y1B));
        Setting.LayoutBounds bo2B = Setting.getBounds(optionOne);

        birthdayItem.relayout(Setting.makeLayoutParams(bo0.left, bo2B.bottom, bo0.width, bo0.height));
        Setting.LayoutBounds bo3B = Setting.getBounds(birthdayItem);

        memoItem.updateLayout(
                Setting.makeLayoutParams(bo0.left, bo3B.bottom, bo0.width, bo0.height));
        Setting.LayoutBounds bo4B = Setting.getBounds(memoItem);

        emailItem.updateLayout(
                Setting.makeLayoutParams(bo0.left, bo4B.bottom, bo0.width, bo0.height));
        Setting.LayoutBounds bo5B = Setting.getBounds(emailItem);

        weixinItem.updateLayout(
                Setting.makeLayoutParams(bo0.left, bo5B.bottom, bo0.width, bo0.height));
        Setting.LayoutBounds bo6B = Setting.getBounds(weixinItem);

        alipayItem.updateLayout(
                Setting.makeLayoutParams(bo0.left, bo6B.bottom, bo0.width, bo0.height));
        Setting.LayoutBounds bo7B = Setting.getBounds(alipayItem);

        // Here verifyItem is narrowed by size100 rather than by the constructor's size120, and
        // verifyCodeView follows its new right edge.
        verifyItem.updateLayout(
                Setting.makeLayoutParams(
                        bo0.left, bo7B.bottom, bo0.width - Setting.size100, bo0.height));
        Setting.LayoutBounds bo8B = Setting.getBounds(verifyItem);

        verifyCodeView.setLayoutParams(
                Setting.makeLayoutParams(
                        bo8B.right, bo8B.top + Setting.size10, Setting.size80, bo0.height - Setting.size20));

        // The buttons keep their current sizes and y; only their x values are recentered with the
        // same formula the constructor uses.
        Setting.LayoutBounds bo9B = Setting.getBounds(saveButton);
        Setting.LayoutBounds bo10B = Setting.getBounds(cancelButton);
        saveButton.setLayoutParams(
                new AbsoluteLayout.LayoutParams(
                        bo9B.width, bo9B.height, (windowPars.width - bo9B.width - bo10B.width - Setting.size10) / 2, bo9B.top));
        // Reread so cancelButton is placed size10 to the right of the save button's new right
        // edge.
        bo9B = Setting.getBounds(saveButton);
        cancelButton.setLayoutParams(
                new AbsoluteLayout.LayoutParams(bo10B.width, bo9B.height, bo9B.right + Setting.size10, bo9B.top));

        // The info text again fills from the buttons' bottom to the window's bottom, so a shorter
        // window gives it less height.
        int x1E = 0;
        int y1E = bo9B.bottom;
        int x2E = windowPars.width;
        int y2E = windowPars.height - y1E;
        registInfoView.setLayoutParams(Setting.makeLayoutParams(x1E, y1E, x2E, y2E));
    }

    /**
     * Requests the user's details as XmlDom with UserName, isNew and a fingerprint derived from
     * the name. The success callback copies them into the form and into the stored UserInfo.
     */
    public void fetchUserInfo(final Context context, String paramString) {
        if (!TextUtils.isEmpty(paramString)) {
            NetworkUtils.request(context, ServerUrls.userDetailUrl,
                    new HashMap<String, Object>() {{
                        put("UserName", paramString);
                        put("isNew", true);
                        put("FingerPrint", UserInfo.getFingerPrint(paramString));
                    }},
                    XmlDom.class, true, true,
                    new NetworkUtils.NetworkCallback<XmlDom>() {
                        @Override
                        public void onRequestSent(String url) {

                        }

                        @Override
                        public void onResponse(String text) {

                        }

                        @Override
                        public void onSuccess(XmlDom dom, String msg) {
                            // A null dom leaves the form untouched. With a dom, fields are filled
                            // first, then sex, then MobileCircleApi.getUserInfo is called.
                            if ((dom != null)) {
                                String str = "";
                                UserInfo userInfoStub = Setting.loadUserInfo(context);

                                if (dom != null) {

                                    userNameItem.setText(Setting.userName);

                                    nickNameItem.setText(dom.text("NickName"));
                                    // safeString is applied before storing, and Setting.nickName
                                    // is taken from the stored value, so both hold the same
                                    // nickname.
                                    userInfoStub.setNickName(BooleanUtils.safeString(dom.text("NickName")));
                                    Setting.nickName = userInfoStub.NickName;

                                    try {
                                        // Only the date part is kept, with slashes as separators.
                                        // "1990-05-12T00:00:00" splits at T to "1990-05-12", then
                                        // becomes "1990/05/12". "1990-05-12 08:00" becomes
                                        // "1990/05/12 08:00", then splits at the space to
                                        // "1990/05/12".
                                        String birthday = str + BooleanUtils.safeString(dom.text("Birthday"));

                                        if (!TextUtils.isEmpty(birthday)) {
                                            // Keep only the date part, with '/' separators
                                            if (birthday.indexOf("T") != -1) {
                                                birthday = birthday.split("T")[0];
                                            }

                                            birthday = birthday.replace("-", "/");

                                            if (birthday.indexOf(" ") != -1) {
                                                birthday = birthday.split(" ")[0];
                                            }

                                            // The value 0001/01/01 and an empty birthday are both
                                            // shown and stored as 1900/01/01. Any exception while
                                            // parsing leaves the birthday as it was.
                                            if (!birthday.equals("0001/01/01")) {
                                                birthdayItem.setDate(birthday);
                                                userInfoStub.setBirthday(birthday);
                                            } else {
                                                birthdayItem.setDate("1900/01/01");
                                                userInfoStub.setBirthday("1900/01/01");
                                            }
                                        } else {
                                            birthdayItem.setDate("1900/01/01");
                                            userInfoStub.setBirthday("1900/01/01");
                                        }
                                    } catch (Exception ignore) {
                                    }

                                    memoItem.setText(BooleanUtils.safeString(dom.text("Intruduce")));

                                    emailItem.setText(BooleanUtils.safeString(dom.text("Email")));

                                    String weixin = BooleanUtils.safeString(dom.text("WeiXin"));

                                    // These fields are filled and stored only when non-blank, so a
                                    // blank server value never clears what is already saved
                                    // locally.
                                    if (!TextUtils.isEmpty(weixin.trim())) {
                                        weixinItem.setText(weixin.trim());
                                        userInfoStub.setWeiXin(weixin.trim());
                                    }

                                    String alipay = BooleanUtils.safeString(dom.text("AliPay"));

                                    if (!TextUtils.isEmpty(alipay.trim())) {
                                        alipayItem.setText(alipay.trim());
                                        userInfoStub.setAliPay(alipay.trim());
                                    }
                                    // The email is stored even when empty, unlike the two fields
                                    // above.
                                    userInfoStub.setEmail(BooleanUtils.safeString(dom.text("Email")));
                                }

                                // The two literal sex values the server may send are converted to
                                // the localized Sir and Miss labels and saved. Any other value is
                                // left unconverted.
                                String sex = str + BooleanUtils.safeString(dom.text("Sex"));

                                if (sex.equals("男")) {
                                    sex = context22.getString(R.string.Sir);
                                    userInfoStub.setSex(context22.getString(R.string.Sir));
                                }

                                if (sex.equals("女")) {
                                    sex = context22.getString(R.string.Miss);
                                    userInfoStub.setSex(context22.getString(R.string.Miss));
                                }

                                // optionOne is repopulated only when the converted sex equals one
                                // of sexOptions; otherwise the Sir preselection from the
                                // constructor stays.
                                for (int i = 0; i < sexOptions.length; i++) {
                                    String op = sexOptions[i];
                                    if (op.equals(sex)) {
                                        optionOne.populate(options, sex, true, false);
                                    }
                                }

                                // Requests the user info from MobileCircleApi for the same user
                                // once the form is filled; the null argument means no callback is
                                // supplied here.
                                MobileCircleApi.getUserInfo(context22, Setting.userName, null);
                            }
                        }

                        @Override
                        public void onFailure(NetworkUtils.NetworkFialEnum error, String detail, String msg) {

                        }

                    });
        }
    }


}
