package com.bramenex.mobilecircle.videoloader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读出手机里的全部视频，新的在前
 */
public class VideoProvider implements VideoListSource
{
	private final Context context;

	public VideoProvider(Context context)
	{
		this.context = context;
	}

	@Override
	public List<Video> getVideos()
	{
		List<Video> videos = new ArrayList<Video>();
		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
							MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION },
					null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
			while (cursor != null && cursor.moveToNext())
			{
				videos.add(new Video(cursor.getString(0), cursor.getString(1), cursor.getLong(2), cursor.getLong(3)));
			}
		}
		catch (Exception e)
		{
			// 没有读媒体库的权限时没有视频
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		return videos;
	}
}
