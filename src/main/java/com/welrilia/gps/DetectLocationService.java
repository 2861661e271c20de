/*
 * Background service that follows the device through the Google Play services fused location
 * provider and posts a system notification when reported illness markers lie near the user. Each
 * location fix is recorded with the analytics libraries. The same fix is queued on a single worker
 * thread, which asks a gateway for markers of the illnesses the user has alerts for. Markers
 * within 2000 m that have not yet been notified are deduplicated by illness word, reverse-geocoded
 * into an address, stored as notification records and turned into one notification. The client
 * connects in onStartCommand, and location updates are requested only after it reports connected.
 */
package com.welrilia.gps;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.api.connection.gateway.DomainGatewayResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.welrilia.WelriliaApp;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.api.gateways.illness.LoadMarkersGateway;
import com.welrilia.api.json_dal.IllnessJson;
import com.welrilia.bll.controllers.AlertController;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.bll.controllers.NotificationController;
import com.welrilia.dal.entities.Alert;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.dal.entities.Notification;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Callback;
import com.welrilia.utils.GeocoderHelper;
import com.welrilia.utils.Utils;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetectLocationService extends Service implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, LocationListener {

  /**
   * Only lowercase letters, so the article choice below depends on the case of the illness word.
   */
  private static final List<Character> VOWELS = Arrays.asList('a', 'e', 'i', 'o', 'u');

  private static final int LOCATION_DETECT_INTERVAL = 5 * 60 * 1000; // 5 minutes
  /**
   * Used twice: as the smallest displacement for location updates and as the distance limit for
   * notifying about a marker.
   */
  private static final int RADIUS_NOTIFY_METERS = 2000; // meters

  private ExecutorService executorService;
  private Location lastLocation;
  private GoogleApiClient mGoogleApiClient;
  private LocationRequest mLocationRequest;

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // One worker thread means fixes are processed one at a time, in the order they arrive, off the
    // location callback thread.
    executorService = Executors.newFixedThreadPool(1);
    mGoogleApiClient = new GoogleApiClient.Builder(this)
      .addApi(LocationServices.API)
      .addConnectionCallbacks(this)
      .addOnConnectionFailedListener(this)
      .build();
  }

  @Override
  public void onDestroy() {
    Log.v(DetectLocationService.class.getSimpleName(), "Destroyed");
    mGoogleApiClient.disconnect();
    // The worker finishes the fixes already queued and then ends.
    executorService.shutdown();

    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Called on every start command; location updates are only requested later, in onConnected.
    mGoogleApiClient.connect();

    return super.onStartCommand(intent, flags, startId);
  }

  private void performEvents(final Location location) {
    // Stored before the work is queued, so the analytics calls below read this same fix.
    lastLocation = location;

    executorService.execute(new Thread(new Runnable() {

      @Override
      public void run() {
        AlertController ac = new AlertController();
        List<Alert> selectedAlerts = ac.loadAll();

        // With no alerts saved there is nothing to look up, and no gateway call is made.
        if (selectedAlerts.size() != 0) {
          final List<Long> alertIds = new ArrayList<Long>();

          for (Alert alert : selectedAlerts) {
            alertIds.add(alert.getIllnessId());
          }

          final LoadMarkersGateway loadMarkersGateway = new LoadMarkersGateway(
            alertIds,
            new LatLng(location.getLatitude(), location.getLongitude()),
            500,
            getResources().getDisplayMetrics().scaledDensity);
          // The gateway call runs synchronously on the worker thread; a null result skips the fix
          // without notifying.
          DomainGatewayResult<List<IllnessJson>> loadedIllness = loadMarkersGateway.execute();

          if (loadedIllness.getResult() != null) {
            loadedIllness(location, loadedIllness.getResult());
          }
        }
      }
    }));

    //Urban Airship Analytics Location
    UAirship.shared().getAnalytics().recordLocation(lastLocation);

    FlurryAgent.setLocation((float) location.getLatitude(), (float) lastLocation.getLongitude());
  }

  @Override
  public void onConnectionFailed(ConnectionResult connectionResult) {
    Log.v(DetectLocationService.class.getSimpleName(), "Location client failed" + connectionResult
      .getErrorCode());
  }

  @Override
  public void onConnected(Bundle arg0) {

    // Updates arrive at most every five minutes, and only after the device has moved 2000 m,
    // trading precision for battery.
    mLocationRequest = LocationRequest.create();
    mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    mLocationRequest.setInterval(LOCATION_DETECT_INTERVAL);
    mLocationRequest.setSmallestDisplacement(RADIUS_NOTIFY_METERS);

    LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
      this);
  }

  @Override
  public void onConnectionSuspended(int arg0) {
    Log.i(DetectLocationService.class.getSimpleName(), "GoogleApiClient connection has been " +
      "suspend");
  }

  @Override
  public void onLocationChanged(Location location) {
    performEvents(location);
  }

  /**
   * Filters the markers and deduplicates them, then stores and notifies them once the address
   * lookup returns; nothing happens when no marker survives the filter.
   */
  protected void loadedIllness(final Location location, List<IllnessJson> result) {
    final NotificationController controller = new NotificationController();
    final List<IllnessJson> illnessJsonList = new ArrayList<IllnessJson>();
    for (IllnessJson illnessJson : result) {
      // The provider string is empty because this Location only carries coordinates for
      // distanceTo.
      Location markerLocation = new Location("");
      markerLocation.setLatitude(illnessJson.getLat());
      markerLocation.setLongitude(illnessJson.getLon());
      if (location.distanceTo(markerLocation) <= RADIUS_NOTIFY_METERS) {
        // Skips markers already recorded as notified for this illness, form and location, so a
        // repeat fix does not alert twice.
        if (!controller
          .isNotified(illnessJson.getId(), illnessJson.getIllnessFormId(), location)) {
          // Keeps only the first marker per illness word, e.g. three nearby "flu" markers yield
          // one entry.
          boolean add = true;
          for (IllnessJson item : illnessJsonList) {
            if (item.getIllnessWord().equals(illnessJson.getIllnessWord())) {
              add = false;
              break;
            }
          }

          if (add) {
            illnessJsonList.add(illnessJson);

            Map<String, String> params = new HashMap<String, String>();
            params.put("IllnessWord", illnessJson.getIllnessWord());
            FlurryAgent.logEvent("Single Alert Added", params);
          }
        }
      }
    }

    if (illnessJsonList.size() > 0) {
      final Context context = getApplicationContext();
      // The records are written and the notification is raised inside the callback, so both wait
      // for the address lookup.
      GeocoderHelper.fetchAddress(context, location, new Callback<Address>() {
        @Override
        public void call(Address address) {
          final String addressString = Utils.constructLocationString(address);

          for (IllnessJson illnessJson : illnessJsonList) {
            Notification notification = new Notification();
            notification.setDate(illnessJson.getTimeStamp());
            notification.setIllnessId(illnessJson.getId());
            notification.setLat(location.getLatitude());
            notification.setLon(location.getLongitude());
            notification.setIllnessFormId(illnessJson.getIllnessFormId());
            notification.setIllnessWord(illnessJson.getIllnessWord());
            notification.setIllnessLocation(addressString);
            // Inserting these records is what makes isNotified report true for these markers on
            // later fixes.
            controller.insert(notification);
          }

          DetectLocationService.this.notify(location, illnessJsonList);
        }
      });
    }
  }

  /**
   * A single illness gets its own notification; several are grouped under the grouped illness form
   * they most often belong to.
   */
  private void notify(Location location, List<IllnessJson> illnessJsonList) {
    if (illnessJsonList.size() != 0) {
      Intent resultIntent = new Intent(this, MainActivity.class);
      resultIntent.putExtra("lat", location.getLatitude());
      resultIntent.putExtra("lon", location.getLongitude());

      if (illnessJsonList.size() == 1) {
        IllnessJson illnessJson = illnessJsonList.get(0);

        resultIntent.putExtra("illnessForm", illnessJson.getIllnessFormId());
        resultIntent.putExtra("NAME", illnessJson.getIllnessWord());
        // The article comes from the first character: "ebola" gives "an" and "flu" gives "a".
        String aOrAn = VOWELS.contains(illnessJson.getIllnessWord().charAt(0)) ? "an" : "a";
        String notifyText = String.format(
          getString(R.string.notification_text),
          aOrAn,
          illnessJson.getIllnessWord());

        // The form id serves as notification id and PendingIntent request code, so a later alert
        // for the same form replaces this one.
        notify(resultIntent, (int) illnessJson.getIllnessFormId(), notifyText);
      } else {
        final IllnessForm illnessForm = findNearestIllnessForm(illnessJsonList);
        // With no matching grouped form no notification is shown, though the records above were
        // already stored.
        if (illnessForm != null) {
          resultIntent.putExtra("illnessGroupForm", illnessForm.getId());
          resultIntent.putExtra("NAME", illnessForm.getName());

          // The article follows the first illness word, since the generated text begins with it.
          String aOrAn = VOWELS.contains(illnessJsonList.get(0).getIllnessWord().charAt(0)) ? "an" : "a";
          String notifyText = String.format(
            getString(R.string.notification_text),
            aOrAn,
            getNotificationText(illnessJsonList));

          notify(resultIntent, (int) illnessForm.getUniqueId(), notifyText);
        }
      }
    }
  }

  private void notify(Intent resultIntent, int notificationId, String text) {
    // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, delivering the coordinates to it
    // instead of stacking a new copy.
    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    final TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    stackBuilder.addParentStack(MainActivity.class);
    stackBuilder.addNextIntent(resultIntent);
    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same request
    // code, so tapping opens the newest location.
    final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
      notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

    final NotificationCompat.Builder builder = new NotificationCompat.Builder(WelriliaApp.getContext());
		builder.setSmallIcon(com.example.gateways.R.drawable.ic_launcher);
		builder.setContentTitle(getString(com.example.gateways.R.string.app_name));
		builder.setContentText(text);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    builder.setContentIntent(resultPendingIntent);

    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    bigTextStyle.setBigContentTitle(getString(com.example.gateways.R.string.app_name));
    bigTextStyle.bigText(text);
    builder.setStyle(bigTextStyle);

		final android.app.Notification notification = builder.build();
    // AUTO_CANCEL removes the notification once the user taps it.
    notification.flags |= android.app.Notification.FLAG_AUTO_CANCEL;

    NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    mNotificationManager.notify(notificationId, notification);

    //Flurry Agent Log
    Map<String, String> params = new HashMap<String, String>();
    params.put("IllnessWord", text);
    FlurryAgent.logEvent("Alert Sent", params);
  }

  /**
   * Joins words as an English list: ["flu", "cold", "measles"] gives "flu, cold and measles", two
   * words give "flu and cold", and an empty list gives null.
   */
  private String getNotificationText(List<IllnessJson> illnessJsonList) {
    if (illnessJsonList.size() == 0) {
      return null;
    } else if (illnessJsonList.size() == 1) {
      return illnessJsonList.get(0).getIllnessWord();
    } else {
      StringBuilder b = new StringBuilder(512);
      // Every word but the last is comma-joined here; the last one is appended with " and ".
      for (int i = 0; i < illnessJsonList.size() - 1; i++) {
        if (b.length() != 0) {
          b.append(", ");
        }

        b.append(illnessJsonList.get(i).getIllnessWord());
      }

      b.append(" and ").append(illnessJsonList.get(illnessJsonList.size() - 1).getIllnessWord());
      return b.toString();
    }
  }

  /**
   * Counts, for each grouped form, how many of the listed illnesses fall in it, and returns the
   * form with the highest count, or null when none match.
   */
  private IllnessForm findNearestIllnessForm(List<IllnessJson> illnessJsonList) {
    IllnessFormController controller = new IllnessFormController();
    Map<Long, Integer> priorityMap = new HashMap<Long, Integer>();
    final List<IllnessForm> illnessForms = controller.loadGrouped();

    IllnessForm nearestIllnessForm = null;
    int highestPriority = 0;

    for (IllnessJson illnessJson : illnessJsonList) {
      for (IllnessForm illnessForm : illnessForms) {
        final Long illnessFormId = illnessForm.getId();

        if (illnessForm.getIllnessIds().contains(illnessJson.getIllnessFormId())) {
          int priority = 0;

          if (priorityMap.containsKey(illnessFormId)) {
            priority = priorityMap.get(illnessFormId);
          }

          priority++;
          priorityMap.put(illnessFormId, priority);

          // Strictly greater, so on a tie the form that reached the count first is kept: for forms
          // A {1,2} and B {2,3} with illnesses 1,2,3, A reaches 2 first and B's later 2 does not
          // replace it.
          if (priority > highestPriority) {
            highestPriority = priority;
            nearestIllnessForm = illnessForm;
          }
        }
      }
    }

    return nearestIllnessForm;
  }
}
