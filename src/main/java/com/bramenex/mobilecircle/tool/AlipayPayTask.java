package com.bramenex.mobilecircle.tool;

import android.content.Context;

import com.bramenex.mobiletool.AppState;
import com.sollanix.mobiletool.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付宝支付。支付宝的 SDK 在这里拿不到，这是个替身：支付结果总是未支付 (用户取消, 6001)，
 * 只有测试可以用 setPaidForTest 让之后的支付成功 (9000)。支付成功时和微信支付一样，
 * 投递 AppState.current 里待处理的事件。
 */
public class AlipayPayTask {
    /** 支付成功 */
    private static final String RESULT_PAID = "9000";
    /** 用户取消 */
    private static final String RESULT_CANCEL = "6001";
    private static boolean paidForTest = false;

    private final Context context;

    /** 只供测试：之后的支付宝支付是否成功 */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * @param price   金额
     * @param subject 商品名称
     * @param flag    充值类型 (会员 -2/-3 等)
     */
    public AlipayPayTask(String price, String subject, int flag, Context context) {
        this.context = context;
    }

    /**
     * @param attach    附加信息 (用户名^团号^拼团号)
     * @param notifyUrl 服务器接收支付通知的地址
     * @param id        拼团号
     */
    public AlipayPayTask(String price, String subject, String attach, String notifyUrl, int id, Context context) {
        this.context = context;
    }

    /**
     * 发起支付并处理结果
     */
    public void pay() {
        String resultStatus = paidForTest ? RESULT_PAID : RESULT_CANCEL;
        if (RESULT_PAID.equals(resultStatus)) {
            if (AppState.current != null) {
                EventBus.getDefault().post(AppState.current);
                AppState.current = null;
            }
        } else {
            ToastUtils.show(context, "支付未完成");
        }
    }
}
