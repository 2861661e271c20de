/*
 * Runs a home-screen widget that shows a sickness risk score and up to three top illnesses for the
 * device's location. Each update or refresh tap first draws from the last known location, then
 * registers for one fresh fix that redraws again if it is better. A draw builds a RemoteViews for
 * each widget id and pushes a scanning state at once. It then requests the score asynchronously,
 * reverse-geocodes the stored fix, and pushes the same RemoteViews again with the score, place
 * name and illness slots. When GPS is reported off, it shows a prompt linking to location settings
 * instead.
 */
package com.welrilia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.TaskStackBuilder;
import android.view.View;
import android.widget.RemoteViews;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.welrilia.activity.main.MainActivity;
import com.welrilia.api.gateways.sickscore.GetSickScoreGateway;
import com.welrilia.api.json_dal.SickScoreJson;
import com.welrilia.bll.controllers.IllnessFormController;
import com.welrilia.dal.entities.IllnessForm;
import com.welrilia.flurry.FlurryAgent;
import com.welrilia.gps.GPSTrackingNotifier;
import com.welrilia.welrilia.R;
import com.welrilia.utils.Callback;
import com.welrilia.utils.GeocoderHelper;
import com.welrilia.utils.Utils;

import java.util.List;

public class WidgetProvider extends AppWidgetProvider {

    /**
     * The fix used for score requests and illness links; it is only ever assigned non-null values.
     */
    private Location lastLocation;
    /**
     * The fix listener still waiting for its first fix; static because each broadcast gets a new
     * receiver.
     */
    private static LocationListener pendingListener;
    /**
     * Set on the refresh button's broadcast and matched in onReceive.
     */
    private static final String ACTION_REFRESH = "actionRefresh";

