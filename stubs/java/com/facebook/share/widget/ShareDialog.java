// Stand-in for the Facebook SDK 4: com.facebook.share.widget.ShareDialog. The content shown is
// kept (getLastShown); with a FacebookAccount set the share is posted and the callback gets its
// post id ("<user id>_<n>"), with none it is cancelled. The result comes through the
// CallbackManager after the call returns.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {

	private static ShareContent lastShown;
	private static int postCount;

	private CallbackManager callbackManager;

	public ShareDialog(Activity activity) {
	}

	/** The content of the last dialog shown, or null. */
	public static synchronized ShareContent getLastShown() {
		return lastShown;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		this.callbackManager = callbackManager;
		((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
				new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						if (resultCode == Activity.RESULT_OK) {
							callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
						} else {
							callback.onCancel();
						}
						return true;
					}
				});
	}

	public void show(ShareContent content) {
		FacebookAccount account = FacebookAccount.get();
		synchronized (ShareDialog.class) {
			lastShown = content;
		}
		final Intent data = new Intent();
		if (account != null) {
			synchronized (ShareDialog.class) {
				data.putExtra("postId", account.userId + "_" + (++postCount));
			}
		}
		CallbackManagerImpl.postResult(callbackManager, CallbackManagerImpl.SHARE_REQUEST_CODE,
				account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}
}
