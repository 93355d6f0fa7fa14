/*
 * Plays a short animation screen after a bottle is thrown. onCreate starts a combined animation on
 * the bottle layout, then two delayed posts drive the rest. At 2 s the spray image is shown, its
 * frame animation is played if it has been loaded, and both empty icons are hidden. At 4 s the
 * activity finishes and asks Launcher to refresh its bottle list. The spray drawable is loaded
 * only in onWindowFocusChanged, so the 2 s step can play it only if focus has arrived by then.
 */
package com.bramenex.mobilecircle.findfriend;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramenex.R;
import com.bramenex.launcher.Launcher;

public class ChuckAnimation extends Activity {
    private ImageView emptyIcon2;
    private ImageView emptyIcon1;
    private ImageView sprayImage;
    private RelativeLayout bottleLayout;
    private AnimationDrawable bottleDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.view_chuck_pop1);
        this.emptyIcon2 = ((ImageView) this.findViewById(R.id.chuck_empty2));
        this.emptyIcon1 = ((ImageView) this.findViewById(R.id.chuck_empty1));
        this.sprayImage = ((ImageView) this.findViewById(R.id.chuck_spray));
        this.bottleLayout = ((RelativeLayout) this.findViewById(R.id.chuck_bottle_layout));
        Animation emptyAlpha = AnimationUtils.loadAnimation(ChuckAnimation.this, R.anim.anim_set);
        Animation sprayAlpha = AnimationUtils.loadAnimation(ChuckAnimation.this, R.anim.anim_set);
        Animation emptyTrans = AnimationUtils.loadAnimation(ChuckAnimation.this, R.anim.chuck_bottle_translate);
        // With false, each added animation keeps its own interpolator instead of sharing the
        // set's. Both alpha animations come from the same resource and, like the translate, are
        // all applied to bottleLayout.
        AnimationSet anim = new AnimationSet(false);
        anim.addAnimation(emptyAlpha);
        anim.addAnimation(sprayAlpha);
        anim.addAnimation(emptyTrans);
        bottleLayout.startAnimation(anim);
        // Handlers created here use the main looper, so both runnables run on the UI thread.
        // Neither post is removed in onDestroy, so both still fire if the screen is closed early.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sprayImage.setVisibility(View.VISIBLE);
                if (bottleDrawable != null) {
                    // One-shot plays the frames a single time and stops on the last frame.
                    bottleDrawable.setOneShot(true);
                    bottleDrawable.start();
                }
                emptyIcon1.setVisibility(View.GONE);
                emptyIcon2.setVisibility(View.GONE);
            }
        }, 2000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                Launcher.instance.refreshBottleList();
            }
        }, 4000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.bottleDrawable != null)
            this.bottleDrawable.stop();
        // Clearing the field makes a 2 s runnable that runs after destroy skip the drawable.
        this.bottleDrawable = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, whether focus is gained or lost, and each time fetches the
        // spray drawable again and sets it as the spray image background.
        this.bottleDrawable = ((AnimationDrawable) this.getResources().getDrawable(R.drawable.bottle_spray));
        if (this.sprayImage != null)
            this.sprayImage.setBackgroundDrawable(this.bottleDrawable);
    }
}
