package com.bramenex.mobilecircle.videoloader;

/**
 * 手机里的一个视频 (来自媒体库)
 */
public class Video
{
	private final String title;
	private final String path;
	private final long size;
	private final long duration;

	/**
	 * @param size     字节数
	 * @param duration 时长 (毫秒)
	 */
	public Video(String title, String path, long size, long duration)
	{
		this.title = title;
		this.path = path;
		this.size = size;
		this.duration = duration;
	}

	public String getTitle()
	{
		return title;
	}

	public String getPath()
	{
		return path;
	}

	public long getSize()
	{
		return size;
	}

	public long getDuration()
	{
		return duration;
	}
}
