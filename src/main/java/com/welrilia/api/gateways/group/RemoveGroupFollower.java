/*
 * Sends a GET to groups/removeFollow.php carrying only the group_id from BaseGroupGateway, since
 * getParams keeps its empty default.
 */
package com.welrilia.api.gateways.group;

public class RemoveGroupFollower extends BaseGroupGateway {
  public RemoveGroupFollower(String groupId) {
    super(groupId);
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "removeFollow.php";
  }
}
