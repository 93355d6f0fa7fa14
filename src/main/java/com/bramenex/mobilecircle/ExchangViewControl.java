/*
 * Shows a window where the signed-in user exchanges their balance through one of three tabs,
 * Alipay, Wechat or Coins, and sends the exchange request to the server. The constructor inflates
 * and binds the layout, then starts loadExchangeInfo; its success callback stores the parsed
 * NewExchangeInfo and calls refreshView, which redraws the tab named by payType. Tab clicks, grid
 * item clicks and the exchange button all read and write the shared fields payType, selectedIndex
 * and exchangeInfo. An exchange runs as checks, then a confirm dialog, then requestExchange, then
 * a result dialog, and a success reloads the info so the balance and lists redraw.
 */
package com.bramenex.mobilecircle;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bramenex.BindAlipayWindow;
import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.adapter.NewExchangeViewAdapter;
import com.bramenex.mobilecircle.entity.Common;
import com.bramenex.mobilecircle.entity.NewExchangeInfo;
import com.bramenex.mobilecircle.tool.LoadingDialog;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.CommonDialog;
import com.sollanix.control.FontedTextView;
import com.bramenex.mobilecircle.view.OtherGridView;
import com.sollanix.data.UserInfo;
import com.sollanix.mobiletool.NetworkUtils;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;

import java.text.DecimalFormat;

public class ExchangViewControl extends SuperWindow {

    @BindView(R.id.iv_pay)
    ImageView ivPay;
    @BindView(R.id.tv_pay_account)
    FontedTextView tvPayAccount;
    @BindView(R.id.tv_account_money)
    FontedTextView tvAccountMoney;
    @BindView(R.id.gv)
    OtherGridView gv;
    @BindView(R.id.tv_pay_description)
    FontedTextView tvPayDescription;
    @BindView(R.id.tv_need_money)
    FontedTextView tvNeedMoney;
    @BindView(R.id.tv_alipay)
    FontedTextView tvAlipay;
    @BindView(R.id.tv_weichat) FontedTextView tvWeichat;
    @BindView(R.id.tv_magic) FontedTextView tvMagic;
    @BindView(R.id.rl_pay) RelativeLayout rlPay;
    @BindView(R.id.line) View line;
    /**
     * Root of the inflated exchange_window layout; it is the child that onLayoutParamsChanged
     * resizes.
     */
    private View exchangeView;

    private Context context;
    /**
     * Null until the first load succeeds with a non-null body, so each handler that reads it
     * checks for null first.
     */
    private NewExchangeInfo exchangeInfo;
    private NewExchangeViewAdapter adapter;
    /**
     * Index into whichever price list the current tab gave the adapter; a tab redraw with a
     * non-empty list resets it to 0.
     */
    private int selectedIndex = 0; //当前選中的position
    /**
     * Only "Alipay", "Wechat" and "Coins" are assigned; onViewClicked and refreshView treat any
     * value other than the first two as Coins.
     */
    private String payType = "Alipay"; //支付类型 Alipay 支付宝， Wechat 微信， Coins 云豆
    /**
     * Created on demand by requestExchange and set back to null once the response arrives.
     */
    private LoadingDialog progressHelper;

    public ExchangViewControl(Context context, AbsoluteLayout.LayoutParams layoutParams) {
        super(context);
        this.context = context;
        setLayoutParams(layoutParams);
        // initView runs first so the bound views and the adapter exist before the load callback
        // draws into them.
        initView();
        loadExchangeInfo();
    }


