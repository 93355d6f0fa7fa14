/*
 * Carries the state of a sign-in and share screen: a flag for today, tip texts, a share count, and
 * two lists of nested beans for the videos and the per-day sign records. All members are plain
 * fields behind getters and setters. The lists are stored by reference and are null until set.
 */
package com.bramenex.mobilecircle.entity;

import java.util.List;

public class ShareVideo {
	/**
	 * Held as an int that is 0 until set, and the code here gives no meaning to any of its values.
	 */
	private int isSignToday;					//今日是否签到
	private String NextdayTips; 					//次日提示
	private String ResumeTips; 					//补签
	/**
	 * The count is kept as received, and nothing in this class increments it when a video is
	 * shared.
	 */
	private int ShareCount;
	private List<VideoListBean> VideoList; 		//视频列表
	private String StatusTips; 					//状态提示
	private List<SignListBean> SignList; 		//签到信息


	public int getIsSignToday() {
		return isSignToday;
	}

	public String getNextdayTips() {
		return NextdayTips;
	}

	public String getResumeTips() {
		return ResumeTips;
	}

	public int getShareCount() {
		return ShareCount;
	}

	public List<SignListBean> getSignList() {
		return SignList;
	}

	public String getStatusTips() {
		return StatusTips;
	}

	public List<VideoListBean> getVideoList() {
		return VideoList;
	}

	public void setIsSignToday(int isSignToday) {
		this.isSignToday = isSignToday;
	}

	public void setNextdayTips(String nextdayTips) {
		NextdayTips = nextdayTips;
	}

	public void setResumeTips(String resumeTips) {
		ResumeTips = resumeTips;
	}

	public void setShareCount(int shareCount) {
		ShareCount = shareCount;
	}

	/**
	 * Stores the given list reference without copying it.
	 */
	public void setSignList(List<SignListBean> signList) {
		SignList = signList;
	}

	public void setStatusTips(String statusTips) {
		StatusTips = statusTips;
	}

	public void setVideoList(List<VideoListBean> videoList) {
		VideoList = videoList;
	}

	/**
	 * One entry of SignList. isSign is an int flag like isSignToday, and Day and Prize are kept as
	 * text with no date or number parsing.
	 */
	public static class SignListBean {
		private String Day; 						//签到日期
		private int isSign; 						//是否签到
		private String Prize; 						//奖品

		public String getDay() {
			return Day;
		}

		public int getIsSign() {
			return isSign;
		}

		public String getPrize() {
			return Prize;
		}

		public void setDay(String day) {
			Day = day;
		}

		public void setIsSign(int isSign) {
			this.isSign = isSign;
		}

		public void setPrize(String prize) {
			Prize = prize;
		}
	}

	/**
	 * One entry of VideoList. ID and ViewCount are ints starting at 0, and the URL fields are
	 * plain strings handed to callers unchanged.
	 */
	public static class VideoListBean {
		private String CoverUrl; 					//封面路径
		private int ID;
		private String ShareUrl; 					//分享url
		private String Title; 						//标题
		private String VideoUrl; 					//视频播放路径
		private int ViewCount; 						//浏览次数

		public String getCoverUrl() {
			return CoverUrl;
		}

		public int getID() {
			return ID;
		}

		public String getShareUrl() {
			return ShareUrl;
		}

		public String getTitle() {
			return Title;
		}

		public String getVideoUrl() {
			return VideoUrl;
		}

		public int getViewCount() {
			return ViewCount;
		}

		public void setCoverUrl(String coverUrl) {
			CoverUrl = coverUrl;
		}

		public void setID(int ID) {
			this.ID = ID;
		}

		public void setShareUrl(String shareUrl) {
			ShareUrl = shareUrl;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public void setVideoUrl(String videoUrl) {
			VideoUrl = videoUrl;
		}

		public void setViewCount(int viewCount) {
			ViewCount = viewCount;
		}
	}

}
