// Stand-in for the app's own server (see Backend): the classic games' scores. Submitting a score,
// or a challenge against another player's score with beans at stake (the better score takes
// them), a game's ranking (each player's best), one's own record, and the list of PC games (the
// catalogue's games).
// Callers: game/GameLauncher (CommitMessageGame), GameRankWindow (RinkGame), MineGameWindow
// (GameDetails), MobileCircleApi.getGameList (WindowsIE).
package com.bramenex.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏成绩
 */
final class GameApi {
    private GameApi() {
    }

    static void register() {
        Backend.route("api/DaLong/CommitMessageGame.aspx", GameApi::commit);
        Backend.route("tools/game/RinkGame.aspx", GameApi::ranking);
        Backend.route("tools/game/GameDetails.aspx", GameApi::mine);
        Backend.route("api/Game/GetGameListEx.aspx", GameApi::gameList);
    }

    /** 扫雷比用时，越少越好，-1 是输了（踩雷或中途退出）；其余比分数 */
    private static boolean better(String gameType, int a, int b) {
        return "MineClearance".equals(gameType) ? a >= 0 && (b < 0 || a < b) : a > b;
    }

    private static Store.Score score(int id) {
        for (Store.Score score : Backend.store().scores) {
            if (score.id == id) {
                return score;
            }
        }
        return null;
    }

    /**
     * 交成绩：OtherUserId 为 -1 时只是记下；否则是挑战那一局，押 Coins 魔豆（应用按 MoBi 查下注，记在 mobi 上），
     * 赢了得对方的，输了给对方。回 Status（1 赢，0 输，2 记下了），Tips 和当前的魔豆 curModou
     */
    static Object commit(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        if (user == null) {
            return Xml.doc().put("Status", 0, "Tips", "请先登录", "curModou", 0);
        }
        Store.Score score = new Store.Score();
        score.id = store.nextId();
        score.userName = user.userName;
        score.gameType = req.get("GameType");
        score.score = req.num("Score", 0);
        score.coins = Math.max(0, req.num("Coins", 0));
        score.describe = req.get("describe");
        score.time = Store.now();
        Store.Score other = score(req.num("OtherUserId", -1));
        if (other == null || other.userName.equals(user.userName)) {
            score.coins = 0;
            store.scores.add(score);
            return Xml.doc().put("Status", 2, "Tips", "成绩已上传：" + score.score, "curModou", user.mobi);
        }
        Store.User rival = store.user(other.userName);
        int stake = Math.min(score.coins, Math.min(user.mobi, rival == null ? 0 : rival.mobi));
        score.otherScoreId = other.id;
        store.scores.add(score);
        boolean win = better(score.gameType, score.score, other.score);
        // 记下输赢的魔豆：赢为正，输为负（我的成绩里按正负显示赢得/输掉）
        score.coins = win ? stake : -stake;
        if (stake > 0) {
            store.credit(user, "mobi", win ? stake : -stake, "游戏挑战");
            store.credit(rival, "mobi", win ? -stake : stake, "游戏挑战");
        }
        String rivalNick = rival == null ? other.userName : Store.nick(rival);
        return Xml.doc().put("Status", win ? 1 : 0, "Tips", (win ? "挑战成功，赢了" : "挑战失败，输给了") + rivalNick
                + (stake > 0 ? " " + stake + "魔豆" : ""), "curModou", user.mobi);
    }

    /** 每个玩家在这个游戏里最好的一局，好的在前 */
    private static List<Store.Score> bests(String gameType) {
        Map<String, Store.Score> best = new LinkedHashMap<>();
        for (Store.Score score : Backend.store().scores) {
            if (!score.gameType.equals(gameType)) {
                continue;
            }
            Store.Score old = best.get(score.userName);
            if (old == null || better(gameType, score.score, old.score)) {
                best.put(score.userName, score);
            }
        }
        List<Store.Score> list = new ArrayList<>(best.values());
        list.sort((a, b) -> better(gameType, a.score, b.score) ? -1 : better(gameType, b.score, a.score) ? 1 : 0);
        return list;
    }

