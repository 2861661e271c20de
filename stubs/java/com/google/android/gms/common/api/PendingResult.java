// Stand-in for Google Play services: com.google.android.gms.common.api.PendingResult. The work
// runs when the result is asked for: await() runs it on the calling thread, setResultCallback
// on a background thread, answering on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

	private final Callable<R> work;

	public PendingResult(Callable<R> work) {
		this.work = work;
	}

	public R await() {
		try {
			return work.call();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public R await(long time, TimeUnit unit) {
		return await();
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final R result = await();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}).start();
	}
}
