/*
 * Loads illness markers near a map point by giving the inherited request builder the
 * getMarkersInRadius.php endpoint and turning each returned record into an IllnessJson.
 */
package com.welrilia.api.gateways.illness;

import com.api.interfaces.DataReader;
import com.google.android.gms.maps.model.LatLng;
import com.welrilia.api.json_dal.IllnessJson;

import java.util.List;

public class LoadMarkersGateway extends AbstractLoadMarkersGateway<IllnessJson> {

    public LoadMarkersGateway(List<Long> sickIds, LatLng latLng, int limit, float scale) {
        super(sickIds, latLng, limit, scale);
    }
    
    @Override
    protected String getMethodName() {
        return "getMarkersInRadius.php";
    }

    @Override
    protected IllnessJson prepareObject(DataReader dataReader) {
        return new IllnessJson(dataReader);
    }
}
