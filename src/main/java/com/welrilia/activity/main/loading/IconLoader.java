/*
 * Contract for fetching a map marker's icon and delivering it to a listener.
 */
package com.welrilia.activity.main.loading;

import com.welrilia.dal.interfaces.illness.IAbstractMapMarker;

public interface IconLoader {
    void loadIcon(IAbstractMapMarker markerInfo, IconLoadingListener loadingListener);
}
