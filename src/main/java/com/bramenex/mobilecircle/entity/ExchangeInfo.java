/*
 * Holds balance figures as strings, payout account name and account fields, and two lists of
 * Exchange options, each with an id, a target, a coin amount and a hint; every field is public and
 * unchecked.
 */
package com.bramenex.mobilecircle.entity;

import java.util.ArrayList;

public class ExchangeInfo {
	public String CurrentMoney;
	public String CurrentCoins;
	public String AllCoins;
	public ArrayList<Exchange> MoneyExchangeList;
	public ArrayList<Exchange> CoinsExchangeList;
	public String AlipayName;
	public String AlipayAccount;
	public String ChangedMoney;
	public static class Exchange{
		public String ExchangeId;
		public String ExchangeTarget;
		public String ExchangeCoin;
		public String ExchangeTypeTips;
	}
}
