// Stand-in for the Facebook SDK 4: com.facebook.internal.CallbackManagerImpl, which hands each
// result to the callback registered for its request code.
package com.facebook.internal;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;

import java.util.HashMap;
import java.util.Map;

public final class CallbackManagerImpl implements CallbackManager {

	public static final int LOGIN_REQUEST_CODE = 64206;
	public static final int SHARE_REQUEST_CODE = 64207;
	public static final int APP_INVITE_REQUEST_CODE = 64213;

	public interface Callback {
		boolean onActivityResult(int resultCode, Intent data);
	}

	private final Map<Integer, Callback> callbacks = new HashMap<Integer, Callback>();

	public void registerCallback(int requestCode, Callback callback) {
		callbacks.put(requestCode, callback);
	}

	/**
	 * Delivers a dialog's result on the main thread after the current work, as when the Facebook
	 * screen returns to the activity.
	 */
	public static void postResult(final CallbackManager manager, final int requestCode, final int resultCode,
			final Intent data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (manager != null) {
					manager.onActivityResult(requestCode, resultCode, data);
				}
			}
		});
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Callback callback = callbacks.get(requestCode);
		return callback != null && callback.onActivityResult(resultCode, data);
	}
}
