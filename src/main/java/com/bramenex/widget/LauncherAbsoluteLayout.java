/*
 * Lays out children by absolute position and inspects every touch before passing it on normally.
 * trackTouch moves the launcher's app-background view to the raw touch point, and it forwards
 * down, move and up to the launcher's finger view as trail 1. It also records the raw down
 * position and sets com.bramenex.Setting.flagA2 once the finger has moved at least Setting.size10
 * from where it went down.
 */
package com.bramenex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.bramenex.launcher.Launcher;
import com.sollanix.mobiletool.Setting;

public class LauncherAbsoluteLayout extends AbsoluteLayout {
  /**
   * These are in view-local coordinates (getX/getY) and are updated only on down and up, so the
   * move threshold is measured from the down point.
   */
  float lastTouchX;
  float lastTouchY;
  private Context context;

  public LauncherAbsoluteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.context = context;
  }

  public LauncherAbsoluteLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
  }

  public LauncherAbsoluteLayout(Context context) {
    super(context);
    this.context = context;
  }

  @Override public void addView(View v) {
    super.addView(v);
  }

  /**
   * Any exception is swallowed: dispatch is retried once and the event is reported as consumed.
   */
  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    try {
      trackTouch(ev);
      return super.dispatchTouchEvent(ev);
    } catch (Exception a) {
      try {
        super.dispatchTouchEvent(ev);
      } catch (Exception b) { }
      return true;
    }
  }

  /**
   * The background and finger views follow the touch. The Launcher hands on here the moves of a
   * touch on the bare desktop, which this layer sees only when one of its children took the down.
   */
  public void trackTouch(MotionEvent ev) {
      /* ------------------------------------------ 背景视图跟随触摸位置 ------------------------------------------------------*/
      if (Launcher.getInstance(context).getAppBackground() != null) {
        // The background becomes a Setting.size32 square whose top-left corner is at the raw
        // screen coordinates.
        Launcher.getInstance(context).getAppBackground()
                .setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.size32, Setting.size32, (int) ev.getRawX(), (int) ev.getRawY()));
      }

      /* ------------------------------------------ OnTouch(触摸事件动画轨迹) ------------------------------------------------------*/
      switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        // Every pointer uses trail id 1, so multi-touch gestures share one trail.
        case MotionEvent.ACTION_UP:
          if (Launcher.getInstance(context).getFingerView() != null) {
              Launcher.getInstance(context).getFingerView().fadeTrail(1);
          }
          lastTouchX = ev.getX();
          lastTouchY = ev.getY();
          break;
        case MotionEvent.ACTION_DOWN:
          if (Launcher.getInstance(context).getFingerView() != null) {
            // bringToFront keeps the finger view drawn above its siblings.
            Launcher.getInstance(context).getFingerView().bringToFront();
            Launcher.getInstance(context).getFingerView().addTrail(1, ev.getX(), ev.getY());
          }
          // Cleared on each down and set again by a move that passes the threshold below.
          com.bramenex.Setting.flagA2 = false;
          // The raw down position is stored in Setting.popupX and Setting.popupY.
          Setting.popupX = (int) ev.getRawX();
          Setting.popupY = (int) ev.getRawY();
          lastTouchX = ev.getX();
          lastTouchY = ev.getY();
          break;
        case MotionEvent.ACTION_MOVE:
          if (Launcher.getInstance(context).getFingerView() != null) {
            Launcher.getInstance(context).getFingerView().moveTrail(1, ev.getX(), ev.getY());
          }
          // For a down at (100, 200), a move to (100 + Setting.size10, 200) sets the flag, and so
          // does the same shift on the y axis.
          if (Math.abs(ev.getX() - lastTouchX) >= Setting.size10 ||
                  Math.abs(ev.getY() - lastTouchY) >= Setting.size10) {
            com.bramenex.Setting.flagA2 = true;
          }
          break;
        default:
          break;
      }
  }

}
