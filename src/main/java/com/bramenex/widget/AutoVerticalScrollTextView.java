/*
 * TextSwitcher whose children are styled single-line FontedTextViews with an announcement icon. A
 * pair of FlipAnimations slides the text vertically over 1200 ms. The view is its own ViewFactory:
 * the constructor stores the Context first, then initAnimations registers the factory and installs
 * the incoming and outgoing animations.
 */
package com.bramenex.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.bramenex.R;
import com.bramenex.newmobiletool.AppIntents;
import com.sollanix.control.FontedTextView;
import com.sollanix.mobiletool.Setting;

public class AutoVerticalScrollTextView extends TextSwitcher implements
        ViewSwitcher.ViewFactory {

    /**
     * Used by makeView, which ViewSwitcher calls during setFactory, so it has to be assigned
     * before initAnimations runs.
     */
    private Context context;
    private FlipAnimation inAnimation;
    private FlipAnimation outAnimation;

    public AutoVerticalScrollTextView(Context context) {
        this(context, null);
    }

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAnimations();
    }


    private void initAnimations() {
        this.setFactory(this);
        inAnimation = createAnimation(true, true);
        outAnimation = createAnimation(false, true);

        this.setInAnimation(this.inAnimation);
        this.setOutAnimation(this.outAnimation);

    }

    @Override
    public View makeView() {
        // Each call builds one child; until text is set, the child shows the DataLoadingTips
        // string with the announcement icon, scaled by Setting.size20, to the left.
        TextView textSwitcher = new FontedTextView(context);
        textSwitcher.setGravity(Gravity.LEFT);
        textSwitcher.setTextSize(Setting.scaleMedium(12));
        textSwitcher.setSingleLine(true);
        textSwitcher.setGravity(Gravity.CENTER_VERTICAL);
        textSwitcher.setEllipsize(TextUtils.TruncateAt.END);
        textSwitcher.setTextColor(ContextCompat.getColor(context, R.color.black));
        textSwitcher.setCompoundDrawables(AppIntents.getScaledDrawable(context, R.drawable.icon_announcement, Setting.size20, Setting.size20), null, null, null);
        textSwitcher.setCompoundDrawablePadding(Setting.scaleSmall(10));
        textSwitcher.setText(R.string.DataLoadingTips);
        textSwitcher.setPadding(Setting.scaleSmall(15), Setting.scaleSmall(10), Setting.scaleSmall(15), Setting.scaleSmall(10));
        return textSwitcher;
    }

    /**
     * turnUp becomes FlipAnimation.reverse and in becomes upward, so the incoming animation has
     * reverse true, the outgoing one reverse false, and both have upward true.
     */
    private FlipAnimation createAnimation(boolean turnUp, boolean in) {
        FlipAnimation flipAnimation = new FlipAnimation(turnUp, in);
        flipAnimation.setDuration(1200);
        flipAnimation.setFillAfter(false);
        flipAnimation.setInterpolator(new AccelerateInterpolator());
        return flipAnimation;
    }


    /**
     * Vertical slide used for both switch directions: reverse chooses between moving in from one
     * view height away and moving out by one height, and upward sets the sign.
     */
    class FlipAnimation extends Animation {
        private final boolean reverse;
        private final boolean upward;
        private float viewWidth;
        private float viewHeight;
        private Camera camera;

        public FlipAnimation(boolean reverse, boolean upward) {
            this.reverse = reverse;
            this.upward = upward;
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera = new Camera();
            // FlipAnimation is an inner class, so getHeight and getWidth resolve to the enclosing
            // switcher's size, not to the width and height passed in.
            viewHeight = getHeight();
            viewWidth = getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float centerX = viewWidth;
            float centerY = viewHeight;
            Camera camera = this.camera;
            final int derection = upward ? 1 : -1;

            final Matrix matrix = t.getMatrix();

            camera.save();

            // With viewHeight 40 and upward true, the reverse offset goes from -40 at time 0
            // through -20 at 0.5 to 0 at 1, ending in place; the other branch goes from 0 to 40.
            if (reverse) {
                camera.translate(0, (derection * viewHeight * (interpolatedTime - 1)), 0);
            } else {
                camera.translate(0, (derection * viewHeight * interpolatedTime), 0);
            }

            camera.getMatrix(matrix);

            camera.restore();

            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
