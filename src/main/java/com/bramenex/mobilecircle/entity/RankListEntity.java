/*
 * Holds three rank numbers and three matching lists of UserEntity. The constructor creates the
 * three lists up front, so the list getters never return null, and the list setters append into
 * those lists rather than replacing them.
 */
package com.bramenex.mobilecircle.entity;

import java.util.ArrayList;

public class RankListEntity {
	

	public RankListEntity() {
		startList = new ArrayList<UserEntity>();
		circleList = new ArrayList<UserEntity>();
		themeList = new ArrayList<UserEntity>();
	}
	private int startRank;
	private int circleRank;
	private int themeRank;
	private ArrayList<UserEntity> startList;
	private ArrayList<UserEntity> circleList;
	private ArrayList<UserEntity> themeList;
	
	
	public int getStartRank() {
		return startRank;
	}
	public int getCircleRank() {
		return circleRank;
	}
	public int getThemeRank() {
		return themeRank;
	}

	public ArrayList<UserEntity> getStartList() {
		return startList;
	}
	public ArrayList<UserEntity> getCircleList() {
		return circleList;
	}
	public ArrayList<UserEntity> getThemeList() {
		return themeList;
	}
	public void setStartRank(int startRank) {
		this.startRank = startRank;
	}
	public void setCircleRank(int circleRank) {
		this.circleRank = circleRank;
	}
	public void setThemeRank(int themeRank) {
		this.themeRank = themeRank;
	}
	
	/**
	 * Appends rather than replaces: calling it twice with the same two users leaves four entries.
	 * Passing null throws NullPointerException from addAll, and the getters hand out these same
	 * live lists.
	 */
	public void setStartList(ArrayList<UserEntity> startList) {
		this.startList.addAll(startList);
	}
	public void setCircleList(ArrayList<UserEntity> circleList) {
		this.circleList.addAll(circleList);
	}
	public void setThemeList(ArrayList<UserEntity> themeList) {
		this.themeList.addAll(themeList);
	}
	
	
	
}
