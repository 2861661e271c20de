/*
 * Changes a message's text through groups/editMessage.php, identifying the message by message_id
 * alone.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.LongParam;

import java.util.Arrays;
import java.util.List;

public class EditMessageGateway extends BaseGroupGateway {

  private long messageId;
  private String message;

  public EditMessageGateway(long messageId, String message) {
    // Passing null makes BaseGroupGateway skip group_id, so the request carries only message_id
    // and then message.
    super(null);
    this.messageId = messageId;
    this.message = message;
  }

  @Override
  protected List<? extends BaseParam> getParams() {
    // The text goes out as a BaseParam, while the other group gateways send text through Param.
    return Arrays.asList(
        new LongParam("message_id", messageId),
        new BaseParam("message", message));
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "editMessage.php";
  }
}
