/*
 * Loads sponsored markers near a map point. It reuses the inherited marker request, but against a
 * different base URI and the getSponsoredMarkersInRadius.php endpoint, and parses records as
 * SponsoredMarkerJson.
 */
package com.welrilia.api.gateways.illness;

import com.api.interfaces.DataReader;
import com.google.android.gms.maps.model.LatLng;
import com.welrilia.api.json_dal.SponsoredMarkerJson;

import java.util.List;

public class LoadSponsoredGateway extends AbstractLoadMarkersGateway<SponsoredMarkerJson> {

    public LoadSponsoredGateway(List<Long> sickIds, LatLng latLng, int limit) {
        // Callers cannot choose the scale here; it is always sent as 2.0.
        super(sickIds, latLng, limit, 2.0f);
    }

    @Override
    protected SponsoredMarkerJson prepareObject(DataReader dataReader) {
        return new SponsoredMarkerJson(dataReader);
    }

    @Override
    protected String getBaseUri() {
        return "https://mobilesvc.healthreports.example/ws/v1.1";
    }

    @Override
    protected String getMethodName() {
        return "getSponsoredMarkersInRadius.php";
    }
}
