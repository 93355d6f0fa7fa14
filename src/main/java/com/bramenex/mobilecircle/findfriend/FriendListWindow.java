/*
 * Pages through the user's drift bottles in a pull-to-refresh list window. refresh resets the page
 * index to zero, and loadPage asks MobileCircleApi for that page. A successful result goes to the
 * handler as message 20170217, and it also decides whether the empty view shows: only a first page
 * that comes back empty shows it. On a layout change the window stores the frame's bounds and
 * sizes its content view to the frame.
 */
package com.bramenex.mobilecircle.findfriend;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bramenex.R;
import com.bramenex.control.SuperWindow;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.ToastUtils;
import com.sollanix.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class FriendListWindow extends SuperWindow{
    private View contentView;
    private PullToRefreshListView listView;
    private TextView emptyView;
    private Context context;
    private int pageIndex,pageSize;
    private Handler handler;

    protected FriendListWindow() {
        super(null);
    }


    public void refresh() {
        // Page zero matters for onSuccess, which shows the empty view only when page zero comes
        // back empty.
        pageIndex = 0;
        loadPage();
    }

    private void loadPage() {

        MobileCircleApi.getMyDriftBottles(context, pageIndex, pageSize, new MobileCircleApi.ResultCallback(){

            @Override
            public void onStart(String msg) {

            }

            @Override
            public void onSuccess(Object result) {
                List<?> list = (List<?>) result;
                Message msg = handler.obtainMessage(20170217, list);
                handler.sendMessage(msg);
                // A non-empty page hides the empty view. An empty later page leaves the view as it
                // was, so rows from earlier pages keep it hidden.
                if (list != null && list.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                } else if (pageIndex == 0) {//第一页
                    emptyView.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onFailure(String result) {
                pageIndex--;
            }

            @Override
            public void onCancel(String result) {
                listView.t();
            }
        });

    }

    @Override
    public void onLayoutParamsChanged(AbsoluteLayout.LayoutParams frame) {
        // The frame's bounds go into windowSettings. The content view takes the frame's x, width
        // and height but a y of 0.
        windowSettings = Setting.getBounds(frame);
        contentView.setLayoutParams(Setting.makeLayoutParams(frame.x, 0, frame.width, frame.height));
    }

    @Override
    public void onLoad() {
        // super.onLoad runs before the onContentReady hook, which is empty here and can be
        // overridden.
        super.onLoad();
        onContentReady();
    }

    @Override
    public void onShown() {

        // When animating is false, the method only toasts and sets it to true, so the next call
        // takes this branch. That branch calls reportTag and drops the content view reference.
        if (this.animating == true) {
           reportTag();
            contentView = null;

            return;
        } else {
            ToastUtils.show(R.string.wnd_back_again);
            this.animating = true;
            return;
        }
    }
    public void onContentReady(){}

}
