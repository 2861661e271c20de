package com.welrilia.activity.main;

/**
 * Type of illness to draw on the map.
 */
public enum IllnessType {
    /** Fetch the markers from server. */
    FROM_SERVER,

    /** Illness user reported. */
    MY_REPORTS,

    /**
     * Markers for sponsored advertiser locations rather than illness reports.
     */
    SPONSORED
}
