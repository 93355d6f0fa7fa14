/*
 * Supplies a Gallery with thumbnails of CellLayout screens: each row is an image view sized to the
 * given width and height divided by 1.6, showing the screen's drawing cache. The list is created
 * lazily by the first add or insert; insertCell also hooks a touch listener onto the screen and
 * stores the new screen count in settings. Every change notifies the adapter's observers so the
 * gallery rebuilds its views.
 */
package com.bramenex.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.sollanix.control.MyImageView;
import com.sollanix.mobiletool.Setting;

import java.util.ArrayList;
import java.util.Collections;

public class PreviewAdapter extends SafeAdapter {
	private ArrayList<CellLayout> cells;
	private Context context;
	private float wrank;
	private float hrank;

	public PreviewAdapter(Context context, int width, int height) {
		this.context = context;
		// For example a width of 480 gives thumbnails 300 pixels wide.
		wrank = width / 1.6F;
		hrank = height / 1.6F;
	}

	@Override
	public int getCount() {
		return cells == null ? 0 : cells.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the screen, so callers look up screens by index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (cells == null) {
			return null;
		}
		if (cells.get(position) == null) {
			return null;
		}
		// Enables the cache before reading it so the screen renders into a bitmap that the
		// thumbnail can show.
		cells.get(position).setDrawingCacheEnabled(true);
		Bitmap bitmap = cells.get(position).getDrawingCache(true);
		if (convertView == null) {
			ImageView imageView = new MyImageView(context);
			convertView = imageView;
			imageView.setLayoutParams(new Gallery.LayoutParams((int) wrank,
					(int) hrank));
			imageView.setBackgroundResource(R.drawable.preview_bg);
		}
		// A null cache leaves the view's current image as it is.
		if (bitmap != null) {
			ImageView imageView = (MyImageView) convertView;
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageView.setImageBitmap(bitmap);
		}
		return convertView;
	}

	public void addCell(CellLayout c) {
		if (cells == null) {
			cells = new ArrayList<CellLayout>();
		}
		cells.add(c);
		notifyDataSetChanged();
	}

	public void insertCell(CellLayout c, int pos) {
		if (cells == null) {
			cells = new ArrayList<CellLayout>();
		}
		try {
			cells.add(pos, c);
			// On touch down the raw screen coordinates are stored in the shared settings and the
			// launcher's desktop click handling runs; returning false lets the screen still handle
			// the touch itself.
			c.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Setting.popupX = (int) event.getRawX();
						Setting.popupY = (int) event.getRawY();
						try {
							if (Launcher.getInstance(context) != null) {
								Launcher.getInstance(context).handleDesktopClick();
							}
						} catch (Exception e) {
						}
						break;
					}
					return false;
				}
			});
		} catch (Exception e) {
		}
		// Stores the new total even when the insert above threw.
		com.bramenex.Setting.setScreenCount(context, cells.size());
		notifyDataSetChanged();
	}

	public void removeCell(int pos) {
		if (cells == null) {
			return;
		}
		// A position at or past the end removes nothing but still notifies.
		if (cells.size() > pos) {
			cells.remove(pos);
		}
		notifyDataSetChanged();
	}

	public void swapCells(int a, int b) {
		if (cells == null) {
			return;
		}
		// Collections.swap throws IndexOutOfBoundsException for an index outside the list.
		Collections.swap(cells, a, b);
		notifyDataSetChanged();
	}
}
