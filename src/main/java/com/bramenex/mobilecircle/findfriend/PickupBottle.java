/*
 * Runs the pick-up-a-bottle screen. It chooses a day or night background from the current hour,
 * schedules a timed spray animation on the handler and then starts a bottle request through
 * MobileCircleApi. The API callback posts message 20170219 with the bottle, or 20170220 without
 * one. The handler stores the result in pickedBottle and calls showResult, which plays a sound and
 * reveals the result icon. The spray drawable is loaded in onWindowFocusChanged and shared by both
 * spray views, which the three delayed runnables step through. onDestroy clears whatever is still
 * queued on the handler.
 */
package com.bramenex.mobilecircle.findfriend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bramenex.R;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.Bottle;

import java.util.Calendar;

public class PickupBottle extends Activity{


    private ImageView sprayView1, sprayView2;//喷洒效果
    private AnimationDrawable sprayAnim;//喷洒帧动画

    private ImageView voiceMsgView, closeView;
    private int hourOfDay;
    /**
     * The handler is built with the looper of the thread that constructs the activity. The API
     * callbacks post here, so showResult and its view updates run on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //捞到瓶子
                case 20170219: {
                    // The cast is unchecked: whatever onSuccess receives must be a Bottle.
                    pickedBottle = (Bottle) msg.obj;
                    showResult(R.anim.pick_up_scale);
                    break;
                }
                //没找到
                case 20170220: {
                    // Clearing the field sends showResult into its no-match branch and stops the
                    // icon tap from forwarding an older bottle.
                    pickedBottle = null;
                    showResult(R.anim.pick_up_scale);
                    break;
                }
            }
        }
    };

    // 捞到的瓶子，没捞到时为null
    private Bottle pickedBottle;

    private RelativeLayout pickUpLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_pick_up_bottle);


        sprayView1 = (ImageView)findViewById(R.id.pick_spray1);
        sprayView2 = (ImageView)findViewById(R.id.pick_spray2);

        voiceMsgView = (ImageView)findViewById(R.id.bottle_picked_voice_msg);
        closeView = (ImageView)findViewById(R.id.bottle_picked_close);
        pickUpLayout = (RelativeLayout) findViewById(R.id.pick_up_layout);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
         hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // Hours 7 to 17 count as day; every other hour gets the night image. For example, at 06:59
        // hourOfDay is 6, so the night background is set.
        if(hourOfDay<18 && hourOfDay>6)
            //白天浅蓝
            pickUpLayout.setBackgroundResource(R.drawable.bottle_pick_bg_spotlight_day);
        else
        //晚上深蓝
            pickUpLayout.setBackgroundResource(R.drawable.bottle_pick_bg_spotlight_night);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 扔一个：不带 "Bottle" 的 ChuckBottle 写一个新瓶子
        findViewById(R.id.bottle_throw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only marks the activity for closing, so the startActivity call that
                // follows still launches ChuckBottle from here.
                finish();
                startActivity(new Intent(PickupBottle.this, ChuckBottle.class));
            }
        });

        //0.5s后第一个喷液动画启动
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // sprayAnim stays null until onWindowFocusChanged first runs. If focus arrives
                // after 500 ms, the first view still appears but no frames play.
                if(sprayView1 != null){
                    sprayView1.setVisibility(View.VISIBLE);
                }
                if(sprayAnim != null){
                    sprayAnim.setOneShot(true);
                    sprayAnim.start();
                }
            }
        }, 500);

        //另一瓶动画开启
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // At 1000 ms the first view is hidden and the second is shown. Both hold the same
                // drawable, so restarting it replays the frames in the second view.
                if(sprayView1 != null){
                    sprayView1.setVisibility(View.GONE);
                }
                if(sprayView2 != null){
                    sprayView2.setVisibility(View.VISIBLE);
                }
                if(sprayAnim != null){
                    sprayAnim.setOneShot(true);
                    sprayAnim.start();
                }
            }
        }, 1000);

        //1.5s后动画消失，显示关闭按钮
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // At 1500 ms the spray stops and both views are hidden. Only then is the close
                // button shown.
                if(sprayAnim != null){
                    sprayAnim.stop();
                }
                if(sprayView1 != null){
                    sprayView1.setVisibility(View.GONE);
                }
                if(sprayView2 != null){
                    sprayView2.setVisibility(View.GONE);
                }
                if(closeView != null){
                    closeView.setVisibility(View.VISIBLE);
                }
            }
        }, 1500);

        //执行捞瓶子操作
        pickBottle();
        // Any tap on the result icon finishes this screen, but it opens ChuckBottle only when a
        // bottle was picked. On the no-match icon a tap just closes.
        voiceMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (pickedBottle != null) {
                    Intent intent = new Intent(PickupBottle.this, ChuckBottle.class);
                    // The extra goes under the key "Bottle". This putExtra overload compiles only
                    // if Bottle is Parcelable or Serializable.
                    intent.putExtra("Bottle", pickedBottle);
                    PickupBottle.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every runnable and message still queued, so the timed spray steps
        // cannot touch views after destroy.
        handler.removeCallbacksAndMessages(null);
        sprayAnim = null;
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain and loss, so sprayAnim is replaced each time. The delayed
        // runnables start whichever drawable is current when they fire.
        sprayAnim = (AnimationDrawable)getResources().getDrawable(R.drawable.bottle_spray);
        if(sprayView1!=null && sprayView2 !=null){

            // Both views get the same instance, so a single start call animates whichever view is
            // visible.
            sprayView1.setBackgroundDrawable(sprayAnim);
            sprayView2.setBackgroundDrawable(sprayAnim);
        }
    }

    /** Releases a result sound once it has played. */
    private final MediaPlayer.OnCompletionListener releaseWhenDone = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Both branches of showResult create a fresh player and attach this listener, which
            // releases each player once its playback ends.
            mp.release();
        }
    };

    /**
     * id is the animation played on the icon, used only when a bottle was found. The no-match
     * branch shows its icon without animating.
     */
    private void showResult(int id){
        if (pickedBottle != null) {
            final MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.shake_match);
            mPlayer.setLooping(false);
            mPlayer.setOnCompletionListener(releaseWhenDone);
            mPlayer.start();
            // Non-empty text content selects the text-message icon. Null or empty content falls
            // back to the voice icon.
            if(!TextUtils.isEmpty(pickedBottle.getContent())){
                voiceMsgView.setImageResource(R.drawable.bottle_picked_text_msg);
            }
            else{
                voiceMsgView.setImageResource(R.drawable.bottle_picked_voice_msg);
            }
            voiceMsgView.setVisibility(View.VISIBLE);
            Animation imageAnimation = AnimationUtils.loadAnimation(this, id);
            voiceMsgView.startAnimation(imageAnimation);
        } else {
            final MediaPlayer mPlayer = MediaPlayer.create(this, R.raw.shake_nomatch);
            mPlayer.setLooping(false);
            mPlayer.setOnCompletionListener(releaseWhenDone);
            mPlayer.start();
            voiceMsgView.setImageResource(R.drawable.un);
            voiceMsgView.setVisibility(View.VISIBLE);
        }
    }
    //执行捞瓶子操作
    private void pickBottle() {

        // onStart and onCancel send no message, so a cancelled request leaves no result icon on
        // screen.
        MobileCircleApi.findDriftBottle(this, new MobileCircleApi.ResultCallback(){

            @Override
            public void onStart(String msg) {
            }

            @Override
            public void onSuccess(Object result) {
                // The result is passed on unchanged; the handler casts it to Bottle.
                Message msg = handler.obtainMessage(20170219, result);
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String result) {
                // A null obj makes the handler set pickedBottle to null.
                Message msg = handler.obtainMessage(20170220, null);
                handler.sendMessage(msg);
            }
            @Override
            public void onCancel(String result) {
            }
        });
    }
}
