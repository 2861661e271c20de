/*
 * Turns notifications for a group on or off through groups/updateNotifications.php, sending a
 * numeric notifications flag after the group_id.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.IntParam;

import java.util.Arrays;
import java.util.List;

public class GroupNotificationGateway extends BaseGroupGateway {

  private boolean notificationsOn;

  public GroupNotificationGateway(boolean notificationsOn, String groupId) {
    super(groupId);
    this.notificationsOn = notificationsOn;
  }

  @Override
  protected List<? extends BaseParam> getParams() {
    // The boolean is encoded as an int: true gives 1 and false gives 0. Note that the constructor
    // takes the flag before the group id.
    return Arrays.asList(new IntParam("notifications", !notificationsOn ? 0 : 1));
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "updateNotifications.php";
  }
}
