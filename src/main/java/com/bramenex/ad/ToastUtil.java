/*
 * Shows a long-duration toast using the app's own toast_layout, placed by a caller-chosen gravity.
 */
package com.bramenex.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramenex.R;

public class ToastUtil {


    public static void showToast(Context context, String text) {
        // Long duration and centred.
        showToastWithGravity(context, Toast.LENGTH_LONG, text, Gravity.CENTER);
    }


    public static void showToastWithGravity(Context ctx, int duration, String text, int gravity) {


        Toast toast = Toast.makeText(ctx, text, duration);


        //使用布局文件自定义Toast样式
        View v = RelativeLayout.inflate(ctx, R.layout.toast_layout, null);
        TextView tVTip = (TextView) v.findViewById(R.id.toast_name);
        toast.setView(v);
        tVTip.setText(text);

        //设置显示的位置
        toast.setGravity(gravity, 0, 150);
        toast.show();

    }

}
