/*
 * Maps a sponsored marker to the URL its icon is fetched from.
 */
package com.welrilia.activity.main.loading;

import com.welrilia.dal.interfaces.illness.ISponsoredMarker;

public interface MarkerIconLoaderDataSource {
    String getIconUrl(ISponsoredMarker marker);
}
