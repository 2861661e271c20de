/*
 * Sends a GET to groups/claimGroup.php carrying only the group_id from BaseGroupGateway, since
 * getParams keeps its empty default.
 */
package com.welrilia.api.gateways.group;

public class ClaimAdminGateway extends BaseGroupGateway {
  public ClaimAdminGateway(String groupId) {
    super(groupId);
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "claimGroup.php";
  }
}
