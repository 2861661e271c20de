/*
 * Sends a GET to groups/reportGroup.php carrying only the group_id from BaseGroupGateway and no
 * further parameters.
 */
package com.welrilia.api.gateways.group;

public class ReportGroupGateway extends BaseGroupGateway {
  public ReportGroupGateway(String groupId) {
    super(groupId);
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "reportGroup.php";
  }
}
