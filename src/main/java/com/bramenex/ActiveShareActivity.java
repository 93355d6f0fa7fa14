/*
 * Runs one share flow inside an invisible activity. onResume reads the title, content, url, icon,
 * tips and resulturl extras once and passes them to shareContent. shareContent downloads the icon
 * and copies it into a share folder under the SD card root. It configures and shows the one-key
 * share panel only from the download listener, so the panel never opens before the image step.
 * When a platform reports completion, the activity requests resultUrl, shows the tips toast if the
 * XML reply has success equal to 1, and finishes.
 */
package com.bramenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.androidquery.util.XmlDom;
import com.bramenex.launcher.StatusBarUtil;
import com.bramenex.mobilecircle.tool.MobileToolUtils;
import com.sollanix.control.AjaxLoader;
import com.sollanix.control.EventPool;
import com.sollanix.control.FileDownloader;
import com.sollanix.mobiletool.FileCopier;
import com.sollanix.mobiletool.Setting;
import com.sollanix.mobiletool.BooleanUtils;
import com.sollanix.mobiletool.ToastUtils;

import java.io.File;
import java.util.HashMap;

import net.sourceforge.simcpux.MD5Util;

public class ActiveShareActivity extends Activity {
    /**
     * Set on the first onResume and never cleared. Returning from the share panel resumes the
     * activity without reopening the panel, and an intent delivered later through onNewIntent is
     * stored but not shared.
     */
    boolean shareStarted = false;

    public void shareContent(String url, String content, String title, String iconUrl, final String tips,
                             final String resultUrl) {
        // When the feature check reports unavailable, the method returns before creating the
        // folder or showing anything.
        if (MobileToolUtils.isFeatureUnavailable(this)) {
            return;
        }
        final String dir = Setting.sdcardRoot + "shareDir/";
        File shareDir = new File(dir);
        if (!shareDir.exists()) {
            shareDir.mkdirs();
        }
        // 创建分享窗口
        final OnekeyShare share = new OnekeyShare();
        // 关闭sso授权
        share.disableSSOWhenAuthorize();
        // 分享的标题
        share.setTitle(title);
        // 分享的网址
        share.setTitleUrl(url);
        // 分享的文本
        share.setText(content);
        // The name comes from the MD5 of the icon URL, so the same URL always maps to the same
        // file. An earlier copy is deleted before the new download is copied over it.
        final String imgFile = MD5Util.MD5Encode(iconUrl, "utf-8") + ".jpg";
        if ((new File(dir + imgFile)).exists()) {
            (new File(dir + imgFile)).delete();
        }
        // Every step below runs in the downloader's callback, which treats e.getPara() as the
        // downloaded file's path.
        new FileDownloader(ActiveShareActivity.this, iconUrl, "")
                .setListener(new EventPool().new NoOpListener() {
                    @Override
                    public void onOperate(EventPool.OperateEvent e) {
                        String filePath = e.getPara().toString();
                        try {
                            (new FileCopier()).copyFile(new File(filePath), new File(dir + imgFile));
                        } catch (Exception ee) {
                        }

                        // 设置分享的图标
                        share.setImagePath(dir + imgFile);
                        // 分享网址
                        share.setUrl(url);
                        share.setComment(getString(R.string.share_text));
                        share.setSite(getString(R.string.share_app));
                        share.setSiteUrl(url);
                        // Sets the title per platform at send time. WechatMoments receives the
                        // share text as its title, and every other platform receives the title.
                        share.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

                            @Override
                            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                                if ("WechatMoments".equals(platform.getName())) {
                                    paramsToShare.setTitle(content);
                                } else {
                                    paramsToShare.setTitle(title);
                                }
                            }
                        });
                        // 设置分享事件回调
                        share.setCallback(new PlatformActionListener() {

                            @Override
                            public void onCancel(Platform arg0, int arg1) {
                                // Cancelling only shows a fixed toast message.
                                ToastUtils.show("\u53d6\u6d88");
                            }

                            @Override
                            public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
                                // Reports the completed share by loading resultUrl; the listener
                                // reads the reply as XML.
                                AjaxLoader jproxy = new AjaxLoader(ActiveShareActivity.this, "");
                                jproxy.setListener(new EventPool().new NoOpListener() {
                                    @Override
                                    public void onOperate(EventPool.OperateEvent e) {
                                        String ret = e.getPara().toString();
                                        if (!TextUtils.isEmpty(ret)) {
                                            XmlDom dom;
                                            try {
                                                dom = new XmlDom(ret);

                                                // Only a success element with text 1 shows the
                                                // caller-supplied tips. Any other reply, or a parse
                                                // error, shows nothing.
                                                if (BooleanUtils.safeString(dom.text("success")).equals("1")) {
                                                    ToastUtils.show(tips);
                                                }
                                            } catch (Exception e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                        // Runs after every reply, empty or not, so the activity
                                        // closes once the report request returns.
                                        ActiveShareActivity.this.finish();
                                    }
                                });
                                jproxy.load(resultUrl);
                            }

                            @Override
                            public void onError(Platform arg0, int arg1, Throwable arg2) {
                            }
                        });
                        // 启动分享

                        share.show(ActiveShareActivity.this);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent status bar and an empty View as content leave only the share panel visible
        // to the user.
        StatusBarUtil.applyStatusBarColor(this, R.color.transparent, false);
        setContentView(new View(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns it. Because shareStarted is already
        // true, this instance still does not share it.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        if (shareStarted) {
            return;
        }
        shareStarted = true;
        // Extras that the starting intent did not carry arrive here as null and are passed on
        // unchanged.
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String url = intent.getStringExtra("url");
        String icon = intent.getStringExtra("icon");
        String tips = intent.getStringExtra("tips");
        String resulturl = intent.getStringExtra("resulturl");
        shareContent(url, content, title, icon, tips, resulturl);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