    private void initView() {
        exchangeView = View.inflate(context, R.layout.exchange_window, null);
        addView(exchangeView);
        // The @BindView fields are filled from exchangeView by ExchangViewControl_ViewBinding, so
        // they stay null until this call.
        ButterKnife.bind(this, exchangeView);

        adapter = new NewExchangeViewAdapter(context);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the item that is already selected does nothing.
                if (selectedIndex != i) {
                    selectedIndex = i;
                    adapter.setSelectedPosition(i);
                    // The Coins tab draws from the magic-coin list and the other two tabs from the
                    // shared price list, so i is looked up in the list that the current tab gave
                    // the adapter.
                    if (payType.equals("Coins")) {
                        if (exchangeInfo.getMagicCoinsPriceInfoList() != null && exchangeInfo.getMagicCoinsPriceInfoList().size() > i) {
                            tvNeedMoney.setText(context.getString(R.string.allaccount_money, exchangeInfo.getMagicCoinsPriceInfoList().get(i).getMoney()));
                        }
                    } else {
                        tvNeedMoney.setText(context.getString(R.string.allaccount_money, exchangeInfo.getPriceInfoList().get(i).getMoney()));
                    }
                }
            }
        });
    }

    /**
     * Resizes this window and the inflated child together; the child is placed at 0,0 with the
     * full width and height so it fills the window.
     */
    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams lp) {

        setLayoutParams(lp);
        windowSettings = Setting.getBounds(lp);

        exchangeView.setLayoutParams(Setting.makeLayoutParams(
                0, 0, lp.width, lp.height));
    }


    /**
     * One handler for all five views wired up in the binding class; what rl_pay and tv_exchange do
     * depends on the current payType.
     */
    @OnClick({R.id.rl_pay, R.id.tv_exchange, R.id.tv_alipay, R.id.tv_weichat, R.id.tv_magic})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // On the Coins tab this row is hidden, so only Alipay and Wechat are handled here.
            case R.id.rl_pay: //绑定或修改账号
                if (payType.equals("Alipay")) {
                    ((Launcher) context).openWindow(new BindAlipayWindow(
                            context,
                            ((Launcher) context).createWindowLayoutParams()), "MobileBindAlipay", context.getString(R.string.binding_Alipay), "");
                    reportTag();
                } else if (payType.equals("Wechat")) {
                    bindWechatAccount();
                }
                break;
            case R.id.tv_exchange://兑换
                if (payType.equals("Alipay")) {
                    exchangeByAlipay();
                } else if (payType.equals("Wechat")) {
                    exchangeByWechat();
                } else {
                    exchangeByCoins();
                }
                break;
            case R.id.tv_alipay://支付宝标签
                showAlipayPage();
                break;
            case R.id.tv_weichat: //微信标签
                showWechatPage();
                break;
            case R.id.tv_magic: //云豆标签
                showCoinsPage();
                break;
        }
    }

    /**
     * 加载页面信息
     */
    private void loadExchangeInfo() {
        final String userName = Setting.loadUserInfo(context).getUserName();
        // The fingerprint for this request is built from the user name alone; exchange requests
        // also add the amount and pay code.
        final String fp = UserInfo.getFingerPrint(userName);
        String infoUrl =
                Setting.defaultServerUrl + "api/makemoney/GetNewExchangeInfos.aspx?" +
                        "UserName=" + userName +
                        "&FingerPrint=" + fp;

        NetworkUtils.request(context, infoUrl, null, String.class, false, true, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String requestContent) {
            }

            @Override
            public void onResponse(String responseContent) {
            }

            @Override
            public void onSuccess(String responseContent, String requestUrl) {
                // A null body leaves the previous exchangeInfo in place; refreshView then redraws
                // from whatever it holds and does nothing while it is still null.
                if (responseContent != null) {
                    exchangeInfo = AppIntents.parseJson(NewExchangeInfo.class, responseContent);
                }
                refreshView();
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum failReason, String responseContent, String requestUrl) {
                // A network failure only shows a toast, so the view keeps its earlier data.
                ToastUtils.show(context, context.getString(R.string.net_error));
            }
        });
    }

    /**
     * 选择或修改微信账号
     */
    private void bindWechatAccount() {
        // Does nothing until the info has loaded.
        if (exchangeInfo == null) {
            return;
        }

        String weichatAccount = "";
        String weichatName = "";
        String weichatNickName = "";
        String weichatHeadUrl = "";

        // Null or empty server fields are passed on as empty strings, so the binding window always
        // gets four non-null values.
        if (!TextUtils.isEmpty(exchangeInfo.getWeChatAccount())) {
            weichatAccount = exchangeInfo.getWeChatAccount();
        }
        if (!TextUtils.isEmpty(exchangeInfo.getWechatNickName())) {
            weichatNickName = exchangeInfo.getWechatNickName();
        }
        if (!TextUtils.isEmpty(exchangeInfo.getWeChatHeadUrl())) {
            weichatHeadUrl = exchangeInfo.getWeChatHeadUrl();
        }
        if (!TextUtils.isEmpty(exchangeInfo.getWeChatName())) {
            weichatName = exchangeInfo.getWeChatName();
        }

        WindowLauncher.showBindWeiChat(context, weichatAccount, weichatNickName, weichatHeadUrl, weichatName);
        reportTag();
    }

    /**
     * 显示支付宝信息
     */
    private void showAlipayPage() {
        // The active tab is disabled so it can't be clicked again and is coloured bind_select,
        // while the others use color_1.
        tvAlipay.setEnabled(false);
        tvWeichat.setEnabled(true);
        tvMagic.setEnabled(true);

        tvAlipay.setTextColor(getResources().getColor(R.color.bind_select));
        tvWeichat.setTextColor(getResources().getColor(R.color.color_1));
        tvMagic.setTextColor(getResources().getColor(R.color.color_1));

        // The account row and its divider are shown again, since the Coins tab hides them.
        rlPay.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);

        payType = "Alipay";

        if (exchangeInfo != null) {
            if (TextUtils.isEmpty(exchangeInfo.getAlipayAccount())) {
                ivPay.setImageResource(R.drawable.alipay_grey);
                tvPayAccount.setText(context.getString(R.string.no_alipay_account));
            } else {
                ivPay.setImageResource(R.drawable.alipay_normal);
                tvPayAccount.setText(exchangeInfo.getAlipayAccount());
            }
            // Switching tabs moves the selection back to the first item and gives the adapter this
            // tab's list; a null or empty list leaves the adapter and the amount as they were.
            if (exchangeInfo.getPriceInfoList() != null && exchangeInfo.getPriceInfoList().size() > 0) {
                selectedIndex = 0;
                adapter.setData(exchangeInfo.getPriceInfoList(), selectedIndex);
                tvNeedMoney.setText(context.getString(R.string.allaccount_money, exchangeInfo.getPriceInfoList().get(selectedIndex).getMoney()));
            }
            // The tips text is rendered as HTML markup.
            tvPayDescription.setText(Html.fromHtml(exchangeInfo.getAlipayExchangeTips()));
        } else {
            // Before the info has loaded, the tab still shows the unbound icon and text.
            ivPay.setImageResource(R.drawable.alipay_grey);
            tvPayAccount.setText(context.getString(R.string.no_alipay_account));
        }
    }

    /**
     * 显示云豆信息
     */
    private void showCoinsPage() {
        tvAlipay.setEnabled(true);
        tvWeichat.setEnabled(true);
        tvMagic.setEnabled(false);

        tvAlipay.setTextColor(getResources().getColor(R.color.color_1));
        tvWeichat.setTextColor(getResources().getColor(R.color.color_1));
        tvMagic.setTextColor(getResources().getColor(R.color.bind_select));

        // Coins need no bound account, so the account row and divider are hidden.
        rlPay.setVisibility(View.GONE);
        line.setVisibility(View.GONE);

        payType = "Coins";

        if (exchangeInfo != null) {
            // Same reset as the other tabs, but using the magic-coin list.
            if (exchangeInfo.getMagicCoinsPriceInfoList() != null && exchangeInfo.getMagicCoinsPriceInfoList().size() > 0) {
                selectedIndex = 0;
                adapter.setData(exchangeInfo.getMagicCoinsPriceInfoList(), selectedIndex);
                tvNeedMoney.setText(context.getString(R.string.allaccount_money, exchangeInfo.getMagicCoinsPriceInfoList().get(selectedIndex).getMoney()));
            }
            tvPayDescription.setText(Html.fromHtml(exchangeInfo.getMagicCoinsExchangeTips()));
        }

    }

    /**
     * 显示微信信息
     */
    private void showWechatPage() {
        tvAlipay.setEnabled(true);
        tvWeichat.setEnabled(false);
        tvMagic.setEnabled(true);

        tvAlipay.setTextColor(getResources().getColor(R.color.color_1));
        tvWeichat.setTextColor(getResources().getColor(R.color.bind_select));
        tvMagic.setTextColor(getResources().getColor(R.color.color_1));

        rlPay.setVisibility(View.VISIBLE);
        line.setVisibility(View.VISIBLE);

        payType = "Wechat";
        if (exchangeInfo != null) {
            // A bound account is shown by its nickname, not by the account itself.
            if (TextUtils.isEmpty(exchangeInfo.getWeChatAccount())) {
                ivPay.setImageResource(R.drawable.weichat_grey);
                tvPayAccount.setText(context.getString(R.string.no_weichat_account));
            } else {
                ivPay.setImageResource(R.drawable.weichat_normal);
                tvPayAccount.setText(exchangeInfo.getWechatNickName());
            }
            // Wechat uses the same price list as Alipay.
            if (exchangeInfo.getPriceInfoList() != null && exchangeInfo.getPriceInfoList().size() > 0) {
                selectedIndex = 0;
                adapter.setData(exchangeInfo.getPriceInfoList(), selectedIndex);
                tvNeedMoney.setText(context.getString(R.string.allaccount_money, exchangeInfo.getPriceInfoList().get(selectedIndex).getMoney()));
            }
            tvPayDescription.setText(Html.fromHtml(exchangeInfo.getWechatExchangeTips()));
        } else {
            ivPay.setImageResource(R.drawable.weichat_grey);
            tvPayAccount.setText(context.getString(R.string.no_weichat_account));
        }
    }

    /**
     * 微信兑换方法
     */
    private void exchangeByWechat() {
        // Checks run in order: info loaded, Wechat bound, Alipay bound, enough balance, then the
        // confirm dialog.
        if (exchangeInfo == null)
            return;

        // With no Wechat account bound, the Wechat binding window opens instead of an exchange.
        if (exchangeInfo != null && TextUtils.isEmpty(exchangeInfo.getWeChatAccount())) {  //没有绑定微信
            bindWechatAccount();
            return;
        }
        // A WeChat exchange also requires an Alipay account. Confirming this dialog opens the
        // Alipay binding window.
        if (exchangeInfo != null && TextUtils.isEmpty(exchangeInfo.getAlipayAccount())) {  //没有绑定支付宝
            String msg = context.getString(R.string.exchange_unbind_dialog_tips_weichat);
            final CommonDialog dlg = new CommonDialog(context);
            dlg.setDialogTitle(context.getString(R.string.Tips));
            dlg.setMessageText(msg);
            dlg.setIconId(R.drawable.icon_question);
            dlg.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Launcher) context).openWindow(new BindAlipayWindow(
                            context,
                            ((Launcher) context).createWindowLayoutParams()), "MobileBindAlipay", context.getString(R.string.binding_Alipay), "");
                    reportTag();
                }
            });
            dlg.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dlg.show();
            return;
        }

        // The balance is compared with the selected item's money string parsed by Double.valueOf;
        // for example, a balance of 8.5 against an item of "10" shows the exchenge_tip2 toast and
        // stops.
        if (exchangeInfo != null && exchangeInfo.getPriceInfoList() != null && exchangeInfo.getPriceInfoList().size() > selectedIndex) {
            if (exchangeInfo.getCurrentCoins() < Double.valueOf(exchangeInfo.getPriceInfoList().get(selectedIndex).getMoney())) {
                ToastUtils.show(context, context.getString(R.string.exchenge_tip2));
                return;
            }
        }
        // The confirm dialog opens only when selectedIndex lies inside the list; "微信" is the name
        // placed into its message.
        if (exchangeInfo.getPriceInfoList() != null && exchangeInfo.getPriceInfoList().size() > selectedIndex) {
            showExchangeConfirm("微信", payType);
        }
    }

    /**
     * 支付宝兑换方法
     */
    private void exchangeByAlipay() {

        // Checks run in order: info loaded, Alipay bound, enough balance, then the confirm dialog.
        if (exchangeInfo == null)
            return;

        // Confirming this dialog opens the Alipay binding window; cancelling only closes it.
        if (exchangeInfo != null && TextUtils.isEmpty(exchangeInfo.getAlipayAccount())) {  //没有绑定账户
            String msg = context.getString(R.string.exchange_unbind_dialog_tips);
            final CommonDialog dlg = new CommonDialog(context);
            dlg.setDialogTitle(context.getString(R.string.Tips));
            dlg.setMessageText(msg);
            dlg.setIconId(R.drawable.icon_question);
            dlg.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Launcher) context).openWindow(new BindAlipayWindow(
                            context,
                            ((Launcher) context).createWindowLayoutParams()), "MobileBindAlipay", context.getString(R.string.binding_Alipay), "");
                    reportTag();
                }
            });
            dlg.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dlg.show();
            return;
        }

        // Same balance check as the Wechat path, against the shared price list.
        if (exchangeInfo != null && exchangeInfo.getPriceInfoList() != null && exchangeInfo.getPriceInfoList().size() > selectedIndex) {
            if (exchangeInfo.getCurrentCoins() < Double.valueOf(exchangeInfo.getPriceInfoList().get(selectedIndex).getMoney())) {
                ToastUtils.show(context, context.getString(R.string.exchenge_tip2));
                return;
            }
        }
        if (exchangeInfo.getPriceInfoList() != null && exchangeInfo.getPriceInfoList().size() > selectedIndex) {
            showExchangeConfirm("支付宝", payType);
        }

    }

    /**
     * 云豆兑换方法
     */
    private void exchangeByCoins() {
        // Coins need no bound account, so only the balance is checked before the fixed-text
        // confirm dialog.
        if (exchangeInfo == null)
            return;

        // The balance is checked against the magic-coin list, since that is the list shown on this
        // tab.
        if (exchangeInfo != null && exchangeInfo.getMagicCoinsPriceInfoList() != null && exchangeInfo.getMagicCoinsPriceInfoList().size() > selectedIndex) {
            if (exchangeInfo.getCurrentCoins() < Double.valueOf(exchangeInfo.getMagicCoinsPriceInfoList().get(selectedIndex).getMoney())) {
                ToastUtils.show(context, context.getString(R.string.exchenge_tip2));
                return;
            }
        }
        if (exchangeInfo.getMagicCoinsPriceInfoList() != null && exchangeInfo.getMagicCoinsPriceInfoList().size() > selectedIndex) {
            confirmCoinsExchange(payType);
        }
    }


    /**
     * Formats the balance with two decimals, so 12.5 becomes "12.50" and 0 becomes "0.00", then
     * redraws the current tab so a reload after an exchange keeps the user on the same tab.
     */
    private void refreshView() {
        if (exchangeInfo != null) {
            DecimalFormat df = new DecimalFormat("######0.00");
            String money = df.format(exchangeInfo.getCurrentCoins());
            tvAccountMoney.setText(context.getString(R.string.current_money, money));
            if (payType.equals("Alipay")) {
                showAlipayPage();
            } else if (payType.equals("Wechat")) {
                showWechatPage();
            } else {
                showCoinsPage();
            }
        }
    }


    /**
     * 显示确认信息
     *
     * @param payName 支付名称，如 支付宝
     * @param payCode 对应的payType , PayType = Alipay 支付宝， = Wechat 微信， = Coins 云豆
     */
    private void showExchangeConfirm(String payName, final String payCode) {

        // payName is placed into the exchenge_tip3 text.
        String msg = String.format(context.getString(R.string.exchenge_tip3), payName);
        CommonDialog dlg = new CommonDialog(context);
        dlg.setDialogTitle(context.getString(R.string.Tips));
        dlg.setMessageText(msg);
        // Only the confirm button sends the request; the cancel handler is empty.
        dlg.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // payCode is the payType captured when the dialog was built.
                requestExchange(payCode);
            }
        });
        dlg.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlg.show();
    }

    /**
     * Same as showExchangeConfirm but with a fixed message and no pay name.
     */
    private void confirmCoinsExchange(final String payCode) {

        String msg = String.format("您确认要兑换云豆吗？");
        CommonDialog dlg = new CommonDialog(context);
        dlg.setDialogTitle(context.getString(R.string.Tips));
        dlg.setMessageText(msg);
        dlg.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestExchange(payCode);
            }
        });
        dlg.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlg.show();
    }

    /**
     * 申请兑换现金
     *
     * @param payCode 支付类型 Alipay 支付宝， Wechat 微信， Coins 云豆
     */
    private void requestExchange(final String payCode) {
        // A new loading dialog is created when none is held, because onResponse clears it after
        // each request.
        if (progressHelper == null) {
            progressHelper = new LoadingDialog();
        }
        progressHelper.show(context, true);
        final String userName = Setting.loadUserInfo(context).getUserName();

        String url = "";
        // Both branches send the same parameters to ExchangeNew.aspx and differ only in which list
        // supplies the amount. The fingerprint input is user name, amount and pay code joined as
        // text; user "a", money "10" and payCode "Wechat" give "a10Wechat".
        if (payCode.equals("Coins")) {  //云豆单独的链接
            // selectedIndex is read here, when the user confirms, not when the dialog was opened.
            final String fp = UserInfo.getFingerPrint(userName + exchangeInfo.getMagicCoinsPriceInfoList().get(selectedIndex).getMoney() + payCode);
            url = Setting.defaultServerUrl + "api/makemoney/ExchangeNew.aspx?" +
                    "UserName=" + userName +
                    "&Coins=" + exchangeInfo.getMagicCoinsPriceInfoList().get(selectedIndex).getMoney() +
                    "&PayCode=" + payCode +
                    "&FingerPrint=" + fp;
        } else {
            final String fp = UserInfo.getFingerPrint(userName + exchangeInfo.getPriceInfoList().get(selectedIndex).getMoney() + payCode);
            url = Setting.defaultServerUrl + "api/makemoney/ExchangeNew.aspx?" +
                    "UserName=" + userName +
                    "&Coins=" + exchangeInfo.getPriceInfoList().get(selectedIndex).getMoney() +
                    "&PayCode=" + payCode +
                    "&FingerPrint=" + fp;
        }

        NetworkUtils.request(context, url, null, String.class, false, true, new NetworkUtils.NetworkCallback<String>() {
            @Override
            public void onRequestSent(String requestContent) {
            }

            @Override
            public void onResponse(String responseContent) {
                // Hides the loading dialog as soon as a response comes back, and clears it so the
                // next request makes a new one.
                if (progressHelper != null) {
                    progressHelper.dismiss();
                    progressHelper = null;
                }
            }

            @Override
            public void onSuccess(String responseContent, String requestUrl) {
                Common c = AppIntents.parseJson(Common.class, responseContent);
                // A success value of 1 means the exchange was accepted.
                if (c.getSuccess() == 1) {
                    // Reloading refreshes the balance and lists through refreshView.
                    loadExchangeInfo(); //如果兑换成功  刷新the view
                    // getInstance may return null, so it is checked before updating the tab.
                    if (Launcher.getInstance(context) != null) {
                        Launcher.getInstance(context).updateCircleTab(4);
                    }
                }
                // The result dialog appears for both success and rejection and shows the server's
                // message.
                showExchangeResult(c, payCode);
            }

            @Override
            public void onFailure(NetworkUtils.NetworkFialEnum failReason, String responseContent, String requestUrl) {
                // A network failure shows only a toast; no result dialog appears.
                ToastUtils.show(context, context.getString(R.string.net_error));
            }
        });
    }

    /**
     * 显示兑换信息
     */
    private void showExchangeResult(final Common c, final String payCode) {
        // The title depends on the outcome, with a separate title for an accepted Coins exchange;
        // the message always comes from the server.
        CommonDialog dlg = new CommonDialog(context);
        if (c.getSuccess() == 1) { //兑换成功
            if (payCode.equals("Coins")) { //如果是云豆的话
                dlg.setDialogTitle("兑换申请成功");
            } else {
                dlg.setDialogTitle(context.getString(R.string.exchenge_tip1));
            }
        } else {
            dlg.setDialogTitle(context.getString(R.string.IeConfirmDlg));
        }
        dlg.setMessageText(c.getMessage());
        dlg.setConfirmButton(context.getString(R.string.Confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming calls reportTag only after a successful exchange.
                if (c.getSuccess() == 1) {
                    reportTag();
                }
            }
        });
        dlg.setCancelButton(context.getString(R.string.Cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlg.show();
    }

    /**
     * Does nothing beyond the superclass's removal.
     */
    @Override
    public void onRemoved() {
        super.onRemoved();
    }
}
