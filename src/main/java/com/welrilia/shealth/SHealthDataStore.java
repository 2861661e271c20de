/*
 * Wraps the health data SDK's store with a connection state, a cached map of body temperature read
 * and write permissions, and connection feedback for the user. The SDK's connection callbacks go
 * through a static field to an inner listener, which updates connected, permissions and
 * isConnectable on the store. Typical use is to call connectService, wait for onConnected, then
 * run the canRead or canWrite checks, which return false until the store is connected.
 */
package com.welrilia.shealth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.sdk.healthdata.HealthConnectionErrorResult;
import com.samsung.android.sdk.healthdata.HealthDataService;
import com.samsung.android.sdk.healthdata.HealthDataStore;
import com.samsung.android.sdk.healthdata.HealthPermissionManager;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionKey;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionResult;
import com.samsung.android.sdk.healthdata.HealthPermissionManager.PermissionType;
import com.samsung.android.sdk.healthdata.HealthResultHolder;
import com.welrilia.AppSettings;
import com.welrilia.flurry.FlurryAgent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SHealthDataStore extends HealthDataStore{

	/**
	 * Static because the anonymous listener passed to super cannot reach this instance. Each new
	 * store replaces it, so callbacks from every store reach the last one built.
	 */
	private static SHealthConnectionListener healthConnectionListener;

	private Activity context;

	private boolean connected = false;
	/**
	 * True only when the manufacturer string is exactly "samsung" and the SDK level is 19 or
	 * higher. It is cleared on a failure that has no resolution, and nothing here sets it back.
	 */
	private boolean isConnectable;

	private PermissionKey bodyTemperatureReadKey;
	private PermissionKey bodyTemperatureWriteKey;
	/**
	 * Cached result of the last permission query, keyed by the read and write keys; null means the
	 * next check queries the manager.
	 */
	private Map<PermissionKey, Boolean> permissions;

	public SHealthDataStore(Activity context) {
		super(context, new ConnectionListener() {

			@Override
			public void onConnected() {
				if (healthConnectionListener != null)
					healthConnectionListener.onConnected();
			}

			@Override
			public void onConnectionFailed(HealthConnectionErrorResult error) {
				if (healthConnectionListener != null)
					healthConnectionListener.onConnectionFailed(error);

			}

			@Override
			public void onDisconnected() {
				if (healthConnectionListener != null)
					healthConnectionListener.onDisconnected();

			}
		});
		bodyTemperatureReadKey = new PermissionKey("com.samsung.health.body_temperature", PermissionType.READ);
		bodyTemperatureWriteKey = new PermissionKey("com.samsung.health.body_temperature", PermissionType.WRITE);
		permissions = null;

		this.context = context;

		isConnectable = "samsung".equals(android.os.Build.MANUFACTURER) && android.os.Build.VERSION.SDK_INT > 18;

		HealthDataService healthDataService = new HealthDataService();
		healthDataService.initialize(context);

		// From here on, the forwarders in the anonymous listener reach this store.
		this.healthConnectionListener = new SHealthConnectionListener(this);

	}

	/**
	 * Reconnects from scratch when already connected. When the store is not connectable, nothing
	 * happens and no callback fires. Otherwise showResponse, kept on the shared listener, decides
	 * whether the callbacks show toasts, dialogs or the permission prompt.
	 */
	public void connectService(boolean showResponse) {
		if (isConnected())
			disconnectService();

		if(isConnectable()){
			if (healthConnectionListener != null)
				healthConnectionListener.showResponse = showResponse;

			super.connectService();
		}
	}


	public void connectService() {
		connectService(false);
	}

	public Activity getContext() {
		return context;
	}

	/**
	 * Only the connection callbacks change this flag, so it turns true when onConnected arrives,
	 * not when connectService returns.
	 */
	public boolean isConnected() {
		return connected;
	}

	public boolean isConnectable(){
		return isConnectable;
	}

	/**
	 * The asked flag is set before the request, so the prompt is not repeated even if the request
	 * throws. With setPermissions false the result is not cached and the cache is dropped, so
	 * hasPermissions queries the manager later.
	 */
	public void askPermissions(final boolean setPermissions) {
		AppSettings.setSHealthPermissionsAsked(true);
		HealthPermissionManager pmsManager = new HealthPermissionManager(this);
		try {
			Set<PermissionKey> keySet = new HashSet<PermissionKey>();
			keySet.add(bodyTemperatureReadKey);
			keySet.add(bodyTemperatureWriteKey);

			// Both keys are requested in one call, and the result arrives later in the listener;
			// until then, permissions keeps its earlier value.
			pmsManager.requestPermissions(keySet).setResultListener(new HealthResultHolder.ResultListener<HealthPermissionManager.PermissionResult>() {

				@Override
				public void onResult(PermissionResult result) {
					Log.d("Welrilia ShealthTag", "Permission callback received.");
					if (setPermissions)
						permissions = result.getResultMap();
					else
						permissions = null;
				}

			});

		} catch (Exception e) {
			Log.e("Welrilia ShealthTag", e.getClass().getName() + " - " + e.getMessage());
			Log.e("Welrilia ShealthTag", "Permission setting fails.");
		}

	}

	public boolean canReadBodyTemperature() {
		return hasPermissions(bodyTemperatureReadKey);
	}

	public boolean canWriteBodyTemperature() {
		return hasPermissions(bodyTemperatureWriteKey);
	}

	/**
	 * Returns false while disconnected. A cached entry answers directly; otherwise both keys are
	 * queried at once and the map is cached for the other check. Any exception yields false, and
	 * Boolean.TRUE.equals turns a missing or null entry into false.
	 */
	private boolean hasPermissions(PermissionKey permissionKey){
		if(connected){
			if (permissions != null && permissions.containsKey(permissionKey))
				return Boolean.TRUE.equals(permissions.get(permissionKey));

			else {

				try {
					Set<PermissionKey> keySet = new HashSet<PermissionKey>();
					keySet.add(bodyTemperatureReadKey);
					keySet.add(bodyTemperatureWriteKey);
					HealthPermissionManager pmsManager = new HealthPermissionManager(this);
					permissions = pmsManager.isPermissionAcquired(keySet);
					return Boolean.TRUE.equals(permissions.get(permissionKey));
				} catch (Exception e) {
				}
			}
		}
		return false;



	}

	/**
	 * Per-store handler behind the static forwarder; showResponse is set by connectService and
	 * kept between calls.
	 */
	private class SHealthConnectionListener implements ConnectionListener {

	    	private SHealthDataStore sHealthDataStore;
	    	private boolean showResponse;

	    	public SHealthConnectionListener(SHealthDataStore sHealthDataStore){
	    		this.sHealthDataStore = sHealthDataStore;
	    	}

	        @Override
	        public void onConnected() {

	            Log.d("Welrilia ShealthTag", "Health data service is connected.");
	            sHealthDataStore.connected = true;
	            // Permissions may have changed while disconnected: the next check queries them again.
	            sHealthDataStore.permissions = null;

	            // The first user-facing connect asks for permissions and skips the toast, while
	            // later user-facing connects only show the toast. An event with the user id is
	            // logged on every connect.
	            if(showResponse && !AppSettings.isSHealthPermissionsAsked()){
	            	sHealthDataStore.askPermissions(false);
	            } else if (showResponse){
	            	Toast.makeText(context, "S Health Connected Successfully", Toast.LENGTH_SHORT).show();
	            }

	            Map<String, String> params = new HashMap<String, String>();

	            params.put("user id", "" + AppSettings.getUserId());
                FlurryAgent.logEvent("SHealth Connected", params);

	        }

	        @Override
	        public void onConnectionFailed(HealthConnectionErrorResult error) {

	            sHealthDataStore.connected = false;

	            // A resolvable failure may show a dialog and is logged as an event. An
	            // unresolvable one marks the store as not connectable, so later connectService
	            // calls do nothing.
	            if(error.hasResolution()){

	            	if(showResponse)
	            		showConnectionFailureDialog(error);

	            	 Map<String, String> params = new HashMap<String, String>();

	 	            params.put("user id", "" + AppSettings.getUserId());
	 	            params.put("error", getErrorMessage(error));
	                 FlurryAgent.logEvent("SHealth Connection Failed", params);

	            } else {
	            	isConnectable = false;
	            }

	        }

	        @Override
	        public void onDisconnected() {

	            Log.d("Welrilia ShealthTag", "Health data service is disconnected.");
	            sHealthDataStore.connected = false;

	        }


	        /**
	         * Returns null when the error has no resolution. Otherwise each handled code gets its
	         * own text, and any other code gets the generic text.
	         */
	        private String getErrorMessage(HealthConnectionErrorResult error) {

	        	String message = null;

	        	if(error.hasResolution()){

		        	switch(error.getErrorCode()) {
		                case 2 :
		                    message = "Please install S Health";
		                    break;

		                case 4 :
		                	message = "Please upgrade S Health";
		                    break;

		                case 6 :
		                	message = "Please enable S Health";
		                    break;

		                case 9 :
		                	message = "Please agree with S Health policy";
		                    break;

		                default :
		                	message = "Connection with S Health is not available";
		                break;

		            }

	        	}

	            return message;

	        }

	        /**
	         * Pressing OK hands the error to error.resolve with the activity, and Cancel just
	         * closes the dialog.
	         */
	        private void showConnectionFailureDialog(final HealthConnectionErrorResult error) {
				AlertDialog.Builder alert = new AlertDialog.Builder(context);
	            String message = getErrorMessage(error);

	            alert.setMessage(message);

	            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {

	                @Override
	                public void onClick(DialogInterface dialog, int id) {

	                    if (error.hasResolution()) {
	                        error.resolve(context);
	                    }

	                }

	            });

	            if(error.hasResolution()){
	                alert.setNegativeButton("Cancel", null);
	            }

	            alert.show();

	        }

	    }

}
