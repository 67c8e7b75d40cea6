package com.bralelia.viva.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.bralelia.viva.R;
import com.bralelia.viva.utils.DataHolder;
import com.bralelia.viva.utils.GeneralUtil;

/**
 * The launcher: leads to sign-in when no token is stored, else to Home. Screens that find the
 * saved event filter stale send the user here, and the filter is dropped.
 */
public class SplashActivity extends ParentActivity {

    public static final int SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (mVivaApplication.getUserData(DataHolder.ISFILTERED).equals("true")
                && !GeneralUtil.compareTime(mVivaApplication.getUserData(DataHolder.APP_INACTIVE_TIME))) {
            mVivaApplication.setUserData(DataHolder.ISFILTERED, "false");
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean signedIn = mVivaApplication.getUserData(DataHolder.TOKEN).length() > 0;
                startActivity(new Intent(SplashActivity.this, signedIn ? HomeActivity.class : LoginActivity.class));
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();
            }
        }, SPLASH_TIME);
    }
}
