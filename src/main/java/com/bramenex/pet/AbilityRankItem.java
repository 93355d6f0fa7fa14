package com.bramenex.pet;

/**
 * One row of the ability ranking (api/makemoney/GetAbilityRankList.aspx, a RankInfo each);
 * AbilityRankAdapter keeps instances of it as its rows.
 */
public class AbilityRankItem {
	/** 名次 */
	String ranking;
	String nickName;
	/** 宠物名字 */
	String petName;
	/** 能力值 */
	String ability;
	/** 收益的金币 */
	String coins;
}
