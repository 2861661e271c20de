/*
 * Builds the shared GET request for map-marker lookups. Each subclass supplies the endpoint name
 * through getMethodName and its own entity parsing. This class turns the chosen illness ids, map
 * position, scale and result limit into query parameters. The values are fixed at construction and
 * read only when prepareRequest runs.
 */
package com.welrilia.api.gateways.illness;

import android.text.TextUtils;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.DoubleParam;
import com.api.connection.httpgateway.request.params.FloatParam;
import com.api.connection.httpgateway.request.params.IntParam;
import com.api.connection.httpgateway.request.params.Param;
import com.google.android.gms.maps.model.LatLng;
import com.welrilia.api.gateways.WelriliaSetResultGateway;
import com.welrilia.api.json_dal.AbstractJsonEntity;

import java.util.List;

public abstract class AbstractLoadMarkersGateway<T extends AbstractJsonEntity> extends WelriliaSetResultGateway<T> {

    private List<Long> sickIds;
    private LatLng latLng;
    private int limit;
    private float scale;
    
    public AbstractLoadMarkersGateway(List<Long> sickIds, LatLng latLng, int limit, float scale) {
        super();
        this.sickIds = sickIds;
        this.latLng = latLng;
        this.limit = limit;
        this.scale = scale;
    }

    @Override
    protected Request prepareRequest() {
        // sickIds and latLng are dereferenced here, so both must be non-null. Ids are
        // comma-joined, so [3, 7] is sent as ids=3,7, and an empty list gives an empty ids value.
        return new GetRequest(getMethodName(),
                new Param("ids", TextUtils.join(",", sickIds)),
                new DoubleParam("lat", latLng.latitude),
                new DoubleParam("lon", latLng.longitude),
                new FloatParam("scale", scale),
                new IntParam("limit", limit));
    }

    protected abstract String getMethodName();
}