    /** 我的最佳排名、最佳成绩、次数 */
    private static void putSummary(Xml xml, Store.User user, String gameType) {
        List<Store.Score> bests = bests(gameType);
        int rank = 0;
        int best = 0;
        int count = 0;
        for (int i = 0; user != null && i < bests.size(); i++) {
            if (bests.get(i).userName.equals(user.userName)) {
                rank = i + 1;
                best = bests.get(i).score;
            }
        }
        for (Store.Score score : Backend.store().scores) {
            if (user != null && score.userName.equals(user.userName) && score.gameType.equals(gameType)) {
                count++;
            }
        }
        xml.put("BestRanking", rank, "BestScore", best, "Count", count);
    }

    /** 排行（页码从 0 起） */
    static Object ranking(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        String gameType = req.get("GameType");
        Xml xml = Xml.doc();
        putSummary(xml, user, gameType);
        xml.begin("ScoreList");
        int rank = req.pageStart("PageIndex", 0, "PageSize", 10);
        for (Store.Score score : req.page(bests(gameType), "PageIndex", 0, "PageSize", 10)) {
            Store.User player = store.user(score.userName);
            List<String> challengers = new ArrayList<>();
            List<String> challengerNicks = new ArrayList<>();
            for (Store.Score challenge : store.scores) {
                if (challenge.otherScoreId == score.id) {
                    Store.User challenger = store.user(challenge.userName);
                    challengers.add(challenge.userName);
                    challengerNicks.add(challenger == null ? challenge.userName : Store.nick(challenger));
                }
            }
            xml.begin("ScoreInfo").put("id", score.id, "Ranking", ++rank, "UserName", score.userName,
                    "NickName", player == null ? score.userName : Store.nick(player), "UserHead", player == null ? "" : player.headImg,
                    "OtherTime", score.time, "Score", score.score, "Coins", score.coins,
                    "OtherUserNameList", String.join(",", challengers), "OtherNickNameList", String.join(",", challengerNicks),
                    "Describe", score.describe, "Multiple", 1).end();
        }
        return xml.end();
    }

    /** 我的成绩（新的在前，页码从 0 起），挑战的一局带上对方那一局 */
    static Object mine(Req req) {
        Store store = Backend.store();
        Store.User user = AccountApi.me(req);
        String gameType = req.get("GameType");
        Xml xml = Xml.doc();
        putSummary(xml, user, gameType);
        List<Store.Score> list = new ArrayList<>();
        for (Store.Score score : store.scores) {
            if (user != null && score.userName.equals(user.userName) && score.gameType.equals(gameType)) {
                list.add(0, score);
            }
        }
        xml.begin("CurUserScoreList");
        for (Store.Score score : req.page(list, "PageIndex", 0, "PageSize", 10)) {
            Store.Score other = score.otherScoreId == 0 ? null : score(score.otherScoreId);
            Store.User rival = other == null ? null : store.user(other.userName);
            xml.begin("ScoreInfo").put("id", score.id, "UserName", score.userName, "NickName", Store.nick(user),
                    "UserHead", user.headImg, "AddTime", score.time, "OtherAddTime", other == null ? "" : other.time,
                    "Score", score.score, "OtherScore", other == null ? "" : other.score, "Describe", score.describe,
                    "Coins", score.coins, "OtherUserName", other == null ? "" : other.userName,
                    "OtherNickName", rival == null ? "" : Store.nick(rival), "OtherUserHead", rival == null ? "" : rival.headImg).end();
        }
        return xml.end();
    }

    /** 电脑游戏列表：目录里的 game 项，Level 为 senior 的在高级游戏里 */
    static Object gameList(Req req) {
        List<Object> standard = new ArrayList<>();
        List<Object> senior = new ArrayList<>();
        for (Store.Item game : Backend.store().items("game")) {
            Map<String, Object> app = Reply.obj("Id", TaskApi.parseInt(game.id, 0), "Name", game.get("Name"),
                    "Des", game.get("Des"), "PackageName", game.get("PackageName"), "Url", game.get("Url"),
                    "Parameter", game.get("Parameter"), "Icon", Backend.imageUrl("game_" + game.id), "Font", "");
            ("senior".equals(game.get("Level")) ? senior : standard).add(app);
        }
        return Reply.json(Reply.obj("IsOverNight", 0, "OverNightLowPrice", 0, "OverNightHighPrice", 0,
                "StandardTips", "经典小游戏", "SeniorTips", "大型游戏", "StandardGame", standard, "SeniorGame", senior,
                "IconZip", "", "AdList", new ArrayList<>(), "DeskList", new ArrayList<>()));
    }
}
