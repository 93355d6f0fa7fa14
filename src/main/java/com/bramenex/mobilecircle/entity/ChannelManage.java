package com.bramenex.mobilecircle.entity;

import com.bramenex.mobilecircle.db.ChannelDao;
import com.bramenex.mobilecircle.db.SQLHelper;
import com.sollanix.mobiletool.BooleanUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 频道管理：把用户已选和未选的频道存进数据库 (表 channel) 并按顺序读出
 */
public class ChannelManage {
	private static ChannelManage channelManage;
	private ChannelDao channelDao;

	private ChannelManage(SQLHelper helper) {
		channelDao = new ChannelDao(helper.getContext());
	}

	/**
	 * 取得频道管理 (只建一次)
	 */
	public static synchronized ChannelManage getManage(SQLHelper helper) {
		if (channelManage == null) {
			channelManage = new ChannelManage(helper);
		}
		return channelManage;
	}

	/**
	 * 清除所有的频道
	 */
	public void deleteAllChannel() {
		channelDao.clearChannels();
	}

	/**
	 * 用户已选的频道，按 orderId 排好
	 */
	public List<ChannelItem> getUserChannel() {
		return queryChannels("1");
	}

	/**
	 * 用户未选的频道，按 orderId 排好
	 */
	public List<ChannelItem> getOtherChannel() {
		return queryChannels("0");
	}

	/**
	 * 保存用户已选的频道，orderId 按列表顺序从 1 起
	 */
	public void saveUserChannel(List<ChannelItem> userList) {
		saveChannels(userList, 1);
	}

	/**
	 * 保存用户未选的频道
	 */
	public void saveOtherChannel(List<ChannelItem> otherList) {
		saveChannels(otherList, 0);
	}

	private void saveChannels(List<ChannelItem> list, int selected) {
		if (list == null) {
			return;
		}
		for (int i = 0; i < list.size(); i++) {
			ChannelItem item = list.get(i);
			item.setOrderId(i + 1);
			item.setSelected(selected);
			channelDao.addChannel(item);
		}
	}

	private List<ChannelItem> queryChannels(String selected) {
		List<ChannelItem> list = new ArrayList<ChannelItem>();
		List<Map<String, String>> rows = channelDao.queryChannels("selected= ?", new String[] { selected });
		for (Map<String, String> row : rows) {
			list.add(new ChannelItem(BooleanUtils.toInt(row.get("id")), row.get("name"),
					BooleanUtils.toInt(row.get("orderId")), BooleanUtils.toInt(row.get("selected")),
					row.get("Image"), row.get("Code")));
		}
		Collections.sort(list, new Comparator<ChannelItem>() {
			@Override
			public int compare(ChannelItem a, ChannelItem b) {
				return a.getOrderId() - b.getOrderId();
			}
		});
		return list;
	}
}
