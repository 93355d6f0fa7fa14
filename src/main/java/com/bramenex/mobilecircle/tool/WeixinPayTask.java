package com.bramenex.mobilecircle.tool;

import android.content.Context;
import android.content.Intent;

import com.bramenex.wxapi.WXPayEntryActivity;

/**
 * 微信支付：把订单交给微信，微信把支付结果送回 WXPayEntryActivity，那里在支付成功时投递
 * AppState.current 里待处理的事件。微信在这里拿不到 (WXAPIFactory 是替身)，送回的结果总是未支付。
 */
public class WeixinPayTask {
    private final Context context;

    /**
     * @param price   金额
     * @param subject 商品名称
     * @param flag    充值类型 (会员 -2/-3 等)
     * @param type    支付场景 (1 会员, 5 拼团, 6 充值)
     */
    public WeixinPayTask(String price, String subject, int flag, Context context, int type) {
        this.context = context;
    }

    /**
     * @param attach    附加信息 (用户名^团号^拼团号)
     * @param notifyUrl 服务器接收支付通知的地址
     * @param id        拼团号
     */
    public WeixinPayTask(String price, String subject, String attach, String notifyUrl, int id, Context context, int type) {
        this.context = context;
    }

    /**
     * 发起支付；结果由微信送回 WXPayEntryActivity
     */
    public void pay() {
        Intent intent = new Intent(context, WXPayEntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
