/*
 * Builds a video picker view: it loads the video list from VideoProvider, shows it in a grid
 * through VideoAdapter, and later reads the adapter's selected position to return that video's
 * path.
 */
package com.bramenex.mobilecircle.videoloader;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.bramenex.R;

import java.util.List;

public class SelectVideoHelper
{
	GridView gridView;

	private View rootView;

	List<Video> videos;

	VideoAdapter adapter;

	public SelectVideoHelper(Context context)
	{
		rootView = View.inflate(context, R.layout.view_select_video, null);

		VideoProvider videoProvider = new VideoProvider(context);
		videos = videoProvider.getVideos();
		videos.size();

		adapter = new VideoAdapter(context, videos);
		gridView = (GridView) rootView.findViewById(R.id.id_gridView);
		gridView.setAdapter(adapter);
	}

	public String getSelectedVideoPath()
	{
		// selectedPosition stays -1 until a grid item is accepted by a tap, so null means nothing
		// was picked.
		int position = adapter.selectedPosition;

		if (position >= 0)
			return videos.get(position).getPath();
		else
			return null;
	}

	public View getView()
	{
		return rootView;
	}
}
