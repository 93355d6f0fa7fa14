package com.bramenex.mimc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.bramenex.MimcManager;
import com.bramenex.R;
import com.xiaomi.mimc.MIMCUser;

/**
 * 语音通话页面: 通过 MIMC 呼叫对方, 显示呼叫状态, 可挂断。
 */
public class VoiceCallActivity extends Activity {
    private static final String EXTRA_PEER = "peer";

    private MIMCUser user;
    private long callId;

    /**
     * @param peerAccount 对方的用户名
     */
    public static void start(Context context, String peerAccount) {
        Intent intent = new Intent(context, VoiceCallActivity.class);
        intent.putExtra(EXTRA_PEER, peerAccount);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_call);
        String peer = getIntent().getStringExtra(EXTRA_PEER);
        ((TextView) findViewById(R.id.tv_call_peer)).setText(peer);
        TextView status = findViewById(R.id.tv_call_status);
        findViewById(R.id.btn_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        user = MimcManager.getInstance().getUser();
        callId = user != null && peer != null ? user.dialCall(peer) : 0;
        if (callId == 0) {
            // 呼叫没有发出: 提示后关闭
            status.setText(R.string.voice_call_failed);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1500L);
        } else {
            status.setText(R.string.voice_call_dialing);
        }
    }

    @Override
    protected void onDestroy() {
        if (callId != 0 && user != null) {
            user.closeCall(callId);
            callId = 0;
        }
        super.onDestroy();
    }
}
