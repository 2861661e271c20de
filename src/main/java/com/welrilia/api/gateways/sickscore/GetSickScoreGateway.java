/*
 * Asks for the sick score at one point. The request is a GET to getSickScoreInRadius.php carrying
 * the coordinates as the double parameters "lat" and "lon", and the reply is parsed into a
 * SickScoreJson. The three overrides supply the request, the base address and the reply parsing
 * for the single-result gateway this class extends.
 */
package com.welrilia.api.gateways.sickscore;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.DoubleParam;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.SickScoreJson;

public class GetSickScoreGateway extends WelriliaSingleResultGateway<SickScoreJson> {

    /**
     * Set only by the constructor and read each time prepareRequest builds the query; no range
     * check is made on either value.
     */
    private double latitude;
    private double longitude;

    public GetSickScoreGateway(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    protected SickScoreJson prepareObject(DataReader dataReader) {
        return new SickScoreJson(dataReader);
    }

    @Override
    protected Request prepareRequest() {
        return new GetRequest("getSickScoreInRadius.php", new DoubleParam("lat", latitude), new DoubleParam("lon", longitude));
    }

    @Override
    protected String getBaseUri() {
        return "https://mobilesvc.api.example/ws/v1.1";
    }
}
