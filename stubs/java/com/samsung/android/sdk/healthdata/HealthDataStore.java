// Stand-in for the Samsung Health SDK: com.samsung.android.sdk.healthdata.HealthDataStore. The
// stand-in health platform lives in this process: the store connects at once, and the
// permissions granted and the records inserted are kept for the process's life, as on a device.
package com.samsung.android.sdk.healthdata;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthDataStore {

	public interface ConnectionListener {
		void onConnected();

		void onConnectionFailed(HealthConnectionErrorResult error);

		void onDisconnected();
	}

	/** Records by data type; each record maps property names to values. */
	static final Map<String, List<Map<String, Object>>> records = new HashMap<String, List<Map<String, Object>>>();
	static final Set<HealthPermissionManager.PermissionKey> grantedPermissions = new HashSet<HealthPermissionManager.PermissionKey>();

	private final ConnectionListener listener;

	public HealthDataStore(Context context, ConnectionListener listener) {
		this.listener = listener;
	}

	public void connectService() {
		if (listener != null) {
			listener.onConnected();
		}
	}

	public void disconnectService() {
	}

	static List<Map<String, Object>> recordsOf(String dataType) {
		synchronized (records) {
			List<Map<String, Object>> list = records.get(dataType);
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
				records.put(dataType, list);
			}
			return list;
		}
	}
}
