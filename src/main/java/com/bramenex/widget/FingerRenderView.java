/*
 * Draws particle trails that follow touch pointers on a transparent surface placed above the
 * window. addTrail, moveTrail and fadeTrail only post work to a HandlerThread that is created when
 * the surface is created. On that thread, drawFrame reposts itself every 25 ms while `animating`,
 * drawing and moving particles and dropping faded ones. A trail keyed by pointer id is emitted on
 * down, fed on move, marked fading, and removed once it is empty; when no trails remain, the loop
 * stops. The particle image comes from the "MobileEffectPath" setting.
 */
package com.bramenex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bramenex.R;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 绘制手指轨迹
 */

public class FingerRenderView extends SurfaceView {
  /**
   * Shared by surfaceChanged on the UI thread and drawFrame on the worker thread.
   */
  Canvas 										canvas	= null;
  Paint 										paint;
  Bitmap 										brush;
  Random 										random;
  /**
   * A new trail for an id replaces any earlier trail under the same key.
   */
  HashMap<Integer, Trail> trails				= new HashMap<>();
  /**
   * True while a drawFrame loop is scheduled; addTrail starts a new loop only when this is false.
   */
  protected boolean 							animating	= false;
  HandlerThread 								workerThread;
  Handler 									workerHandler;
  private Context							context;

  public FingerRenderView(Context context) {
    this(context, null);
  }

  public FingerRenderView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    random = new Random();
    loadBrush();
    // The surface sits above the window, and the translucent format lets its cleared pixels show
    // what lies beneath.
    setZOrderOnTop(true);
    final SurfaceHolder holder = getHolder();
    holder.setFormat(PixelFormat.TRANSLUCENT);
    holder.addCallback(new SurfaceHolder.Callback() {
      @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
          // The thread is made once per surface lifetime; surfaceDestroyed quits it and nulls the
          // field so the next surface creates a new one.
          if (workerThread == null) {
            workerThread = new HandlerThread("Finger Renderer");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
          }
          paint = new Paint();
        } catch (Exception e) { } catch (OutOfMemoryError e) { }
      }

