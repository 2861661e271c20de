/*
 * Requests a forecast for a map position plus a place name and zip code, and parses the reply into
 * a ForecastJson. It does not override getBaseUri, so the superclass's implementation decides the
 * host.
 */
package com.welrilia.api.gateways.forecast;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.DoubleParam;
import com.api.connection.httpgateway.request.params.Param;
import com.api.interfaces.DataReader;
import com.google.android.gms.maps.model.LatLng;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.ForecastJson;

public class GetForecastGateway extends WelriliaSingleResultGateway<ForecastJson> {

  /**
   * Must be non-null before prepareRequest runs, which reads latitude and longitude from it
   * directly.
   */
  private LatLng latLng;
  private String location, zip;

  public GetForecastGateway(LatLng latLng, String location, String zip) {
    this.latLng = latLng;
    this.location = location;
    this.zip = zip;
  }

  @Override
  protected ForecastJson prepareObject(DataReader dataReader) {
    return new ForecastJson(dataReader);
  }

  @Override
  protected Request prepareRequest() {
    // loc and zip are added even when null or empty; how Param encodes such values is left to that
    // class.
    return new GetRequest("getForecast.php",
        new DoubleParam("lat", latLng.latitude),
        new DoubleParam("lon", latLng.longitude),
        new Param("loc", location),
        new Param("zip", zip)
    );
  }
}
