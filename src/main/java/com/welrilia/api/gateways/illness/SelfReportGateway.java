/*
 * Submits a self-report for a location and parses the reply into one SelfReportResultJson. lat,
 * lon and id are always sent; timestamp and temp are added only when they are non-null.
 */
package com.welrilia.api.gateways.illness;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.DoubleParam;
import com.api.connection.httpgateway.request.params.FloatParam;
import com.api.connection.httpgateway.request.params.LongParam;
import com.api.interfaces.DataReader;
import com.google.android.gms.maps.model.LatLng;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.SelfReportResultJson;

import java.util.ArrayList;
import java.util.List;

public class SelfReportGateway extends WelriliaSingleResultGateway<SelfReportResultJson> {
    
    private LatLng target;
    private String report;
    private Long id;
    private Long sHealthTime;
    private Float temp;
    
    public SelfReportGateway(LatLng target, String report, Long id, Long sHealthTime, Float temp) {
        super(true);
        this.target = target;
        this.report = report;
        this.id = id;
        this.sHealthTime = sHealthTime;
        this.temp = temp;
    }

    @Override
    protected SelfReportResultJson prepareObject(DataReader dataReader) {
        return new SelfReportResultJson(dataReader);
    }

    @Override
    protected Request prepareRequest() {
        // Parameters go into a list first because their count depends on the optional fields; the
        // list is then copied into the array GetRequest takes.
        List<BaseParam> params = new ArrayList<BaseParam>();
        params.add(new DoubleParam("lat", target.latitude));
        params.add(new DoubleParam("lon", target.longitude));
        // id is unboxed with longValue, so a null id fails here; target must also be non-null.
        params.add(new LongParam("id", this.id.longValue()));
        // With both optional values null, only the three fixed parameters are sent.
        if (sHealthTime != null){
            params.add(new LongParam("timestamp", this.sHealthTime.longValue()));
        }
        if (temp != null){
            params.add(new FloatParam("temp", this.temp.floatValue()));
        }
        return new GetRequest("mobile/selfReport.php", params.toArray(new BaseParam[params.size()]));
    }

}
