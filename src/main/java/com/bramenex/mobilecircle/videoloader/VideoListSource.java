/*
 * Supplies a list of Video items to its callers.
 */
package com.bramenex.mobilecircle.videoloader;

import java.util.List;

public interface VideoListSource
{
	 List<Video> getVideos();
}
