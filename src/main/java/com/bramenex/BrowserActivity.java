package com.bramenex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bramenex.launcher.Launcher;

public class BrowserActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forwards to Launcher with the wifi_browser flag and the link. CLEAR_TOP reuses an existing
        // Launcher in the task and closes activities above it.
        Intent it = new Intent();
        it.setClass(this, Launcher.class);
        it.putExtra("wifi_browser", true);
        it.setData(getIntent().getData());
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(it);
        finish();
    }
}
