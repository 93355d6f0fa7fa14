package com.bramenex.pet;

import com.androidquery.util.XmlDom;

/**
 * A pet as the server describes it (api/makemoney/GetPetDetail.aspx answers one, the pet lists
 * of GetIncomeDetail.aspx an IncomeInfo element each): its name and kind, its level and
 * experience, the four states from 0 to 100, its ability, its pictures, and what it has earned.
 */
public class PetData {
	/** 名字 */
	public String title;
	/** 说明 */
	public String describe;
	/** 类型 */
	public String type;
	/** 等级 */
	public String level;
	/** 经验，满级经验 */
	public String experience;
	public String maxExperience;
	/** 饥饿、清洁、睡眠、愉悦，0-100 */
	public String hunger;
	public String clean;
	public String sleep;
	public String happy;
	/** 能力 */
	public String ability;
	/** 动物图标、宠物图片 */
	public String icon;
	public String image;
	/** 收益的金币 */
	public String coins;
	public String addDate;

	/**
	 * Reads the fields from one IncomeInfo element, or from the answer's root for the detail.
	 */
	public void read(XmlDom dom) {
		title = dom.text("Title");
		describe = dom.text("Describe");
		type = dom.text("Type");
		level = dom.text("Level");
		experience = dom.text("Experience");
		maxExperience = dom.text("MaxExperience");
		hunger = dom.text("Hunger");
		clean = dom.text("Clean");
		sleep = dom.text("Sleep");
		happy = dom.text("Happy");
		ability = dom.text("Ability");
		icon = dom.text("Icon");
		image = dom.text("Image");
		coins = dom.text("Coins");
		addDate = dom.text("AddDate");
	}
}
