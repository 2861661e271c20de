/*
 * Sends a GET to groups/addFollow.php carrying only the group_id from BaseGroupGateway, since
 * getParams keeps its empty default.
 */
package com.welrilia.api.gateways.group;

public class AddGroupFollowerGateway extends BaseGroupGateway {
  public AddGroupFollowerGateway(String groupId) {
    super(groupId);
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "addFollow.php";
  }
}
