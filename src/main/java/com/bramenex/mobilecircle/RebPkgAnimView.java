/*
 * Shows moving bitmaps on a transparent SurfaceView drawn above the window. Each Particle holds a
 * bitmap, a position and a per-frame velocity. onDraw clears the canvas and, under the list's
 * lock, draws particles from last to first, moving each by its velocity and dropping any that
 * reach the screen bounds from Setting. When the list is empty, onDraw calls reset, as does
 * surfaceDestroyed; reset clears the particles, posts the view's removal from its parent and
 * recycles the bitmaps.
 */
package com.bramenex.mobilecircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class RebPkgAnimView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Velocities are added to x and y once per drawn frame, so they are measured in pixels per
     * frame.
     */
    class Particle {
        public Bitmap bitmap;
        public float y;
        public float x;
        public float velocityX;
        public float velocityY;
    }

    private SurfaceHolder holder = null;
    private Paint paint = null;

    /**
     * onDraw holds this list's lock for the whole pass, so drawing and the removals done by
     * drawParticle happen as one step.
     */
    private List<Particle> particles = Collections
            .synchronizedList(new LinkedList<Particle>());

    private int[] praiseDrawables = null;
    private Bitmap[] bitmaps = null;

    private Handler handler;

    public RebPkgAnimView(Context context) {
        this(context, null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @SuppressWarnings("deprecation")
    public RebPkgAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Random r = new Random();
        handler = new Handler();

        holder = getHolder();
        // Putting the surface on top together with the TRANSPARENT format lets the particles show
        // over the window with a see-through background.
        setZOrderOnTop(true);
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        holder.setFormat(PixelFormat.TRANSPARENT);

        paint = new Paint();
        praiseDrawables = new int[]{R.drawable.praise_eight,
                R.drawable.praise_one, R.drawable.praise_three,
                R.drawable.praise_two, R.drawable.praise_five,
                R.drawable.praise_four, R.drawable.praise_seven,
                R.drawable.praise_six, R.drawable.praise_nine,
                R.drawable.praise_ten};// 显示的图片资源
        // One slot per drawable resource; release recycles only the slots that are non-null and
        // not already recycled.
        bitmaps = new Bitmap[praiseDrawables.length];

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        int w = d.getWidth();
        int h = d.getHeight();
    }

    public void reset() {
        particles.clear();
        release();
    }

    private void drawParticle(Canvas canvas, Particle particle) {
        // A particle is removed once either absolute coordinate reaches the screen size. With
        // screenHeight 1920, for example, y = 1920 or y = -1920 removes it, but y = 1919 is still
        // drawn.
        if (Math.abs(particle.y) >= Setting.screenHeight
                || Math.abs(particle.x) >= Setting.screenWidth) {
            particles.remove(particle);
        } else {
            canvas.save();
            canvas.drawBitmap(particle.bitmap, particle.x,
                    particle.y, paint);
            canvas.restore();
            // Movement happens after drawing, so a particle is first shown at its starting
            // position.
            particle.x += particle.velocityX;
            particle.y += particle.velocityY;
        }

    }

    @SuppressLint("WrongCall")
    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas == null)
            return;
        // CLEAR mode wipes the previous frame, including pixels, instead of blending over them.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        synchronized (particles) {
            // 画所有的particle
            if (particles.size() <= 0) {
                reset();
            } else {
                // The loop runs backwards, so removing the current particle does not shift the
                // ones still to be visited.
                for (int i = particles.size() - 1; i >= 0; i--) {
                    if (particles.size() <= 0) {
                        break;
                    }
                    drawParticle(canvas, particles.get(i));
                }
            }

        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    private void release() {
        // Pending callbacks are dropped first, so only the latest removal task is left queued on
        // the handler's thread.
        handler.removeCallbacksAndMessages(null);

        handler.post(new Runnable() {

            @Override
            public void run() {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(RebPkgAnimView.this);
                }
                setVisibility(View.GONE);
            }
        });

        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        reset();
    }
}
