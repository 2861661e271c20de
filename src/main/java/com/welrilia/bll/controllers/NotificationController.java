/*
 * Decides whether a notification was already raised for an illness, or for an illness form near a
 * location, and lists recent notifications. An illness counts as notified if any row references
 * it. A form counts only if one of its rows is less than a day old and close enough. All answers
 * come from the Notification table through the inherited DAO, and errors are logged.
 */
package com.welrilia.bll.controllers;

import android.location.Location;
import android.util.Log;

import com.j256.ormlite.stmt.QueryBuilder;
import com.welrilia.dal.entities.Notification;
import com.welrilia.utils.DateUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class NotificationController extends EntityController<Notification> {

    /**
     * Distance limit of 25 km for the form check, compared with Location.distanceTo, which is in
     * meters.
     */
    private static final int RADIUS_NOTIFY_METERS = 25000;

    public boolean isNotified(long illnessId, long illnessFormId, Location location) {
        // Short-circuits, so the form and location check runs only when no row references the
        // illness.
        return isNotified(illnessId) || isNotified(illnessFormId, location);
    }

    public boolean isNotified(long illnessId) {
        boolean result = false;
        QueryBuilder<Notification, Integer> queryBuilder;
        try {
            queryBuilder = getDao().queryBuilder();
            // No date limit applies here, so any notification for the illness counts, however old.
            queryBuilder.where().eq("illness_id", illnessId);

            result = getDao().countOf(queryBuilder.setCountOf(true).prepare()) > 0;
        } catch (SQLException sqlexception) {
            Log.e(EntityController.class.getSimpleName(),
                    sqlexception.getMessage());
        }

        return result;
    }
    
    public List<Notification> getNotifications() {
        // Stays null if the query fails, unlike loadAll, which returns an empty list.
        List<Notification> result = null;
        QueryBuilder<Notification, Integer> queryBuilder;
        try {
            queryBuilder = getDao().queryBuilder();
            // Keeps rows that have a word, a location and a date, dated on or after the cut-off
            // from DateUtils.add(Calendar.MONTH, -1), sorted newest first.
            queryBuilder.where().isNotNull("illness_word").and()
                    .isNotNull("illness_location").and()
                    .isNotNull("notified_date").and()
                    .ge("notified_date",DateUtils.add(Calendar.MONTH, -1));

            result = getDao().query(queryBuilder.orderBy("notified_date", false).prepare());
        } catch (SQLException sqlexception) {
            Log.e(EntityController.class.getSimpleName(),
                    sqlexception.getMessage());
        }

        return result;
    }

    public boolean isNotified(long illnessFormId, Location location) {
        boolean result = true;
        QueryBuilder<Notification, Integer> queryBuilder;

        try {
            Calendar currentTime = Calendar.getInstance();
            // Sets the time one day back from now, for example 12:00 today becomes 12:00
            // yesterday, and only later notifications are considered.
            currentTime.add(Calendar.DAY_OF_MONTH, -1);

            queryBuilder = getDao().queryBuilder();

            queryBuilder.where().eq("illness_form_id", illnessFormId).and()
                    .gt("notified_date", currentTime.getTime());

            List<Notification> items = getDao().query(queryBuilder.prepare());

            for (Notification notification : items) {

                // A row without coordinates matches at any location. A row with coordinates
                // matches only within 25 km: at 10 km away the method returns true, while at 30 km
                // it moves on to the next row.
                if (notification.getLat() != null
                        && notification.getLon() != null) {
                    Location savedLocation = new Location("");
                    savedLocation.setLatitude(notification.getLat());
                    savedLocation.setLongitude(notification.getLon());
                    if (location.distanceTo(savedLocation) <= RADIUS_NOTIFY_METERS)
                        return true;
                } else {
                    return true;
                }
            }

            // Reached when no recent row matched, or when there were no recent rows at all.
            return false;
        } catch (SQLException sqlexception) {
            Log.e(EntityController.class.getSimpleName(),
                    sqlexception.getMessage());
        }
        // An SQL error also reports the form as not notified.
        return false;
    }
}
