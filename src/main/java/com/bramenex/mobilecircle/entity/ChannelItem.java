package com.bramenex.mobilecircle.entity;

/**
 * 首页快捷菜单的一个频道 (表 channel 的一行)。selected 为 1 时是用户已选的频道，0 为未选，
 * 2 是网格末尾的 "更多" 格子。
 */
public class ChannelItem {
	private int id;
	private String name;
	private int orderId;
	private int selected;
	private String image;
	private String code;

	public ChannelItem() {
	}

	public ChannelItem(int id, String name, int orderId, int selected, String image, String code) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
		this.image = image;
		this.code = code;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
