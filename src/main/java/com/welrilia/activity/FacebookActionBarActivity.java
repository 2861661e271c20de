/*
 * Adds Facebook login and link sharing to a back-button screen. Every activity result is routed to
 * one CallbackManager created in onCreate, which hands login and share outcomes to the callbacks
 * registered with it.
 */
package com.welrilia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.example.gateways.R;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.welrilia.facebook.LoginCallback;
import com.welrilia.facebook.ShareCallback;
import com.welrilia.utils.Constants;

public abstract class FacebookActionBarActivity extends BackButtonActivity {

    protected CallbackManager callbackManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the base class has given the result to any one-shot listener; the Facebook
        // SDK needs this forward to deliver login and share callbacks.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logInWithReadPermissions(LoginCallback loginCallback) {
        LoginManager.getInstance().logInWithReadPermissions(this, Constants.FB_PERMISSIONS);
        // Registering after starting login still works, because the outcome only arrives later
        // through onActivityResult and the callback manager.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
    }

    public void shareAppLink(String shareTitle, String place, ShareCallback shareCallback) {
        // The link is the app_url string, titled with the app name and described by shareTitle;
        // place becomes the place id.
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(getString(com.welrilia.welrilia.R.string.app_url)))
                .setContentDescription(shareTitle)
                .setContentTitle(getString(R.string.app_name))
                .setPlaceId(place)
                .build();

        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, shareCallback);
        shareDialog.show(linkContent);
    }
}
