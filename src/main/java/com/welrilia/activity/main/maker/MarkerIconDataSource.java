/*
 * Supplies the icon URL for a sponsored marker by returning the marker's own image field
 * unchanged.
 */
package com.welrilia.activity.main.maker;

import com.welrilia.activity.main.loading.MarkerIconLoaderDataSource;
import com.welrilia.dal.interfaces.illness.ISponsoredMarker;

public class MarkerIconDataSource implements MarkerIconLoaderDataSource {

    @Override
    public String getIconUrl(ISponsoredMarker marker) {
        return marker.getMarkerImg();
    }

}
