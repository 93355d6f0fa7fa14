/*
 * Shows a draggable floating bubble with a memory-usage percentage that expands into a round
 * five-sector menu. A short tap on the centre image calls toggleMenu, which resizes this view
 * between a small and a large square around one centre and plays the shrink or expand and rotate
 * animations; a longer drag moves the view instead. While expanded, touches on the whole view are
 * mapped by getSector to a sector that is highlighted on press and, on release, opens a page or
 * clears memory. The shared layoutParams object, static touch coordinates, lastEvent and
 * lastToggleTime tie these paths together.
 */
package com.bramenex.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.topmenubar.WindowLauncher;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.Calendar;

public class FloatingBubbleView extends AbsoluteLayout {
    private com.sollanix.control.MyImageView bubbleImage, touchImage, highlightImage;
    private AbsoluteLayout.LayoutParams layoutParams;
    private AbsoluteLayout menuLayout, centerLayout;
    /**
     * Static, so every instance shares one set: touchX and touchY hold the last raw point seen by
     * a drag step or toggle, and downRawX and downRawY hold the point where the current press
     * began.
     */
    private static int touchX, touchY, downRawX, downRawY;
    private Animation expandAnimation,//逐渐放大
    shrinkAnimation,//逐渐缩小
    rotateOutAnimation,
    rotateInAnimation;
    private Handler handler = new Handler();
    private MyImageView progressImage;
    private AnimationDrawable progressFrames;
    private TextView percentText;

    /**
     * Time of the last accepted toggle in milliseconds; toggles within 800 ms of it are ignored.
     */
    private long lastToggleTime = 0;
    private Context context;

