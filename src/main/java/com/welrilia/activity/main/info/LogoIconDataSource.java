/*
 * Supplies a sponsored marker's popup logo as the icon URL for the marker icon loader.
 */
package com.welrilia.activity.main.info;

import com.welrilia.activity.main.loading.MarkerIconLoaderDataSource;
import com.welrilia.dal.interfaces.illness.ISponsoredMarker;

public class LogoIconDataSource implements MarkerIconLoaderDataSource {
    @Override
    public String getIconUrl(ISponsoredMarker marker) {
        return marker.getPopupLogo();
    }
}
