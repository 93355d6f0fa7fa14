package com.bramenex.task;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 页面的手势: 向右快速横划时返回上一页
 */
public class ActivityGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * 横向距离至少这么多像素, 且大于纵向距离的两倍, 才算返回手势
     */
    private static final int MIN_DISTANCE = 120;
    private final BaseXINActivity activity;

    public ActivityGestureListener(BaseXINActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || e2 == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = Math.abs(e2.getY() - e1.getY());
        if (dx > MIN_DISTANCE && dx > dy * 2) {
            activity.doBack(null);
            return true;
        }
        return false;
    }
}
