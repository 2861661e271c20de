// Stand-in for the Samsung Health SDK: com.samsung.android.sdk.healthdata.HealthPermissionManager.
// The user grants every permission asked for; a permission is acquired once it was granted.
package com.samsung.android.sdk.healthdata;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class HealthPermissionManager {

	public enum PermissionType {
		READ, WRITE
	}

	public static class PermissionKey {

		private final String dataType;
		private final PermissionType permissionType;

		public PermissionKey(String dataType, PermissionType permissionType) {
			this.dataType = dataType;
			this.permissionType = permissionType;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof PermissionKey)) {
				return false;
			}
			PermissionKey other = (PermissionKey) o;
			return dataType.equals(other.dataType) && permissionType == other.permissionType;
		}

		@Override
		public int hashCode() {
			return dataType.hashCode() * 31 + permissionType.hashCode();
		}
	}

	public static class PermissionResult extends HealthResultHolder.BaseResult {

		private final Map<PermissionKey, Boolean> resultMap;

		PermissionResult(Map<PermissionKey, Boolean> resultMap) {
			super(STATUS_SUCCESSFUL);
			this.resultMap = resultMap;
		}

		public Map<PermissionKey, Boolean> getResultMap() {
			return resultMap;
		}
	}

	public HealthPermissionManager(HealthDataStore store) {
	}

	/**
	 * Grants every key at once without asking the user, unlike the SDK, which shows its permission
	 * screen where the user accepts or denies each one.
	 */
	public HealthResultHolder<PermissionResult> requestPermissions(Set<PermissionKey> permissionKeys) {
		synchronized (HealthDataStore.grantedPermissions) {
			HealthDataStore.grantedPermissions.addAll(permissionKeys);
		}
		return new HealthResultHolder<PermissionResult>(new PermissionResult(isPermissionAcquired(permissionKeys)));
	}

	public Map<PermissionKey, Boolean> isPermissionAcquired(Set<PermissionKey> permissionKeys) {
		Map<PermissionKey, Boolean> result = new HashMap<PermissionKey, Boolean>();
		synchronized (HealthDataStore.grantedPermissions) {
			for (PermissionKey key : permissionKeys) {
				result.put(key, HealthDataStore.grantedPermissions.contains(key));
			}
		}
		return result;
	}
}
