package com.bramenex.mobilecircle;

import static org.junit.Assert.*;

import android.text.Spanned;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.TestApp;
import com.bramenex.backend.Backend;
import com.bramenex.backend.BackendData;
import com.bramenex.launcher.Launcher;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.tool.ClickSpan;
import com.sollanix.control.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

/** The feed, its posts and what opens from them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class ArticleFeedTest {

    /** The square pages on: scrolled to the bottom it loads the next 20 posts. */
    @Test
    public void squareLoadsTheNextPageAtTheBottom() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        for (int i = 0; i < 25; i++) {
            BackendData.post("alice", "第" + i + "条");
        }
        MobileCircleWindow2 circle = Circle.open(launcher);
        assertNotNull(Circle.waitPost(circle, "第24条"));
        ListView list = TestApp.find(circle, ListView.class);
        assertNull(Circle.post(list, "第0条"));
        list.setSelection(list.getCount() - 1);
        TestApp.idle();
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertNotNull(Circle.waitPost(circle, "第0条"));
    }

    /** The first page fails on the network (the last one shown from the cache): the bottom then loads page 2, not page 1 again. */
    @Test
    public void aFailedFirstPageStillLoadsTheNextAtTheBottom() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        for (int i = 0; i < 25; i++) {
            BackendData.post("alice", "第" + i + "条");
        }
        assertNotNull(Circle.waitPost(Circle.open(launcher), "第24条"));
        launcher.closeWindow("Wnd_MobileCircle");
        Backend.stop();
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.pass(500);
        Backend.start();
        BackendData.user("alice", "女");
        for (int i = 0; i < 25; i++) {
            BackendData.post("alice", "第" + i + "条");
        }
        ListView list = TestApp.find(circle, ListView.class);
        assertNotNull(Circle.post(list, "第24条"));
        list.setSelection(list.getCount() - 1);
        TestApp.idle();
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        ((AbsListView.OnScrollListener) field.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertNotNull(Circle.waitPost(circle, "第0条"));
    }

    /** Liking counts on the server, a second tap takes it back; without a login it asks for one. */
    @Test
    public void likeAndUnlike() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        int id = BackendData.post("alice", "点个赞");
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.row(circle, Circle.waitPost(circle, "点个赞")).findViewById(R.id.iv_good).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonDialog);
        TestApp.signIn(launcher, "liker");
        View row = Circle.row(circle, Circle.waitPost(circle, "点个赞"));
        row.findViewById(R.id.iv_good).performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.praises(id) == 1));
        row.findViewById(R.id.iv_good).performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.praises(id) == 0));
    }

    /** A comment is sent and shown; an empty one is refused; a reply is deleted from its menu. */
    @Test
    public void commentThenDeleteTheReply() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        int id = BackendData.post("alice", "说点什么");
        TestApp.signIn(launcher, "talker");
        MobileCircleWindow2 circle = Circle.open(launcher);
        ArticleEntity post = Circle.waitPost(circle, "说点什么");
        View row = Circle.row(circle, post);
        row.findViewById(R.id.iv_reply).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.btn_send).performClick();
        assertEquals(launcher.getString(R.string.publish_content_null), ShadowToast.getTextOfLatestToast());
        Circle.type(dialog, R.id.et_sendmessage, "写得好");
        dialog.findViewById(R.id.btn_send).performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.replies(id).equals("写得好|")));
        TextView replies = row.findViewById(R.id.ll_reply);
        assertTrue(TestApp.waitFor(() -> replies.getText().toString().contains("写得好")));
        ArticleListView2.ReplySpan span = ((Spanned) replies.getText()).getSpans(0, replies.length(), ArticleListView2.ReplySpan.class)[0];
        span.onReplyLongPress(replies);
        TestApp.pick(launcher, "Delete");
        assertTrue(TestApp.waitFor(() -> BackendData.replies(id).isEmpty()));
    }

    /** The post's author deletes another's reply: the server's "deleted" answer takes it off the row too. */
    @Test
    public void authorDeletesAReplyFromTheRow() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        TestApp.signIn(launcher, "author");
        int id = BackendData.post("author", "我的帖子");
        BackendData.reply(id, "alice", "路过");
        MobileCircleWindow2 circle = Circle.open(launcher);
        TextView replies = Circle.row(circle, Circle.waitPost(circle, "我的帖子")).findViewById(R.id.ll_reply);
        ((Spanned) replies.getText()).getSpans(0, replies.length(), ArticleListView2.ReplySpan.class)[0].onReplyLongPress(replies);
        TestApp.pick(launcher, "Delete");
        assertTrue(TestApp.waitFor(() -> replies.getVisibility() == View.GONE));
        assertEquals(launcher.getString(R.string.reply_delete_success), ShadowToast.getTextOfLatestToast());
        assertTrue(BackendData.replies(id).isEmpty());
    }

    /** Sharing a post ends in the share service's error (no platform is reachable here). */
    @Test
    public void shareEndsInTheServiceError() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        BackendData.post("alice", "分享我");
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.row(circle, Circle.waitPost(circle, "分享我")).findViewById(R.id.iv_share).performClick();
        TestApp.idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /** The menu on someone's post follows the author, then unfollows after the confirm. */
    @Test
    public void followAndUnfollowFromThePostMenu() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        BackendData.post("alice", "关注我");
        TestApp.signIn(launcher, "fan1");
        MobileCircleWindow2 circle = Circle.open(launcher);
        ArticleEntity post = Circle.waitPost(circle, "关注我");
        Circle.row(circle, post).findViewById(R.id.tv_attention).performClick();
        TestApp.pick(launcher, "Attention");
        assertTrue(TestApp.waitFor(() -> "1".equals(post.getmRelationship())));
        assertTrue(BackendData.follows("fan1", "alice"));
        Circle.row(circle, post).findViewById(R.id.tv_attention).performClick();
        TestApp.pick(launcher, "Attention");
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> !BackendData.follows("fan1", "alice")));
    }

    /** My own post: placing it on top costs MoBi I don't have (recharge offered), delete works. */
    @Test
    public void ownPostTopNeedsMobiAndDeleteRemovesIt() throws Exception {
        Launcher launcher = TestApp.start();
        TestApp.signIn(launcher, "owner");
        int id = BackendData.post("owner", "我的动态");
        MobileCircleWindow2 circle = Circle.open(launcher);
        TestApp.waitFor(() -> com.bramenex.Setting.rangeList != null);
        ArticleEntity post = Circle.waitPost(circle, "我的动态");
        Circle.row(circle, post).findViewById(R.id.tv_attention).performClick();
        TestApp.pick(launcher, "SetRange3");
        TestApp.waitFor(() -> false);
        assertTrue(BackendData.exists(id));
        assertEquals(0, BackendData.balance("owner", "mobi"));
        Circle.row(circle, post).findViewById(R.id.tv_attention).performClick();
        TestApp.pick(launcher, "DeleteArticle");
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> !BackendData.exists(id)));
        assertTrue(TestApp.waitFor(() -> Circle.post(TestApp.find(circle, ListView.class), "我的动态") == null));
    }

    /** Tapping a post's text opens it; pulled down it shows all replies. The author's name opens his page. */
    @Test
    public void postTextOpensTheDetailWithAllReplies() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        int id = BackendData.post("alice", "很多回复");
        for (int i = 0; i < 5; i++) {
            BackendData.reply(id, "alice", "回复" + i);
        }
        MobileCircleWindow2 circle = Circle.open(launcher);
        View row = Circle.row(circle, Circle.waitPost(circle, "很多回复"));
        row.findViewById(R.id.tv_content).performClick();
        MobileCircleWindow detail = TestApp.find(launcher, MobileCircleWindow.class);
        assertNotNull(detail);
        ArticleEntity shown = Circle.waitPost(detail, "很多回复");
        TestApp.pullDown(detail);
        assertTrue(TestApp.waitFor(() -> shown.getmReplyList().size() == 5));
        row.findViewById(R.id.tv_name).performClick();
        assertNotNull(TestApp.find(launcher, HostWindow.class));
    }

    /** 更多>>> opens the detail on the first page of replies, leaving the feed row as it was; pulled up it adds the next page after it. */
    @Test
    public void moreOpensTheFirstPageOfRepliesThenTheNext() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        int id = BackendData.post("alice", "六十条回复");
        for (int i = 1; i <= 60; i++) {
            BackendData.reply(id, "alice", String.format("回复%02d", i));
        }
        MobileCircleWindow2 circle = Circle.open(launcher);
        ArticleEntity post = Circle.waitPost(circle, "六十条回复");
        TextView replies = Circle.row(circle, post).findViewById(R.id.ll_reply);
        Spanned text = (Spanned) replies.getText();
        ClickSpan more = text.getSpans(text.length() - 1, text.length(), ClickSpan.class)[0];
        more.onClick(replies);
        ArticleEntity opened = Circle.waitPost(TestApp.find(launcher, MobileCircleWindow.class), "六十条回复");
        assertTrue(TestApp.waitFor(() -> opened.getmReplyList().size() == 50));
        launcher.closeWindow("MobilCircleReplyDetail");
        assertEquals(text.toString(), ((TextView) Circle.row(circle, post).findViewById(R.id.ll_reply)).getText().toString());
        more.onClick(replies);
        MobileCircleWindow detail = TestApp.find(launcher, MobileCircleWindow.class);
        ArticleEntity shown = Circle.waitPost(detail, "六十条回复");
        assertEquals(50, shown.getmReplyList().size());
        assertEquals("回复04", shown.getmReplyList().get(3).getmContent());
        TestApp.pullUp(detail);
        assertTrue(TestApp.waitFor(() -> shown.getmReplyList().size() == 60));
        assertEquals("回复51", shown.getmReplyList().get(50).getmContent());
    }

    /** A friend's home page shows his posts and follows him from its header. */
    @Test
    public void friendHomePageShowsHisPostsAndFollows() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        BackendData.user("bob", "男");
        BackendData.post("alice", "爱丽丝的");
        BackendData.post("bob", "鲍勃的");
        TestApp.signIn(launcher, "fan2");
        launcher.openWindow(new HostWindow(launcher, "alice", launcher.createWindowLayoutParams()), "FriendViewControl", "", "");
        HostWindow home = TestApp.find(launcher, HostWindow.class);
        assertNotNull(Circle.waitPost(home, "爱丽丝的"));
        assertNull(Circle.post(TestApp.find(home, ListView.class), "鲍勃的"));
        TextView follow = home.findViewById(R.id.tv_add_fllow);
        TestApp.waitFor(() -> follow.getText().toString().equals(launcher.getString(R.string.attention_add)));
        follow.performClick();
        assertTrue(TestApp.waitFor(() -> BackendData.follows("fan2", "alice")));
        assertTrue(TestApp.waitFor(() -> follow.getText().toString().equals(launcher.getString(R.string.cancle_attention))));
    }

    /** "my articles" in the personal menu lists only my posts. */
    @Test
    public void myArticlesListsMyPosts() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        BackendData.post("alice", "别人的");
        TestApp.signIn(launcher, "writer");
        BackendData.post("writer", "我写的");
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 1);
        circle.menuTextThree.performClick();
        TestApp.pick(launcher, "ArticleOfme");
        ContainerWindow mine = TestApp.find(launcher, ContainerWindow.class);
        assertNotNull(Circle.waitPost(mine, "我写的"));
        assertNull(Circle.post(TestApp.find(mine, ListView.class), "别人的"));
    }

    /** Unfollowing the only author I follow reloads "mine" to an empty page: his post leaves it. */
    @Test
    public void unfollowedAuthorsPostLeavesMine() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        BackendData.post("alice", "关注的人的");
        TestApp.signIn(launcher, "fan3");
        BackendData.follow("fan3", "alice");
        MobileCircleWindow2 circle = Circle.open(launcher);
        Circle.tab(circle, 1);
        View mine = ((SubWindow) TestApp.<List<?>>field(circle, "pageControls").get(1)).getView();
        Circle.row(mine, Circle.waitPost(mine, "关注的人的")).findViewById(R.id.tv_attention).performClick();
        TestApp.pick(launcher, "Attention");
        TestApp.confirm();
        assertTrue(TestApp.waitFor(() -> !BackendData.follows("fan3", "alice")));
        assertTrue(TestApp.waitFor(() -> Circle.post(Circle.list(mine), "关注的人的") == null));
    }

    /** The circle window's "buddy trends" shows the posts of the people I follow. */
    @Test
    public void circleWindowBuddyTrends() throws Exception {
        Launcher launcher = TestApp.start();
        BackendData.user("alice", "女");
        BackendData.user("bob", "男");
        BackendData.post("alice", "好友的动态");
        BackendData.post("bob", "陌生人的动态");
        TestApp.signIn(launcher, "buddy");
        BackendData.follow("buddy", "alice");
        com.bramenex.mobilecircle.topmenubar.WindowLauncher.showMobileCircleControl(launcher);
        CircleWindow window = TestApp.find(launcher, CircleWindow.class);
        TestApp.click(window, launcher.getString(R.string.cate));
        TestApp.pick(launcher, "mobilecircle_my");
        assertNotNull(Circle.waitPost(window, "好友的动态"));
        assertNull(Circle.post(TestApp.find(window, ListView.class), "陌生人的动态"));
    }
}