      @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        try {
          canvas = getHolder().lockCanvas();
          // Clears the whole surface when its size or format changes.
          canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
          getHolder().unlockCanvasAndPost(canvas);
        } catch (Exception e) { }
      }

      @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        try {
          workerThread.quit();
          workerThread = null;
          // Resetting the flag lets the next addTrail start a fresh frame loop.
          animating = false;
        } catch (Exception e) { }
      }
    });
  }

  /**
   * Recycles the previous brush first. "star", which is also the default, uses the built-in
   * drawable; any other value is decoded as a file path.
   */
  public void loadBrush() {
    try {
      if (brush != null && !brush.isRecycled()) {
        brush.recycle();
        brush = null;
      }
    } catch (Exception e) { }

    String path      = Setting.readSetting(context, "MobileEffectPath", "star");
    Bitmap newbitmap = null;
    if (path.equals("star")) {
      newbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star);
    } else {
      newbitmap = Setting.decodeBitmapPath(path);
    }
    brush = newbitmap;

  }

  @Override protected void onVisibilityChanged(View changedView, int visibility) {
    if (visibility == VISIBLE) {
      // When the view becomes visible, the flag is reset so the next addTrail starts a frame loop.
      animating = false;
    }
  }

  /**
   *         触摸事件
   * @param id id
   * @param x  x
   * @param y  y
   */
  public void addTrail(final int id, final float x, final float y) {
    try {
      if (workerHandler != null && !workerThread.isInterrupted()) {
        workerHandler.post(new Runnable() {
          @Override
          public void run() {
            Trail trail = new Trail();
            // A burst of 15 particles at the down point.
            trail.emit(15, x, y);
            trails.put(id, trail);

            if (!animating) {
              animating = true;
              drawFrame();
            }
          }
        });
      }
    } catch (Exception e) { }
  }

  public void moveTrail(final int id, final float x, final float y) {
    try {
      if (workerHandler != null && !workerThread.isInterrupted()) {
        workerHandler.post(new Runnable() {
          @Override
          public void run() {
            Trail trail = trails.get(id);
            if (trail == null)
              return;

            // Only state 0 (active) trails grow, at 2 particles per move; once fadeTrail sets
            // state 1, moves are ignored.
            if (trail.state == 0) {
              trail.lastX = x;
              trail.lastY = y;

              // Uses the same lock as the particle removal in drawFrame.
              synchronized (trail.particles) {
                trail.emit(2, x, y);
              }
            }
          }
        });
      }
    } catch (Exception e) { }
  }

  public void fadeTrail(final int id) {
    try {
      if (workerHandler != null && !workerThread.isInterrupted()) {
        // The trail switches to fading 50 ms later. From then on moves add nothing, and the trail
        // can be removed once its particles are gone.
        workerHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            Trail trail = trails.get(id);
            if (trail != null)
              trail.state = 1;
          }
        }, 50);
      }
    } catch (Exception e) { }
  }

  public void drawFrame() {

    try {
      canvas = getHolder().lockCanvas();
      if (canvas == null) {
        return;
      }
      canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
      Collection<Trail> candidates = trails.values();
      for (Trail trail : candidates) {
        // Each particle is drawn at its current position and then advanced: position += velocity
        // and velocity += acceleration.
        for (int i = 0; i < trail.particles.size(); i++) {
          Trail.Particle p = trail.particles.get(i);
          paint.setAlpha(p.opacity);
          canvas.drawBitmap(p.bitmap, null, new RectF(p.posX, p.posY, p.posX + p.width, p.posY + p.height), paint);
          p.posX += p.velX;
          p.posY += p.velY;

          p.velX += p.accX;
          p.velY += p.accY;

          // Alpha only sets a particle's lifetime, while the drawn transparency comes from the
          // fixed `opacity`. A start alpha of 0.7 lasts 9 frames and 1.4 lasts 18, about 225–450
          // ms at 25 ms per frame.
          p.alpha -= 0.08f;
          if (p.alpha <= 0f) {
            synchronized (trail.particles) {
              trail.particles.remove(p);
              // Stepping back keeps the loop from skipping the element that moved into index i.
              i--;
            }
          }
        }
      }

      // 每帧最多移除一条已结束且没有粒子的轨迹
      Integer dead = null;
      Set<Integer> rKeys = trails.keySet();
      for (Integer rKey : rKeys) {
        Trail trail = trails.get(rKey);
        if (trail.state == 1 && trail.particles.size() == 0) {
          dead = rKey;
          break;
        }
      }

      // When the last trail is removed, `animating` turns false and the loop below does not
      // repost.
      if (dead != null) {
        trails.remove(dead);
        if (trails.size() == 0) {
          canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
          animating = false;
        }
      }
    } catch (Exception a) {
      a.printStackTrace();
    } finally {
      try {
        // The frame is posted even after an exception, so the surface is never left locked.
        if (canvas != null)
          getHolder().unlockCanvasAndPost(canvas);
      } catch (Exception a) { }
    }
    // Reposting every 25 ms gives roughly 40 frames per second.
    if (animating) {
      workerHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          drawFrame();
        }
      }, 25);
    }
  }

  class Trail {
    /**
     * 0 while the finger is down; fadeTrail sets it to 1.
     */
    int 				state;
    float 			lastX;
    float 			lastY;
    List<Particle> 	particles = new ArrayList<>();

    public void emit(int count, float x, float y) {
      for (int i = 0; i < count; i++) {
        Particle p = new Particle();
        p.opacity = Setting.randomBetween(100, 255);
        p.bitmap = brush;
        p.alpha = random.nextFloat() * 0.7f + 0.7f;
        p.posX = x;
        p.posY = y;
        // Height keeps a 24:31 ratio using integer maths, so width 31 gives 24 and width 40 gives
        // 30.
        p.width = Setting.randomBetween(Setting.size10, Setting.size60);
        p.height = p.width * 24 / 31;
        // Starting velocity is in [-4, 4) and acceleration in [-0.5, 0.5) pixels per frame, on
        // each axis.
        p.velX = random.nextFloat() * 8.0f - 4.0f;
        p.velY = random.nextFloat() * 8.0f - 4.0f;
        p.accX = random.nextFloat() * 1.0f - 0.5f;
        p.accY = random.nextFloat() * 1.0f - 0.5f;
        particles.add(p);
      }
    }

    class Particle {
      Bitmap 			bitmap;
      /**
       * Passed to Paint.setAlpha, where 0 is transparent and 255 is opaque.
       */
      int 			opacity;
      float 			alpha 	= 1f;
      float 			posX;
      float 			posY;
      float 			velX;
      float 			velY;
      float 			accX;
      float 			accY;
      int 			width;
      int 			height;
    }
  }
}
