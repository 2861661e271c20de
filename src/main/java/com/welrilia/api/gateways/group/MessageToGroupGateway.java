/*
 * Posts a text message to a group through groups/submitMessage.php, sending group_id and then
 * message.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.Param;

import java.util.Arrays;
import java.util.List;

public class MessageToGroupGateway extends BaseGroupGateway {

  private String message;

  public MessageToGroupGateway(String groupId, String message) {
    super(groupId);
    this.message = message;
  }

  @Override
  protected List<? extends BaseParam> getParams() {
    // message is added as given, even when null or empty; unlike group_id, it is not filtered by
    // the base class.
    return Arrays.asList(new Param("message", message));
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "submitMessage.php";
  }
}
