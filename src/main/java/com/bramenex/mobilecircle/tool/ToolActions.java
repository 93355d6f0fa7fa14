package com.bramenex.mobilecircle.tool;

import android.content.Context;
import android.content.Intent;

import com.bramenex.mobilecircle.findfriend.PickupBottle;

/**
 * 开始菜单里的工具入口
 */
public class ToolActions {

    /**
     * "雷达"：到海里捞一个漂流瓶，认识陌生人
     */
    public static void openRadar(Context context) {
        Intent intent = new Intent(context, PickupBottle.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
