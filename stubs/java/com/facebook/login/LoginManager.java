// Stand-in for the Facebook SDK 4: com.facebook.login.LoginManager. Login answers for the
// FacebookAccount set on the stand-in: with one, it succeeds with a token holding the asked
// permissions that the account grants and makes it the current token; with none, it is
// cancelled. The result comes through the CallbackManager after the call returns.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginManager {

	private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);
	private static LoginManager instance;

	private CallbackManager callbackManager;
	private LoginResult pendingResult;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		this.callbackManager = callbackManager;
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						LoginResult result = pendingResult;
						pendingResult = null;
						if (resultCode == Activity.RESULT_OK && result != null) {
							AccessToken.setCurrentAccessToken(result.getAccessToken());
							callback.onSuccess(result);
						} else {
							callback.onCancel();
						}
						return true;
					}
				});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		FacebookAccount account = FacebookAccount.get();
		pendingResult = null;
		if (account != null) {
			Set<String> granted = new HashSet<String>(permissions);
			granted.retainAll(account.permissions);
			pendingResult = new LoginResult(new AccessToken(account.token, granted,
					new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS)));
		}
		final int resultCode = pendingResult != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		// The callback is often registered just after this call, so the manager is read when the
		// result arrives.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callbackManager != null) {
					callbackManager.onActivityResult(CallbackManagerImpl.LOGIN_REQUEST_CODE, resultCode, new Intent());
				}
			}
		});
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
