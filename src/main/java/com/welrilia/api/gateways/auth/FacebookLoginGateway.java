/*
 * Builds the request that exchanges a Facebook access token for a login result, and turns the
 * response reader into a FacebookLoginJson. The superclass decides when prepareRequest and
 * prepareObject are called.
 */
package com.welrilia.api.gateways.auth;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.Param;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.login.FacebookLoginJson;

public class FacebookLoginGateway extends WelriliaSingleResultGateway<FacebookLoginJson> {

  /**
   * Sent unchanged as the facebook_token parameter of a GET; nothing here checks it for null or
   * empty.
   */
  private final String accessToken;

  public FacebookLoginGateway(String accessToken) {
    this.accessToken = accessToken;
  }

  @Override
  protected String getBaseUri() {
    return "https://mobile.service.example/ws/v1.1";
  }

  @Override
  protected FacebookLoginJson prepareObject(DataReader dataReader) {
    return new FacebookLoginJson(dataReader);
  }

  @Override
  protected Request prepareRequest() {
    return new GetRequest("mobile/facebookLogin.php",
        new Param("facebook_token", accessToken));
  }

}
