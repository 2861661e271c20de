/*
 * Sends an email and password as a POST to mobile/checkLogin.php and parses the response into a
 * LoginPassJson. It returns the same base URI as the other auth gateways in this package.
 */
package com.welrilia.api.gateways.auth;

import com.api.connection.httpgateway.request.PostRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.login.LoginPassJson;

public class LoginGateway extends WelriliaSingleResultGateway<LoginPassJson> {

  private final String email;
  /**
   * Both credentials are kept for the gateway's lifetime and sent as given; no trimming, null
   * check or validation happens here.
   */
  private final String password;

  public LoginGateway(String email, String password) {
    this.email = email;
    this.password = password;
  }

  @Override
  protected String getBaseUri() {
    return "https://mobile.service.example/ws/v1.1";
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================

  @Override
  protected LoginPassJson prepareObject(DataReader dataReader) {
    return new LoginPassJson(dataReader);
  }

  @Override
  protected Request prepareRequest() {
    // Parameters go out in the order email, then password, both as BaseParam rather than the Param
    // type the other auth gateways use.
    return new PostRequest("mobile/checkLogin.php",
        new BaseParam("email", email),
        new BaseParam("password", password));
  }
}
