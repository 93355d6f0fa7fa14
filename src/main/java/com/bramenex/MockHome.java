/*
 * Activity that finishes as soon as it is created, so it shows nothing.
 */
package com.bramenex;

import android.app.Activity;
import android.os.Bundle;

public class MockHome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
