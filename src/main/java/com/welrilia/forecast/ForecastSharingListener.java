package com.welrilia.forecast;

/**
 * Each method receives ready-to-send text; the Facebook text carries no app URL.
 */
public interface ForecastSharingListener {

    /**
     * Called when the "Facebook" button is clicked on forecast panel.
     */
    public void onFacebookShareClicked(String message);

    /**
     * Called when the "Twitter" button is clicked on forecast panel.
     */
    public void onTwitterShareClicked(String message);

    /**
     * Called when the "Text" button is clicked on forecast panel.
     */
    public void onTextShareClicked(String message);
}