    /**
     * The system's periodic or initial update goes straight to the locate-and-draw path.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        updateAppWidget(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // The platform calls onEnabled when the first instance is added and onDisabled when the
        // last is removed.
        FlurryAgent.logEvent("Widget Installed");
    }

    @Override
    public void onDisabled(Context context) {
        FlurryAgent.logEvent("Widget Uninstalled");
    }

    /**
     * Draws immediately from the last known fix, then asks for one new fix that causes a second
     * draw.
     */
    void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds) {

        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        Criteria locationCriteria = new Criteria();
        // Coarse accuracy lets network-based providers qualify; passing true returns only an
        // enabled provider, or null if none is enabled.
        locationCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        String bestProvider = locationManager.getBestProvider(locationCriteria, true);

        // May be null, as is the provider when every provider is off; the overload below then
        // redraws without replacing lastLocation.
        Location lastKnownLocation = bestProvider == null ? null : locationManager.getLastKnownLocation(bestProvider);
        updateAppWidget(context, appWidgetManager, appWidgetIds, lastKnownLocation);

        LocationListener locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                // The fix is passed on first and the listener is then unregistered, so each
                // request produces at most one redraw.
                updateAppWidget(context, appWidgetManager, appWidgetIds, location);
                locationManager.removeUpdates(this);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // Zero time and distance accept the first fix available; the listener unregisters itself
        // after it, and one still waiting from an earlier update is replaced by this one.
        if (pendingListener != null) {
            locationManager.removeUpdates(pendingListener);
        }
        pendingListener = locationListener;
        // With no provider, no updates are requested and only the immediate draw above happens.
        if (bestProvider != null)
            locationManager.requestLocationUpdates(bestProvider, 0, 0, locationListener);
    }

    /**
     * Accepts the fix and redraws all ids in three cases: the fix is null (redraws with the kept
     * location), nothing is stored yet, or Utils.isBetterLocation prefers the new one. If a stored
     * fix is judged better, nothing is redrawn.
     */
    void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                         final int[] appWidgetIds, Location location) {

        if (location == null || lastLocation == null
                || Utils.isBetterLocation(lastLocation, location)) {
            if (location != null) {
                lastLocation = location;
            }
            // Each id gets its own RemoteViews and its own score request.
            for (int i = 0; i < appWidgetIds.length; i++) {
                int appWidgetId = appWidgetIds[i];
                updateAppWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }

    void updateAppWidget(final Context context, final AppWidgetManager appWidgetManager,
                         int appWidgetId) {

        // A fresh RemoteViews is built on each call, so every view state the widget needs is set
        // again below.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        Intent refreshIntent = new Intent(context, WidgetProvider.class);
        refreshIntent.setAction(ACTION_REFRESH);
        // Tapping refresh sends ACTION_REFRESH back to this receiver, which redraws all instances.
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, 0,
                refreshIntent, 0);
        views.setOnClickPendingIntent(R.id.refresh, refreshPendingIntent);

        PendingIntent pIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), 0);
        // Tapping the widget anywhere else opens MainActivity.
        views.setOnClickPendingIntent(R.id.widgetContainer, pIntent);

        if (GPSTrackingNotifier.isGpsEnabled(context)) {
            views.setViewVisibility(R.id.tvNoLocationServices, View.GONE);
            views.setViewVisibility(R.id.widget, View.VISIBLE);

            // Without a stored fix, the panel is shown but no score is requested.
            if (lastLocation != null) {
                adjustViews(context, views, 0);
                // adjustViews with score 0 leaves bar_very_low visible, and setting it
                // indeterminate turns it into a busy indicator while scanning.
                views.setProgressBar(R.id.bar_very_low, 100, 0, true);
                views.setTextViewText(R.id.tvLocation, "Scanning...");

                // The handlers below modify this same views object after the scanning state has
                // been pushed, and then push it again.
                new GetSickScoreGateway(lastLocation.getLatitude(),
                        lastLocation.getLongitude()).executeAsync(
                        new DomainGatewayHandler<SickScoreJson>() {
                            @Override
                            public void handleDomainGatewayResult(
                                    final DomainGatewayResult<SickScoreJson> result) {

                                // A missing response or body hides the score and shows a retry
                                // message.
                                if (result == null || result.getResult() == null) {
                                    adjustViews(context, views, 0);
                                    views.setViewVisibility(R.id.scoreContainer, View.GONE);
                                    views.setViewVisibility(R.id.tvRisk, View.INVISIBLE);
                                    views.setTextViewText(R.id.tvLocation,
                                            "Error occurred. Try to refresh");

                                    appWidgetManager.updateAppWidget(appWidgetId, views);

                                } else {

                                    // The place name is resolved from the stored fix before the
                                    // final draw, so the score and the address appear together.
                                    GeocoderHelper.fetchAddress(context, lastLocation,
                                            new Callback<Address>() {
                                                @Override
                                                public void call(Address address) {

                                                    adjustViews(context, views,
                                                            result.getResult().getSickScore());

                                                    String location = "";
                                                    if (address != null) {
                                                        if (!Utils.isEmpty(address.getLocality())) {
                                                            location = address.getLocality();
                                                        } else if (address.getMaxAddressLineIndex() >= 0) {
                                                            location = address.getAddressLine(0);
                                                        }
                                                    }
                                                    views.setTextViewText(R.id.tvLocation, location);

                                                    // All slots start hidden, and only illnesses whose
                                                    // form loads become visible again.
                                                    views.setViewVisibility(R.id.illnessContainer1, View.INVISIBLE);
                                                    views.setViewVisibility(R.id.illnessContainer2, View.INVISIBLE);
                                                    views.setViewVisibility(R.id.illnessContainer3, View.INVISIBLE);
                                                    List<Long> topIllnesses = result.getResult().getTopIllnesses();
                                                    if (topIllnesses != null) {
                                                        IllnessFormController illnessFormController = new IllnessFormController();
                                                        // Only the first three fill a slot each; later ones
                                                        // have no slot.
                                                        for (int i = 0; i < Math.min(3, topIllnesses.size()); i++) {
                                                            // A null form leaves its slot hidden, because
                                                            // adjustIllnessViews skips it.
                                                            IllnessForm illnessForm = illnessFormController.loadContainIllness(topIllnesses.get(i));
                                                            adjustIllnessViews(context, views, illnessForm, i);
                                                        }
                                                    }

                                                    appWidgetManager.updateAppWidget(appWidgetId,
                                                            views);
                                                }
                                            });
                                }

                            }
                        });
            }
        } else {
            views.setViewVisibility(R.id.widget, View.GONE);
            views.setViewVisibility(R.id.tvNoLocationServices, View.VISIBLE);

            PendingIntent intent = PendingIntent.getActivity(context, 0,
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
            views.setOnClickPendingIntent(R.id.tvNoLocationServices, intent);
        }
        // Pushes either the scanning state or the no-location prompt now; the score result arrives
        // later through the handlers above.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Fills slot idx (0, 1 or 2 map to containers 1, 2 or 3) with the illness name, a two-letter
     * short label and a tap target. The tap opens MainActivity with the illness id, the stored
     * coordinates and the name. lastLocation is non-null here because this runs only inside the
     * branch that checked it.
     */
    private void adjustIllnessViews(Context context, RemoteViews views, IllnessForm illnessForm, int idx) {
        if (illnessForm != null) {
            int illnessContainerId = R.id.illnessContainer1;
            int illnessTextId = R.id.illness1;
            int illnessShortTvId = R.id.illnessShort1;
            if (idx == 1) {
                illnessContainerId = R.id.illnessContainer2;
                illnessTextId = R.id.illness2;
                illnessShortTvId = R.id.illnessShort2;
            } else if (idx == 2) {
                illnessContainerId = R.id.illnessContainer3;
                illnessTextId = R.id.illness3;
                illnessShortTvId = R.id.illnessShort3;
            }
            views.setViewVisibility(illnessContainerId, View.VISIBLE);
            views.setTextViewText(illnessTextId, illnessForm.getName());
            views.setTextViewText(illnessShortTvId, illnessForm.getName().substring(0, 2));

            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.putExtra("illnessForm", illnessForm.getIllnessIds().get(0));
            resultIntent.putExtra("lat", lastLocation.getLatitude());
            resultIntent.putExtra("lon", lastLocation.getLongitude());
            resultIntent.putExtra("NAME", illnessForm.getName());
            resultIntent.putExtra("FromWidget", true);
            // These flags make an existing MainActivity at the top of the stack receive the intent
            // instead of a new copy being stacked.
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            // Adds MainActivity's declared parents, so Back from the opened screen follows the
            // app's hierarchy.
            stackBuilder.addParentStack(MainActivity.class);

            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent((int) illnessForm.getId(), PendingIntent.FLAG_UPDATE_CURRENT);
            views.setOnClickPendingIntent(illnessContainerId, resultPendingIntent);
        }
    }

    /**
     * Shows exactly one coloured bar, the score text and the risk label for the score's band. For
     * example, 60 fails the check for more than 75 and passes the one for more than 50, so it
     * selects bar_medium, orange and risk_medium. A score of 25 exactly stays in the very-low
     * band.
     */
    private void adjustViews(Context context, RemoteViews views, int sickScore) {
        // The very-low bar is made INVISIBLE instead of GONE, so it keeps its layout space while
        // another band's bar is shown.
        views.setViewVisibility(R.id.bar_very_low, View.INVISIBLE);
        views.setViewVisibility(R.id.bar_low, View.GONE);
        views.setViewVisibility(R.id.bar_medium, View.GONE);
        views.setViewVisibility(R.id.bar_high, View.GONE);

        int id = R.id.bar_very_low;
        int color = R.color.risk_level_blue;
        int riskId = R.string.risk_very_low;

        if (sickScore > 75) {
            id = R.id.bar_high;
            color = R.color.risk_level_red;
            riskId = R.string.risk_high;
        } else if (sickScore > 50) {
            id = R.id.bar_medium;
            color = R.color.risk_level_orange;
            riskId = R.string.risk_medium;
        } else if (sickScore > 25) {
            id = R.id.bar_low;
            color = R.color.risk_level_yellow;
            riskId = R.string.risk_low;
        }

        views.setViewVisibility(R.id.scoreContainer, View.VISIBLE);
        views.setTextViewText(R.id.tvSickScore, sickScore + "");
        views.setViewVisibility(id, View.VISIBLE);
        // The bars use a maximum of 100, so the score is drawn as a percentage of a full bar.
        views.setProgressBar(id, 100, sickScore, false);

        views.setViewVisibility(R.id.tvRisk, View.VISIBLE);
        views.setTextViewText(R.id.tvRisk, context.getResources().getString(riskId));
        views.setTextColor(R.id.tvRisk, context.getResources().getColor(color));

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass turns the standard widget broadcasts into onUpdate, onEnabled and the
        // other callbacks; only the custom refresh action is handled here.
        super.onReceive(context, intent);

        if (ACTION_REFRESH.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // A refresh tap updates every instance of this widget, not just the one tapped.
            int[] appWidgetsIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, WidgetProvider.class));
            updateAppWidget(context, appWidgetManager, appWidgetsIds);
        }
    }

    /**
     * These overrides only delegate to the superclass.
     */
    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context,
                                          AppWidgetManager appWidgetManager, int appWidgetId,
                                          Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }
}
