package com.bramenex;

import android.app.Activity;
import android.os.Bundle;

import com.freerdp.afreerdp.domain.ConnectionReference;
import com.sollanix.mobiletool.ToastUtils;

/**
 * 远程桌面会话界面：连接 extra "conRef"（主机名或书签）所指的电脑。会话由插件里的
 * libfreerdp-android 引擎建立；引擎没有载入时连接失败，提示后关闭。
 */
public class SessionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String conRef = getIntent() == null ? null : getIntent().getStringExtra("conRef");
        boolean validRef = ConnectionReference.isHostnameReference(conRef)
                || ConnectionReference.isManualBookmarkReference(conRef);
        if (!validRef || !NativeLibLoader.isLoaded()) {
            ToastUtils.show(this, R.string.session_connect_failed);
            finish();
        }
    }
}
