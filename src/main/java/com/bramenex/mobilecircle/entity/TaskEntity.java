/*
 * Holds one task row: its text sort and code, numeric id, reward, status, a local bitmap id, and
 * the icon URL, name and description. All fields are plain values set and read through setters and
 * getters, with no checks.
 */
package com.bramenex.mobilecircle.entity;

/***
 * 任务列表单个实体类
 */
public class TaskEntity {

	/**
	 * 任务分类
	 */
	private String taskSort;
	/**
	 * 任务代码
	 */
	private String taskCode;
	/**
	 * 任务主键
	 */
	private int taskId;
	/**
	 * 收益豆
	 */
	private int rewardBean;
	/**
	 * 本地的图标
	 */
	private int bitmapId;

	/**
	 * 状态
	 */
	private int status;
	/**
	 * 任务图标路径
	 */
	private String iconUrl;
	/**
	 * 任务名称
	 */
	private String taskName;
	/**
	 * 任务描述
	 */
	private String detail;

	/**
	 * bitmapId is 0 until set and is independent of iconUrl. Both may be set at once, and nothing
	 * here picks between them.
	 */
	public int getBitmapId() {
		return bitmapId;
	}

	public String getDetail() {
		return detail;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getRewardBean() {
		return rewardBean;
	}

	/**
	 * status is an int that is 0 until set, and its values are neither checked nor interpreted
	 * here.
	 */
	public int getStatus() {
		return status;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public int getTaskId() {
		return taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTaskSort() {
		return taskSort;
	}

	public void setBitmapId(int bitmapId) {
		this.bitmapId = bitmapId;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setRewardBean(int rewardBean) {
		this.rewardBean = rewardBean;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public void setTaskSort(String taskSort) {
		this.taskSort = taskSort;
	}

}
