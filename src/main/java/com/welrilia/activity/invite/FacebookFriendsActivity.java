/*
 * Screen that lists the user's Facebook friends and offers a Facebook app invite. onCreate
 * restyles the invite button. It requests friends directly when the current access token is
 * unexpired and holds user_friends, and otherwise logs in first. A successful login also signs the
 * user in to the app's backend if not already logged in. readResults turns the Graph JSON array
 * into sorted FacebookItem rows, opens the invite dialog at once when the list is empty, and
 * slides in the action bar. inviteFinish and loginFailed close the screen when no friends were
 * loaded.
 */
package com.welrilia.activity.invite;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ServerProtocol;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.welrilia.AppSettings;
import com.welrilia.activity.main.maker.ImageCache;
import com.welrilia.api.gateways.auth.FacebookLoginGateway;
import com.welrilia.api.json_dal.login.FacebookLoginJson;
import com.welrilia.facebook.LoginCallback;
import com.welrilia.welrilia.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookFriendsActivity extends ViewFriendsActivity<FacebookFriendsActivity.FacebookItem> {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.friends_on_welrilia);
        noContactTextView.setText(R.string.no_fb_friend);
        Button inviteBtn = (Button) findViewById(R.id.btnInvite);
        inviteBtn.setText(R.string.btn_fb_invite);
        inviteBtn.setBackgroundResource(R.drawable.bordered_btn_bg_fb);
        inviteBtn.setTextColor(getResources().getColor(android.R.color.white));

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A null or expired token, or one without the user_friends permission, leads to the login
        // flow instead of the request.
        if (accessToken != null && !accessToken.isExpired()
                && accessToken.getPermissions().contains("user_friends")) {
            requestFriends();
        } else {
            logInWithReadPermissions(new LoginCallback() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // The friends request starts right away and does not wait for the backend
                    // login below.
                    requestFriends();
                    if (!AppSettings.isLogged()) {
                        FacebookLoginGateway gateway = new FacebookLoginGateway(loginResult.getAccessToken().getToken());
                        gateway.executeAsync(new DomainGatewayHandler<FacebookLoginJson>() {
                            @Override
                            public void handleDomainGatewayResult(DomainGatewayResult<FacebookLoginJson> result) {
                                // Only a non-null and valid backend response replaces the stored
                                // settings; any other response leaves the settings unchanged.
                                if (result != null && result.getResult() != null && result.getResult().isValid()) {
                                    // Existing settings are cleared before the new user id, first
                                    // name, email and password are stored.
                                    AppSettings.clear();
                                    FacebookLoginJson json = result.getResult();
                                    AppSettings.setUserCredentials(json.getUserId(), json.getNameFirst(),
                                            json.getEmail(), json.getPassword());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onCancel() {
                    loginFailed();
                }

                @Override
                public void onError(FacebookException exception) {
                    loginFailed();
                }
            });
        }
    }

    private void readResults(JSONArray array) {
        int userCount = 0;
        // A null array is treated as zero friends.
        if (array != null) {
            userCount = array.length();
        }

        List<FacebookItem> facebookItems = new ArrayList<FacebookItem>();
        for (int i = 0; i < userCount; i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            facebookItems.add(new FacebookItem(jsonObject));
        }
        Collections.sort(facebookItems, new Comparator<FacebookItem>() {
            @Override
            public int compare(final FacebookItem lhs, final FacebookItem rhs) {
                // Null names sort last; for names Bo, null and Al the order becomes Al, Bo, null.
                return lhs.getName() == null ? 1 : rhs.getName() == null ? -1 : lhs.getName().compareTo(rhs.getName());
            }
        });

        // With no friends the invite dialog opens straight away; when it closes, inviteFinish
        // finishes the screen if items is still empty.
        if (facebookItems.size()==0){
           share();
        }
        fillView(facebookItems, false);
        // The action container slides in 200 ms after the list is filled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation slideAnimation = AnimationUtils.loadAnimation(FacebookFriendsActivity.this, R.anim.slide_in_from_bottom);
                actionContainer.startAnimation(slideAnimation);
                actionContainer.setVisibility(View.VISIBLE);
            }
        }, 200);
    }

    public void requestFriends() {
        // The request uses the current token, and its callback hands the array to readResults.
        GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray jsonArray, GraphResponse graphResponse) {
                readResults(jsonArray);
            }
        });
        graphRequest.executeAsync();
    }

    @Override
    public void share() {
        // When canShow is false no dialog opens and share returns without any other effect.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(getResources().getString(R.string.app_link))
                    .setPreviewImageUrl(getResources().getString(R.string.invite_preview_image_url))
                    .build();
            AppInviteDialog appInviteDialog = new AppInviteDialog(this);
            // Success, cancel and error all go to inviteFinish, so the outcome of the invite does
            // not change what happens next.
            appInviteDialog.registerCallback(callbackManager,
                    new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            inviteFinish();
                        }

                        @Override
                        public void onCancel() {
                            inviteFinish();
                        }

                        @Override
                        public void onError(FacebookException e) {
                            inviteFinish();
                        }
                    });
            appInviteDialog.show(content);
        }
    }

    /**
     * The screen closes only when no friends were loaded; otherwise the user stays on the list.
     */
    private void inviteFinish() {
        if (items.size() == 0) {
            finish();
        }
    }

    public void loginFailed() {
        // An empty list leaves nothing to show, so the screen closes; otherwise the progress bar
        // is hidden and the action bar slides in.
        if (items.size() == 0) {
            finish();
        } else {
            progressBar.setVisibility(View.GONE);
            Animation slideAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom);
            actionContainer.startAnimation(slideAnimation);
            actionContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The id and name come from the friend JSON; for id 42 the picture URI is the Graph base URL
     * followed by /42/picture?type=square.
     */
    public class FacebookItem extends FriendItemDataSource {

        public FacebookItem(JSONObject jsonObject) {
            super(jsonObject.optString("id"), jsonObject.optString("name"), String.format("%s/%s/picture?type=square",
                    ServerProtocol.getGraphUrlBase(), jsonObject.optString("id")));
        }

        @Override
        public Bitmap getPicture() {
            // Checks the memory cache keyed by the picture URI first, then downloads synchronously
            // with Picasso, which is acceptable because ContactItemView calls this from a
            // background task; only non-null downloads are cached, and an IOException yields null.
            Bitmap bitmapFromMemCache = null;
            try {
                bitmapFromMemCache = ImageCache.getInstance().getBitmapFromMemCache(getPictureUri());
            if (bitmapFromMemCache == null) {
                bitmapFromMemCache = Picasso.with(FacebookFriendsActivity.this).load(getPictureUri()).get();
                if (bitmapFromMemCache != null) {
                    ImageCache.getInstance().addBitmapToMemoryCache(getPictureUri(), bitmapFromMemCache);
                }
            }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmapFromMemCache;
        }

        /**
         * Facebook rows are not selectable, so their checkbox stays hidden.
         */
        @Override
        public boolean showSelection() {
            return false;
        }
    }

}
