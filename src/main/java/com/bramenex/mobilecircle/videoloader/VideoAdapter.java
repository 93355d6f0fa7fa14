/*
 * Grid adapter that renders each Video as a thumbnail with its formatted size and minutes and
 * seconds duration, and tracks one selected item. Tapping an item checks its size, and only files
 * above zero and up to 40 MB become selected. The grid is then redrawn so just that item shows the
 * selected icon. SelectVideoHelper reads selectedPosition directly.
 */
package com.bramenex.mobilecircle.videoloader;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramenex.R;
import com.bramenex.SafeAdapter;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class VideoAdapter extends SafeAdapter
{
	List<Video> videos;

	/**
	 * Index into videos of the chosen item, or -1 for none; only the click handler changes it.
	 */
	int selectedPosition = -1;

	private LayoutInflater inflater;

	private Context context;

	public VideoAdapter(Context context, List<Video> videos)
	{
		this.inflater = LayoutInflater.from(context);
		this.videos = videos;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return videos.size();
	}

	@Override
	public Object getItem(int object)
	{
		return object;
	}

	@Override
	public long getItemId(int object)
	{
		return object;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;

		// Child views are inflated and cached only for fresh rows; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_item_video, null);
			viewHolder.thumbnail =  (ImageView) convertView.findViewById(R.id.video_img);
			viewHolder.sizeText =  (TextView) convertView.findViewById(R.id.video_size);
			viewHolder.durationText = (TextView) convertView.findViewById(R.id.video_time);
			viewHolder.selectButton = (ImageButton) convertView.findViewById(R.id.id_item_select);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Video video = videos.get(position);

		viewHolder.sizeText.setText(formatSize(video.getSize()));

		// Duration is split as milliseconds; e.g. 125000 gives 2 and 5, shown as "2 : 5" with no
		// zero padding.
		long fenzhong = video.getDuration() / 1000 / 60;
		long miao = video.getDuration() / 1000 % 60;

		viewHolder.durationText.setText(fenzhong + " : " + miao);

		Glide.with(context).load(Uri.fromFile(new File(video.getPath()))).placeholder(R.color.bg_line)
				.into(viewHolder.thumbnail);
		if (selectedPosition == position)
			viewHolder.selectButton.setImageResource(R.drawable.pictures_selected);
		else
			viewHolder.selectButton.setImageResource(R.drawable.picture_unselected);

		// The listener is replaced on every bind so it captures this row's current position, not
		// the one the recycled view had before.
		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Video video = videos.get(position);

				long fileSize = video.getSize();

				if (fileSize <= 0)
				{
					ToastUtils.show(context.getString(R.string.dialog_message6));
					return;
				} else
				{
					// 40 * 1024 * 1024 = 41943040 bytes; larger files are refused with a toast and
					// the selection stays unchanged.
					if (fileSize > 40 * 1024 * 1024)
					{
						ToastUtils.show(context.getString(R.string.dialog_message7));
						return;
					}
				}

				selectedPosition = position;
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	public final class ViewHolder
	{
		public ImageView thumbnail;

		public TextView sizeText;

		public TextView durationText;

		public ImageButton selectButton;
	}

	/**
	 * Picks the largest unit the value reaches and formats with two decimals; e.g. 1536 bytes
	 * gives 1.50KB, 512 gives 512.00B, and exactly 0 short-circuits to 0B.
	 */
	private static String formatSize(long bytes)
	{
		DecimalFormat decimalFormat = new DecimalFormat("#.00");

		String fileSizeStr = "";
		if (bytes == 0)
		{
			return "0B";
		} else if (bytes < 1024)
		{
			fileSizeStr = decimalFormat.format((double) bytes) + "B";
		} else if (bytes < 1048576)
		{
			fileSizeStr = decimalFormat.format((double) bytes / 1024) + "KB";
		} else if (bytes < 1073741824)
		{
			fileSizeStr = decimalFormat.format((double) bytes / 1048576) + "MB";
		} else
		{
			fileSizeStr = decimalFormat.format((double) bytes / 1073741824) + "GB";
		}
		return fileSizeStr;
	}
}
