// Stand-in for the Facebook SDK 4: com.facebook.share.widget.AppInviteDialog. The invite shown
// is kept (getLastShown); with a FacebookAccount set it is sent and the callback's result data
// holds didComplete=true, with none it is cancelled. The result comes through the
// CallbackManager after the call returns.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {

	public static final class Result {

		private final Bundle data;

		public Result(Bundle data) {
			this.data = data;
		}

		public Bundle getData() {
			return data;
		}
	}

	private static AppInviteContent lastShown;

	private CallbackManager callbackManager;

	public AppInviteDialog(Activity activity) {
	}

	public static boolean canShow() {
		return true;
	}

	/** The content of the last invite shown, or null. */
	public static synchronized AppInviteContent getLastShown() {
		return lastShown;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		this.callbackManager = callbackManager;
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						if (resultCode == Activity.RESULT_OK) {
							callback.onSuccess(new Result(data.getExtras()));
						} else {
							callback.onCancel();
						}
						return true;
					}
				});
	}

	public void show(AppInviteContent content) {
		synchronized (AppInviteDialog.class) {
			lastShown = content;
		}
		boolean sent = FacebookAccount.get() != null;
		Intent data = new Intent();
		if (sent) {
			data.putExtra("didComplete", true);
		}
		CallbackManagerImpl.postResult(callbackManager, CallbackManagerImpl.APP_INVITE_REQUEST_CODE,
				sent ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}
}
