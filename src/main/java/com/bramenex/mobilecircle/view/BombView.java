/*
 * Plays a one-shot burst of praise images on a transparent SurfaceView drawn on top of other
 * content. start spawns 50 particles near the screen centre and runs a RenderLoop on a background
 * executor, which each frame locks the surface, calls onDraw and posts the result. Each particle
 * grows and brightens, then shrinks and fades while drifting by its velocity. When the list
 * empties, onDraw calls reset, which stops the loop, recycles the cached bitmaps and posts removal
 * of the view.
 */
package com.bramenex.mobilecircle.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bramenex.R;
import com.bramenex.newmobiletool.TaskExecutors;
import com.sollanix.mobiletool.Setting;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class BombView extends SurfaceView implements SurfaceHolder.Callback
{
	private float scale = 0.1f;

	private Paint paint;

	class Particle
	{
		public float scale = 1.0f;

		public float posY = 0;

		public float posX = 0;

		public int alpha = 255;

		public float velX = 10.0f;

		public float velY = 10.0f;

		public Bitmap bitmap;

		private boolean fadingIn = true;

		public Particle()
		{
			bitmap = loadRandomBitmap();
		}
	}

	private SurfaceHolder surfaceHolder;

	private List<Particle> particles = Collections.synchronizedList(new LinkedList<Particle>());

	private Random random = new Random();

	private Handler handler;

	private volatile boolean running = false;

	private int[] particleResIds;

	private int screenWidth;

	private int screenHeight;

	private SurfaceHolder holder;

	private Bitmap[] bitmaps;

	private RenderLoop renderLoop;

	public BombView(Context context)
	{
		this(context, null);
	}

	public BombView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.handler = new Handler();

		setZOrderOnTop(true);

		holder = getHolder();
		holder.addCallback(this);
		holder.setKeepScreenOn(true);
		holder.setFormat(PixelFormat.TRANSPARENT);

		paint = new Paint();

		particleResIds = new int[] { R.drawable.praise_eight, R.drawable.praise_one, R.drawable.praise_three,
				R.drawable.praise_two, R.drawable.praise_five, R.drawable.praise_four, R.drawable.praise_seven,
				R.drawable.praise_six, R.drawable.praise_nine, R.drawable.praise_ten };

		bitmaps = new Bitmap[particleResIds.length];

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (canvas == null) return;
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		synchronized (particles)
		{
			int count = particles.size();

			if (count <= 0)
			{
				// An empty list means the burst has ended, so the view tears itself down.
				reset();
			} else
			{
				// Iterating backwards keeps unvisited indices valid when drawParticle removes the
				// current particle.
				for (int i = count - 1; i >= 0 && particles.size() > 0; i--)
				{
					drawParticle(canvas, particles.get(i));
				}
			}
		}
	}

	private void drawParticle(Canvas canvas, Particle particle)
	{
		// Particles are dropped once another step would take alpha to zero or scale to 0.08 or
		// below.
		if (particle.alpha - 8 <= 0)
		{
			particles.remove(particle);
			return;
		}

		if (particle.scale - 0.08 <= 0)
		{
			particles.remove(particle);
			return;
		}

		paint.setAlpha(particle.alpha);

		canvas.save();
		// Scaling pivots on posX and posY, the bitmap's top-left corner, so images grow and shrink
		// from that corner.
		canvas.scale(particle.scale, particle.scale, particle.posX, particle.posY);
		canvas.drawBitmap(particle.bitmap, particle.posX, particle.posY, paint);
		canvas.restore();

		// Fade-in adds 8 alpha and 0.1 scale per frame until alpha would pass 255, then reverses;
		// e.g. alpha 200 at scale 0.4 climbs to 248 at 1.0 in six frames, then drops to 240 at 0.9
		// and keeps falling.
		if (particle.fadingIn)
		{
			if (particle.alpha + 8 <= 255)
			{
				particle.alpha += 8;
				particle.scale += 0.1f;
			} else
			{
				particle.alpha -= 8;
				particle.fadingIn = false;
				particle.scale -= 0.1f;
			}
		} else
		{
			particle.alpha -= 8;
			particle.scale -= 0.1f;
		}

		particle.posX += particle.velX;
		particle.posY += particle.velY;
	}

	/**
	 * This can run on the render thread through onDraw, so view removal and hiding are posted to
	 * the handler created with the view instead of run here.
	 */
	private void release()
	{
		running = false;
		handler.removeCallbacksAndMessages(null);
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if (getParent() != null)
					((ViewGroup) getParent()).removeView(BombView.this);
				setVisibility(GONE);
			}
		});

		for (Bitmap b : bitmaps)
		{
			if (b != null && !b.isRecycled()) b.recycle();
		}
	}

	private Bitmap loadRandomBitmap()
	{
		int i = random.nextInt(particleResIds.length);
		Bitmap bitmap = bitmaps[i];
		// Decodes lazily, and again after release has recycled the cache, so a later start still
		// has usable images.
		if (bitmap == null || bitmap.isRecycled())
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inMutable = true;

			bitmap = BitmapFactory.decodeResource(getResources(), particleResIds[i], options);
			bitmaps[i] = bitmap;
		}
		return bitmap;
	}

	public void start(float scale)
	{
		this.scale = scale;

		setVisibility(VISIBLE);
		spawnParticles(50);
		// running must be true before the loop is submitted, since RenderLoop exits as soon as it
		// reads false; the same RenderLoop instance is reused across calls.
		running = true;
		if (renderLoop == null) renderLoop = new RenderLoop(this);
		TaskExecutors.getInstance().execute(renderLoop);
	}

	private void spawnParticles(int count)
	{
		for (int i = 0; i < count; i++)
		{
			Particle p = new Particle();
			p.bitmap = loadRandomBitmap();
			p.alpha = random.nextInt(100) + 155;
			p.scale = 0.4f;
			random.nextInt(360);
			// Centres the scaled bitmap horizontally and places it Setting.size100 below the
			// vertical centre, shifted up by half the start scale.
			p.posX = screenWidth / 2 - p.scale * p.bitmap.getWidth() / 2;
			p.posY = screenHeight / 2 + Setting.size100 - this.scale / 2 - p.scale * p.bitmap.getHeight() / 2;

			// 0.5 minus a value in [0, 1) gives a factor in (-0.5, 0.5], so particles spread in
			// every direction, scaled by Setting.size50 horizontally and Setting.size100
			// vertically.
			p.velX = (0.5f - random.nextFloat()) * Setting.size50;
			p.velY = (0.5f - random.nextFloat()) * Setting.size100;

			particles.add(i, p);
		}
	}

	class RenderLoop implements Runnable
	{
		private BombView owner;

		int frameDelay = 10;

		public RenderLoop(BombView owner)
		{
			this.owner = owner;
		}

		@Override
		@SuppressLint("WrongCall")
		public void run()
		{
			while (running)
			{
				Canvas c = null;
				try
				{
					// Until surfaceCreated stores the holder, frames are skipped but the loop
					// keeps sleeping and retrying.
					if (surfaceHolder != null)
					{
						c = surfaceHolder.lockCanvas();
						synchronized (surfaceHolder)
						{
							owner.onDraw(c);
						}
					}
				} finally
				{
					if (c != null)
					{
						try
						{
							surfaceHolder.unlockCanvasAndPost(c);
						} catch (Exception e)
						{

						}
					}
				}

				try
				{
					// The delay starts at 10 and grows by 1 ms per frame up to 30 ms, so the first
					// frames come fastest.
					++frameDelay;
					if (frameDelay >= 30) frameDelay = 30;
					Thread.sleep(frameDelay);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	public void reset()
	{
		particles.clear();
		release();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceHolder = holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		reset();
	}
}
