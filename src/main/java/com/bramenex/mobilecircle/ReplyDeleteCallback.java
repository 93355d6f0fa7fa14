/*
 * Handles the server's answer to a reply deletion started by ReplyOperateListener. It reads the
 * article, reply and text view held by that listener. A result of 0 removes the reply from the
 * article's in-memory list, lowers the count by one, clears the cached reply text and then hides
 * or redraws the view. Any other result only shows a failure toast.
 */
package com.bramenex.mobilecircle;

import android.view.View;

import com.bramenex.R;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.bramenex.mobilecircle.entity.Article2ReplyEntity;
import com.sollanix.mobiletool.ToastUtils;

import java.util.List;

class ReplyDeleteCallback implements MobileCircleApi.ResultCallback {
    final ReplyOperateListener listener;

    ReplyDeleteCallback(ReplyOperateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart(String url) {

    }

    @Override
    public void onSuccess(Object result) {
        // The cast unboxes an Integer, so a null result would throw NullPointerException and a
        // non-Integer result ClassCastException.
        if ((int) result == 0) {
            ToastUtils.show(listener.outer.context.getString(R.string.reply_delete_success));
            List<Article2ReplyEntity> replyList = listener.article.getmReplyList();
            replyList.remove(listener.reply);
            listener.article.setReplyCount(listener.article.getReplyCount() - 1);
            listener.article.setStrReply("");
            // With no replies left, the reply area is hidden instead of being rebound empty;
            // otherwise the adapter redraws the remaining replies using the listener's flag.
            if (replyList.size() == 0) {
                listener.textView.setVisibility(View.GONE);
            } else {
                listener.outer.adapter.bindReplies(listener.textView, listener.article, listener.flag);
            }
        } else {
            ToastUtils.show(listener.outer.context.getString(R.string.reply_delete_fail));
        }
    }

    @Override
    public void onFailure(String error) {

    }

    @Override
    public void onCancel(String content) {

    }
}
