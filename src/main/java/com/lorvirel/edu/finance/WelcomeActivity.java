/*
 * A timed splash: a single delayed post on the main looper both starts the next screen and
 * finishes this one.
 */
package com.lorvirel.edu.finance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows the welcome image for a moment, then opens the screen named by the extra mainActivityUrl
 * and finishes.
 */
public class WelcomeActivity extends Activity {
    /**
     * In milliseconds; StartApp's two-second idle is just enough to cover it.
     */
    private static final long WELCOME_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lexue_welcome);
        // Read once here and captured, so the target is fixed when the screen opens.
        final String mainActivityUrl = getIntent().getStringExtra("mainActivityUrl");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClassName(WelcomeActivity.this, mainActivityUrl);
                startActivity(intent);
                finish();
            }
        }, WELCOME_TIME);
    }
}
