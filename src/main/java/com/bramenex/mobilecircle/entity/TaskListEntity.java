/*
 * Groups the data for a task list screen: hot exchange goods, four TaskEntity lists split by the
 * bn and td prefixes into completed and not completed, the current coin text and an int flag. Each
 * list setter stores the caller's list by reference. Every list is null until set, so readers must
 * handle null.
 */
package com.bramenex.mobilecircle.entity;

import java.util.ArrayList;

/***
 * 任务列表帮实体
 */
public class TaskListEntity {

	private ArrayList<GoodsEntity> hotExchange;

	private ArrayList<TaskEntity> bnTaskConpleted;

	private ArrayList<TaskEntity> bnTaskNotConpleted;

	private ArrayList<TaskEntity> tdTaskConpleted;

	private ArrayList<TaskEntity> tdTaskNotConpleted;

	/**
	 * The coin count is held as text, so no arithmetic or formatting is done on it here.
	 */
	private String curCoins;
	/**
	 * IsOtherDoTask is an int flag that is 0 until set, and this class gives it no meaning.
	 */
	private int IsOtherDoTask;
	
	/**
	 * Nothing here moves a TaskEntity from a not-completed list to a completed one, so callers
	 * must place each task in the list that matches its state.
	 */
	public ArrayList<TaskEntity> getBnTaskConpleted() {
		return bnTaskConpleted;
	}

	public ArrayList<TaskEntity> getBnTaskNotConpleted() {
		return bnTaskNotConpleted;
	}

	public String getCurCoins() {
		return curCoins;
	}

	public ArrayList<GoodsEntity> getHotExchange() {
		return hotExchange;
	}

	public int getIsOtherDoTask() {
		return IsOtherDoTask;
	}

	public ArrayList<TaskEntity> getTdTaskConpleted() {
		return tdTaskConpleted;
	}

	public ArrayList<TaskEntity> getTdTaskNotConpleted() {
		return tdTaskNotConpleted;
	}

	public void setBnTaskConpleted(ArrayList<TaskEntity> bnTaskConpleted) {
		this.bnTaskConpleted = bnTaskConpleted;
	}

	public void setBnTaskNotConpleted(ArrayList<TaskEntity> bnTaskNotConpleted) {
		this.bnTaskNotConpleted = bnTaskNotConpleted;
	}

	public void setCurCoins(String curCoins) {
		this.curCoins = curCoins;
	}

	public void setHotExchange(ArrayList<GoodsEntity> hotExchange) {
		this.hotExchange = hotExchange;
	}

	public void setIsOtherDoTask(int isOtherDoTask) {
		IsOtherDoTask = isOtherDoTask;
	}

	public void setTdTaskConpleted(ArrayList<TaskEntity> tdTaskConpleted) {
		this.tdTaskConpleted = tdTaskConpleted;
	}

	public void setTdTaskNotConpleted(ArrayList<TaskEntity> tdTaskNotConpleted) {
		this.tdTaskNotConpleted = tdTaskNotConpleted;
	}

}
