package com.bramenex.mobilecircle.tool;

import android.content.Context;

import com.bramenex.R;
import com.bramenex.mobilecircle.api.MobileCircleApi;
import com.sollanix.data.VideoInfo;

/**
 * 用魔币购买视频壁纸的确认框 (登录、余额检查、确认、购买都在 MobileToolUtils.showBuyConfirm 里)
 */
public class BuyVideoDialog {
    /** 正在购买的视频地址；视频壁纸窗口打开时清空 */
    public static String videoUrl = "";
    /** BuyResource.aspx 的资源类别：视频壁纸 */
    private static final int FLAG_VIDEO = 2;

    private final Context context;
    private final VideoInfo.VideoBean video;
    private final MobileCircleApi.ResultCallback callback;

    public BuyVideoDialog(Context context, VideoInfo.VideoBean video, MobileCircleApi.ResultCallback callback) {
        this.context = context;
        this.video = video;
        this.callback = callback;
    }

    public void showDialog() {
        videoUrl = video.getVideo();
        MobileToolUtils.showBuyConfirm(context, video.Favorablemobi, String.valueOf(video.getID()), FLAG_VIDEO,
                R.string.ex_video_need_buy, callback);
    }
}