    public FloatingBubbleView(Context context, AbsoluteLayout.LayoutParams params) {
        super(context);
        this.context = context;
        // This is the same object as params, which the outer touch listener reads, so the size
        // changes toggleMenu makes in place also move the sector centre and radius.
        layoutParams = params; // 保存参数
        this.setLayoutParams(params);

        // 动画载入
        try {
            expandAnimation = AnimationUtils.loadAnimation(this.context, R.anim.to_large);
            // The menu is shown at the start so it is visible while growing; centerLayout is only
            // re-shown when the growth finishes.
            expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    menuLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    centerLayout.setVisibility(View.VISIBLE);
                    menuLayout.setVisibility(View.VISIBLE);
                }
            });

            shrinkAnimation = AnimationUtils.loadAnimation(this.context, R.anim.to_small);
            shrinkAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    menuLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // After shrinking, the children are re-fitted to the current layoutParams before
                // the menu is hidden.
                @Override
                public void onAnimationEnd(Animation animation) {
                    updateLayouts();
                    menuLayout.setVisibility(View.INVISIBLE);
                }
            });

            rotateInAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_story_add_button_in);
            rotateOutAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotate_story_add_button_out);
        } catch (Exception e) {
        }

        menuLayout = new AbsoluteLayout(this.context);
        bubbleImage = com.bramenex.Setting.addResImageView(this.context, menuLayout, R.drawable.bubble_bg, 0, 0, Setting.scaleSmall(240), Setting.scaleSmall(240));
        highlightImage = com.bramenex.Setting.addResImageView(this.context, menuLayout, R.drawable.clearbg, 0, 0, Setting.scaleSmall(240), Setting.scaleSmall(240));
        // The highlight overlay starts hidden and only appears while a sector is pressed.
        highlightImage.setVisibility(View.INVISIBLE);
        this.addView(menuLayout, new AbsoluteLayout.LayoutParams(params.width, params.height, 0, 0));
        // The menu starts hidden; only the centre bubble shows until the first expand.
        menuLayout.setVisibility(View.INVISIBLE);

        centerLayout = new AbsoluteLayout(this.context);
        progressImage =com.bramenex.Setting.addResImageView(this.context, centerLayout, R.drawable.bubble_mask_50, 0, 0, Setting.bubbleSize, Setting.bubbleSize);

        // Frames are added in setProgress; the drawable loops because it is not one-shot.
        progressFrames = new AnimationDrawable();
        progressFrames.setOneShot(false);
        percentText = Setting.addFontedTextView(this.context, centerLayout, "50%", 0, 0, Setting.bubbleSize, Setting.bubbleSize);
        percentText.setGravity(Gravity.CENTER);
        percentText.setTextColor(Color.parseColor("#336600"));
        percentText.setTextSize(Setting.scaleMedium(10));
        percentText.setPadding(0, 0, 0, Setting.textBottomPadding);
        percentText.setSingleLine();

        percentText.bringToFront();

        // Added last, so this touch mask sits on top of the progress image and the percentage text
        // and receives the taps.
        touchImage = com.bramenex.Setting.addResImageView(this.context, centerLayout, R.drawable.bubble_mask, 0, 0, Setting.bubbleSize, Setting.bubbleSize);
        touchImage.setClickable(true);

        // 中心位置

        this.addView(centerLayout, new AbsoluteLayout.LayoutParams(Setting.bubbleSize, Setting.bubbleSize, (params.width - Setting.bubbleSize) / 2, (params.height - Setting.bubbleSize) / 2));

        this.centerLayout.setClickable(true);

        this.setClickable(true);
        // 点击展开收起按钮
        touchImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press records its raw point twice: as the drag anchor, which moves
                        // with each step, and as the origin the release is measured against.
                        touchX = (int) event.getRawX();
                        touchY = (int) event.getRawY();
                        downRawX = touchX;
                        downRawY = touchY;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int curX = (int) event.getRawX();
                        int curY = (int) event.getRawY();
                        int moveX = curX - touchX;
                        int moveY = curY - touchY;
                        // The view follows the finger by the change since the last step, and the
                        // anchor then advances; for example, anchor 100, finger at 112 and left 50
                        // give a new left of 62. A fresh LayoutParams is installed, so the shared
                        // layoutParams keeps its old x and y until toggleMenu recomputes them from
                        // getLeft and getTop.
                        int newX = FloatingBubbleView.this.getLeft() + moveX;
                        int newY = FloatingBubbleView.this.getTop() + moveY;
                        FloatingBubbleView.this.setLayoutParams(new AbsoluteLayout.LayoutParams(FloatingBubbleView.this.getWidth(), FloatingBubbleView.this.getHeight(), newX, newY));
                        touchX = curX;
                        touchY = curY;
                        break;
                    case MotionEvent.ACTION_UP:

                        // More than 25 px from the press origin on either axis counts as a drag
                        // and ends the gesture there; otherwise the release toggles the menu. For
                        // example, moves of 10 and 30 px count as a drag.
                        if (Math.abs(event.getRawX() - downRawX) > 25 || Math.abs(event.getRawY() - downRawY) > 25) {

                        } else {
                            toggleMenu(event);
                        }
                        break;
                }
                // Returning false lets the image's own click handling run as well.
                return false;
            }
        });

        // 点击其他界面时触发的事件
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // Offsets are measured from the view's centre with left and up positive, and the
                // radius is half the current width, so a point outside the circle gives sector 0.
                int sector = getSector(params.width / 2 - motionEvent.getX(), params.height / 2 - motionEvent.getY(), params.width / 2);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Highlighting only happens while the menu is visible; sectors 0 and 999
                        // leave the overlay as it is.
                        if (menuLayout.getVisibility() == View.VISIBLE) {
                            switch (sector) {
                                case 1:
                                    try {
                                        highlightImage.setVisibility(View.VISIBLE);
                                        highlightImage.setImageResource(R.drawable.bubble_rw);
                                    } catch (Exception ee) {
                                    }
                                    break;
                                case 2:
                                    try {
                                        highlightImage.setVisibility(View.VISIBLE);
                                        highlightImage.setImageResource(R.drawable.bubble_zt);
                                    } catch (Exception ee) {
                                    }
                                    break;
                                case 3:
                                    try {
                                        highlightImage.setVisibility(View.VISIBLE);
                                        highlightImage.setImageResource(R.drawable.bubble_bz);
                                    } catch (Exception ee) {
                                    }
                                    break;
                                case 4:
                                    try {
                                        highlightImage.setVisibility(View.VISIBLE);
                                        highlightImage.setImageResource(R.drawable.bubble_ft);
                                    } catch (Exception ee) {
                                    }
                                    break;
                                case 5:
                                    try {
                                        highlightImage.setVisibility(View.VISIBLE);
                                        highlightImage.setImageResource(R.drawable.bubble_ql);
                                    } catch (Exception ee) {
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Sectors 1 to 4 open a page, which also collapses the menu, and sector 5
                        // collapses it and clears memory; any other sector only hides the
                        // highlight below.
                        switch (sector) {
                            case 1:
                                openPage("task");
                                break;
                            case 2:
                                openPage("theme");
                                break;
                            case 3:
                                openPage("wall");
                                break;
                            case 4:
                                openPage("font");
                                break;
                            case 5:
                                // The stored copy of the last toggling event is reused here
                                // instead of this listener's event; if none is stored, toggleMenu
                                // returns at once.
                                toggleMenu(lastEvent);
                                Launcher.getInstance(context).clearMemory();
                                break;
                        }
                        highlightImage.setVisibility(View.INVISIBLE);
                        break;
                }
                return false;
            }
        });

        // progressRunnable does not post itself again, so the percentage is read once, one second
        // after construction.
        handler.postDelayed(progressRunnable, 1000);

    }

    /**
     * Re-fits the children to the current layoutParams: the centre bubble is centred, and the menu
     * and its images fill the whole view. For example, a view 240 wide with a 45 bubble puts the
     * centre at x 97.
     */
    private void updateLayouts() {
        centerLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(Setting.bubbleSize, Setting.bubbleSize, (layoutParams.width - Setting.bubbleSize) / 2, (layoutParams.height - Setting.bubbleSize) / 2));
        menuLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(layoutParams.width, layoutParams.height, 0, 0));
        centerLayout.setVisibility(View.VISIBLE);

        bubbleImage.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
        highlightImage.setLayoutParams(Setting.makeLayoutParams(0, 0, layoutParams.width, layoutParams.height));
        progressImage.setLayoutParams(Setting.makeLayoutParams(0, 0, Setting.bubbleSize, Setting.bubbleSize));
        percentText.setLayoutParams(Setting.makeLayoutParams(0, 0, Setting.bubbleSize, Setting.bubbleSize));
        touchImage.setLayoutParams(Setting.makeLayoutParams(0, 0, Setting.bubbleSize, Setting.bubbleSize));
    }

    /**
     * Own copy of the event that last reached toggleMenu, kept so the sector handlers can toggle
     * without a fresh event.
     */
    private MotionEvent lastEvent;

    private void toggleMenu(MotionEvent event) {

        if (event == null) return;
        // The copy is made before the old one is recycled, so calling toggleMenu(lastEvent) still
        // works: the new copy is taken from the old event first, and event then points to the new
        // copy.
        MotionEvent previous = lastEvent;
        lastEvent = MotionEvent.obtain(event);
        event = lastEvent;
        if (previous != null) previous.recycle();
        long now = Calendar.getInstance().getTimeInMillis();
        // Debounce: a call within 800 ms of the last accepted toggle only replaces lastEvent.
        // Math.abs also treats a clock set back by more than 800 ms as a gap.
        if (Math.abs(now - lastToggleTime) > 800) {
            lastToggleTime = now;

            // The view counts as expanded exactly when its width equals the scaled 240 size; any
            // other width leads to expanding.
            boolean isExpand = (layoutParams.width == Setting.scaleSmall(240));
            if (isExpand) { //如果是已展开，需要收起
                if (menuLayout != null) {

                    menuLayout.startAnimation(shrinkAnimation);

                }
                if (centerLayout != null) {

                    centerLayout.startAnimation(rotateOutAnimation);
                }

                // Collapsing to the scaled 45 size, then shifting right and down by half the
                // scaled 195 difference, keeps the centre in place; for example, if scaleSmall
                // returned its input, x would move by 97.
                layoutParams.width = Setting.scaleSmall(45);
                layoutParams.height = layoutParams.width;

                // Any finger travel since the anchor was last set is added as well, and the anchor
                // is then reset to this event.
                int moveX = (int) event.getRawX() - touchX;
                int moveY = (int) event.getRawY() - touchY;

                layoutParams.x = getLeft() + moveX + (Setting.scaleSmall(240 - 45) / 2);
                layoutParams.y = getTop() + moveY + (Setting.scaleSmall(240 - 45) / 2);
                this.setLayoutParams(layoutParams);
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();

            } else {
                layoutParams.width = Setting.scaleSmall(240);
                layoutParams.height = layoutParams.width;
                int moveX = (int) event.getRawX() - touchX;
                int moveY = (int) event.getRawY() - touchY;

                // Expanding shifts left and up by the same half difference, so the larger square
                // grows around the old centre.
                layoutParams.x = getLeft() + moveX - (Setting.scaleSmall(240 - 45) / 2);
                layoutParams.y = getTop() + moveY - (Setting.scaleSmall(240 - 45) / 2);
                this.setLayoutParams(layoutParams);
                touchX = (int) event.getRawX();
                touchY = (int) event.getRawY();
                if (menuLayout != null) {
                    menuLayout.startAnimation(expandAnimation);
                }
                if (centerLayout != null) {

                    centerLayout.startAnimation(rotateInAnimation);

                }
            }
            // Runs after either branch so the children match the new size at once; the end of the
            // shrink animation calls it again.
            updateLayouts();
        }
    }

    /**
     * Collapses the menu first, then opens the page 500 ms later on a Handler of the calling
     * thread, once the collapse has started.
     */
    private void openPage(final String page) {
        toggleMenu(lastEvent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // currentPage is set for any value, but only the four names below open a window.
                Setting.currentPage = page;
                if (page.equals("task")) {
                    WindowLauncher.showMobileCircleTab(context, 1);
                } else if (page.equals("theme")) {
                    WindowLauncher.showThemeCenter(context);
                } else if (page.equals("wall")) {
                    WindowLauncher.showWallpaperCenter(context);
                } else if (page.equals("font")) {
                    WindowLauncher.showFontCenter(context);
                }
            }
        }, 500);
    }

    // 返回指定坐标属于第几扇区
    private int getSector(double x, double y, double r) {
        // x and y are offsets from the centre with left and up positive, so atan2 gives 0 straight
        // left and about 1.571 straight up, which falls in sector 2. The bounds are angles in
        // radians; sector 1 spans either side of 0 and sector 3 spans either side of ±3.14. A
        // point exactly on a bound, including angle 0, matches no range and gives 999.
        double distance = Math.sqrt(x * x + y * y);
        double angle = Math.atan2(y, x);
        if (distance > r) // 不在圆内
        {
            return 0;
        }

        if ((angle > 0 && angle < 0.94247778) || (angle > -0.31415926 && angle < 0))
        {
            return 1;
        } else if (angle > 0.94247778 && angle < 2.19911482) {
            return 2;
        } else if ((angle > 2.19911482 && angle < 3.1415926) || (angle > -3.1415926 && angle < -2.82743334)) {
            return 3;
        } else if (angle < -1.5707963 && angle > -2.82743334) {
            return 4;
        } else if (angle < -0.31415926 && angle > -1.5707963) {
            return 5;
        } else {
            return 999;
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Used memory as a whole percent of total, truncated; for example, total 2000 and free
            // 500 give 75. A total of 0 makes percentOf return infinity or NaN, which the int cast
            // turns into Integer.MAX_VALUE or 0.
            int level = (int) percentOf((int) (Setting.getTotalMemoryMb(context) - Setting.getFreeMemoryMb(context)), Setting.getTotalMemoryMb(context));
            // The bubble is only updated while a launcher instance exists.
            if (Launcher.getInstance(context) != null) {
                setProgress(level);
            }
        }
    };

    /**
     * Last band shown; it starts at -1 so the first call always loads frames.
     */
    private int progressLevel = -1;

    public void setProgress(int percent) {
        int _level;
        // Bands: up to 70 is 1, 71 to 90 is 2, and above 90 is 3; for example, 75 gives band 2.
        if (percent <= 70) {
            _level = 1;
        } else if (percent <= 90 && percent > 70) {
            _level = 2;
        } else {
            _level = 3;
        }
        // The text changes on every call, but the frame set changes only when the band changes.
        percentText.setText(percent + "%");
        if (progressLevel != _level) {
            progressLevel = _level;
            progressFrames.setCallback(null);

            if (percent <= 70) {
                progressFrames.addFrame(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.bubble_mask_50)), 300);
                progressFrames.addFrame(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.bubble_mask_50_1)), 300);
                progressImage.setImageDrawable(progressFrames);
                progressFrames.start();
            } else if (percent <= 90 && percent > 70) {
                progressFrames.addFrame(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.bubble_mask_70)), 300);
                progressFrames.addFrame(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.bubble_mask_70_1)), 300);
                progressImage.setImageDrawable(progressFrames);
                progressFrames.start();
            } else {
                progressFrames.addFrame(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.bubble_mask_90)), 300);
                progressFrames.addFrame(new BitmapDrawable(Setting.getDrawableBitmap(context, R.drawable.bubble_mask_90_1)), 300);
                progressImage.setImageDrawable(progressFrames);
                progressFrames.start();
            }
        }
    }

    // 返回：part为总的百分之几值
    private double percentOf(double part, double totalOf100B) {
        return part / totalOf100B * 100.00;
    }

}
