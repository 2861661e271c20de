/*
 * Holds one Facebook CallbackManager, created in onCreate. onActivityResult feeds every activity
 * result into it. logInWithReadPermissions starts the login, and the result returns later through
 * onActivityResult to the callback registered on that manager.
 */
package com.welrilia.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.welrilia.facebook.LoginCallback;
import com.welrilia.utils.Constants;

/**
 * Adds Facebook login to a fragment screen that draws its own bar, routing results through one
 * CallbackManager.
 */
public abstract class FacebookFragmentActivity extends BaseFragmentActivity {

    protected CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before any result arrives, since onActivityResult uses it unconditionally.
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded; the manager passes on only the results that belong to
        // Facebook requests.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logInWithReadPermissions(LoginCallback loginCallback) {
        LoginManager.getInstance().logInWithReadPermissions(this, Constants.FB_PERMISSIONS);
        // The callback is registered right after the login starts; the result can only arrive
        // later, through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
    }
}
