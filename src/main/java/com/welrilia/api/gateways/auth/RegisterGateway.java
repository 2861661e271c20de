/*
 * Submits a new-account form as a POST to mobile/createAccount.php and parses the reply into a
 * RegistrationJson. The constructor strings map one to one onto form fields, except that the
 * single email fills both the address and its confirmation field. Password and confirmation stay
 * separate and are passed as given, so a mismatch reaches the server unchanged.
 */
package com.welrilia.api.gateways.auth;

import com.api.connection.httpgateway.request.PostRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.BooleanParam;
import com.api.connection.httpgateway.request.params.Param;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.login.RegistrationJson;

public class RegisterGateway extends WelriliaSingleResultGateway<RegistrationJson> {

  /**
   * All five values are stored as given; none is checked for null, emptiness or agreement with its
   * confirmation here.
   */
  private final String firstName, lastName, email, password, passwordConfirmation;

  public RegisterGateway(
      String firstName, String lastName, String email, String password, String passwordConfirmation) {
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
    this.password = password;
    this.passwordConfirmation = passwordConfirmation;
  }

  @Override
  protected String getBaseUri() {
    return "https://mobile.service.example/ws/v1.1";
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================

  @Override
  protected RegistrationJson prepareObject(DataReader dataReader) {
    return new RegistrationJson(dataReader);
  }

  @Override
  protected Request prepareRequest() {
    return new PostRequest("mobile/createAccount.php",
        new Param("name_first", firstName),
        new Param("name_last", lastName),
        new Param("email", email),
        new Param("email_c", email),
        new Param("passwd", password),
        new Param("passwd_c", passwordConfirmation),
        new BooleanParam("mySubmit", true));
  }

}
