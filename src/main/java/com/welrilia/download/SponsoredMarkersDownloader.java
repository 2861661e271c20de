/*
 * Downloads sponsored markers near a point for the given illness ids and maps each one whose
 * remote id is not yet stored. Fields are copied one to one from the JSON, and saveData decides
 * whether the new marker is also inserted.
 */
package com.welrilia.download;

import com.google.android.gms.maps.model.LatLng;
import com.welrilia.api.gateways.WelriliaSetResultGateway;
import com.welrilia.api.gateways.illness.LoadSponsoredGateway;
import com.welrilia.api.json_dal.SponsoredMarkerJson;
import com.welrilia.bll.controllers.SponsoredMarkerController;
import com.welrilia.dal.entities.illness.SponsoredMarker;

import java.util.List;

public class SponsoredMarkersDownloader extends AbstractEntitiesGatewayDownloader<SponsoredMarker, SponsoredMarkerJson> {
    private final List<Long> sickIds;
    private final LatLng latLng;
    private final int limit;
    private final SponsoredMarkerController sponsoredMarkerController;
    /**
     * True by default, and when false, markers are still built and reported to the listener but
     * never inserted.
     */
    private boolean saveData = true;

    public SponsoredMarkersDownloader(List<Long> sickIds, LatLng latLng, int limit) {
        super();
        this.sickIds = sickIds;
        this.latLng = latLng;
        this.limit = limit;
        sponsoredMarkerController = new SponsoredMarkerController();
    }

    @Override
    protected WelriliaSetResultGateway<SponsoredMarkerJson> getGateway() {
        return new LoadSponsoredGateway(sickIds, latLng, limit);
    }

    @Override
    protected SponsoredMarker mapFromJsonEntityToEntity(SponsoredMarkerJson markerJson) {
        SponsoredMarker marker = null;
        if (!sponsoredMarkerController.isExists(markerJson.getId())) {
            marker = new SponsoredMarker();
            marker.setRemoteId(markerJson.getId());
            marker.setLat(markerJson.getLat());
            marker.setLon(markerJson.getLon());
            marker.setDisplayText(markerJson.getDisplayText());
            marker.setMarkerImg(markerJson.getMarkerImg());
            marker.setPhone(markerJson.getPhone());
            marker.setPopupLogo(markerJson.getPopupLogo());
            marker.setTitle(markerJson.getTitle());
            marker.setUrl(markerJson.getUrl());
            marker.setUrlLink(markerJson.getUrlLink());
            marker.setAdvertiserId(markerJson.getAdvertiserId());
            marker.setSpecialOffersLink(markerJson.getSpecialOffersLink());
            marker.setSpecialOffersImg(markerJson.getSpecialOffersImg());
            marker.setStatus(markerJson.getStatus());
            if (saveData) {
                sponsoredMarkerController.insert(marker);
            }
        }
        return marker;
    }

    /**
     * Takes effect for items mapped after the call, so set it before startDownloading to cover a
     * whole run.
     */
    public void setSaveData(boolean saveData) {
        this.saveData = saveData;
    }
}
