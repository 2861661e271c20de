/*
 * Places one marker on a GoogleMap once its icon is available. make() hands the marker data and
 * this object to the IconLoader. The loader's loaded() callback builds the MarkerOptions, adds the
 * marker and, if requested, opens its info window. If a loader never calls back, as the
 * Picasso-based one does when a download fails, no marker appears.
 */
package com.welrilia.activity.main.maker;

import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.welrilia.activity.main.IllnessType;
import com.welrilia.activity.main.InfoWindowData;
import com.welrilia.activity.main.loading.IconLoader;
import com.welrilia.activity.main.loading.IconLoadingListener;
import com.welrilia.dal.interfaces.illness.IAbstractMapMarker;

/**
 * Create marker on the map
 */
public class MarkerMaker implements IconLoadingListener {
	
	private GoogleMap googleMap;
	private IAbstractMapMarker markerInfo; 
	private IconLoader iconLoader;
	private IllnessType type;
	private boolean showInfoWindow = false;
	
	public MarkerMaker(GoogleMap googleMap, IAbstractMapMarker markerInfo, IllnessType type, IconLoader loader, boolean showInfoWindow) {
		this.googleMap = googleMap;
		iconLoader = loader;
		this.markerInfo = markerInfo; 
		this.type = type;
		this.showInfoWindow = showInfoWindow;
	}
	
	public final void make() {
		iconLoader.loadIcon(markerInfo, this);
	}

    @Override
    public void loaded(Bitmap bitmap) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(markerInfo.getLat(), markerInfo.getLon()));
        
        // The snippet carries JSON of the illness type's ordinal and the marker id, so reordering
        // IllnessType changes what readers of the snippet decode.
        final InfoWindowData data = new InfoWindowData(type.ordinal(), markerInfo.getId());
        markerOptions.snippet(new Gson().toJson(data));

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        
        Marker marker = googleMap.addMarker(markerOptions);
        
        if (showInfoWindow) {
            marker.showInfoWindow();
        }
    }
}
