/*
 * Reacts to the operation chosen on one article reply. "Delete" sends a deletion request for the
 * logged-in user through MobileCircleApi, with a ReplyDeleteCallback that later reads this
 * listener's fields to update the article and view. "Reply" opens the outer view's reply dialog,
 * addressed to the reply's author.
 */
package com.bramenex.mobilecircle;

import android.text.TextUtils;

import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.Article2ReplyEntity;
import com.bramenex.mobilecircle.entity.ArticleEntity;
import com.bramenex.mobilecircle.view.MyTextViewEx;
import com.sollanix.control.EventPool;
import com.sollanix.mobiletool.Setting;

/**
 * 删除或回复文章评论的操作
 */
class ReplyOperateListener extends EventPool.NoOpListener {
    final ArticleListView2 outer;
    final ArticleEntity article;
    final Article2ReplyEntity reply;
    final MyTextViewEx textView;
    final boolean flag;

    ReplyOperateListener(ArticleListView2 outer, EventPool pool, ArticleEntity article, Article2ReplyEntity reply, MyTextViewEx textView, boolean flag) {
        // NoOpListener is an inner class of EventPool, so this qualified superclass call binds
        // each listener to the pool passed in.
        pool.super();
        this.outer = outer;
        this.article = article;
        this.reply = reply;
        this.textView = textView;
        this.flag = flag;
    }

    @Override
    public void onOperate(EventPool.OperateEvent e) {
        // The operation name comes from the event parameter's toString(), so a null parameter
        // would throw. Any other name, or a "Reply" on a reply whose author name is empty, does
        // nothing.
        String opt = e.getPara().toString();
        if (opt.equals("Delete")) {
            MobileCircleApi.deleteReply(outer.context, article.getmID(), Setting.loadUserInfo(outer.context).UserName, reply.getmID(), new ReplyDeleteCallback(this));
        } else if (opt.equals("Reply") && !TextUtils.isEmpty(reply.getmUserName())) {
            // 弹出回复的对话框
            outer.openReplyDialog(article, textView, reply.getmUserName(), reply.getmUserNick());
        }
    }
}
