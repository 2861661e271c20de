// Stand-in for the Samsung Health SDK: com.samsung.android.sdk.healthdata.HealthResultHolder.
// The result is ready when the holder is made; a listener hears it when it is set.
package com.samsung.android.sdk.healthdata;

public class HealthResultHolder<T extends HealthResultHolder.BaseResult> {

	public interface ResultListener<T> {
		void onResult(T result);
	}

	public static class BaseResult {

		public static final int STATUS_SUCCESSFUL = 1;

		private final int status;

		public BaseResult(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}

	private final T result;

	HealthResultHolder(T result) {
		this.result = result;
	}

	public void setResultListener(ResultListener<T> listener) {
		listener.onResult(result);
	}
}
