package com.welrilia.forecast;

/**
 * Implemented by the activity hosting ForecastPanelFragment; the fragment checks this when it
 * attaches.
 */
public interface ForecastPanelListener {

    /**
     * Called when the "Change Location" button is clicked on forecast panel.
     */
    void startSearchLocationActivity();

    /**
     * Called when a symptom in Forecast panel is clicked.
     *
     * @param illnessId the symptom id that was clicked
     */
    void onForecastIllnessClicked(long illnessId);

}
