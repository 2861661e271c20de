/*
 * Deletes a group message by sending its message_id after the group_id, through BaseGroupGateway's
 * GET to groups/deleteMessage.php.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.LongParam;

import java.util.Arrays;
import java.util.List;

public class DeleteMessageGateway extends BaseGroupGateway {

  /**
   * Primitive long, so a message id is always required. The constructor takes it before the group
   * id, the reverse of AddAdminGateway's order.
   */
  private long messageId;

  public DeleteMessageGateway(long messageId, String groupId) {
    super(groupId);
    this.messageId = messageId;
  }

  @Override
  protected List<? extends BaseParam> getParams() {
    return Arrays.asList(new LongParam("message_id", messageId));
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "deleteMessage.php";
  }
}
