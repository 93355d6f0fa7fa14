package com.bramenex.game;

/**
 * One game score row, and the game a window is playing: gameType 0 is minesweeper, 1 Tetris, 2
 * 2048. The other player's fields stay empty on a player's own row. pkId and otherUserId are "-1"
 * when there is no PK or opponent; callers compare them with equals, so they are never null.
 */
public class GameInfo {
	public int gameType;

	/** 成绩：扫雷是秒数，俄罗斯方块和2048是分数 */
	public String score;
	/** PK下注的魔豆，负数为输掉的 */
	public String coins;
	/** 挑战描述 */
	public String describe;
	public String id;
	public String otherUserId = "-1";
	public String userName;
	public String nickName;
	public String userHead;
	public String addTime;
	public String otherAddTime;
	public String otherScore;
	public String otherUserName;
	public String otherNickName;
	public String otherUserHead;
	/** 排名 */
	public String rank;
	public String multiple;
	/** 对方的魔豆数 */
	public String bean;
	/** PK对手的名字 */
	public String name;
	/** PK编号，"-1"为单人游戏 */
	public String pkId = "-1";
}
