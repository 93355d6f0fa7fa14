package com.bramenex.task;

import android.app.Activity;

/**
 * 微信绑定等任务页面的基类; 滑动返回等公共处理在 BaseXINActivity 里
 */
public class WechatBaseActivity extends Activity {
}
