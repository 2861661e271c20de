/*
 * Reports a group member through groups/reportUser.php, sending that member's id as reported_id
 * after the group_id.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.LongParam;

import java.util.Arrays;
import java.util.List;

public class ReportGroupFollowerGateway extends BaseGroupGateway {

  /**
   * Primitive, so an id is always required, and it travels under the name reported_id. The
   * constructor takes it before groupId, as DeleteMessageGateway does.
   */
  private long followerId;

  public ReportGroupFollowerGateway(long followerId, String groupId) {
    super(groupId);
    this.followerId = followerId;
  }

  @Override
  protected List<? extends BaseParam> getParams() {
    return Arrays.asList(new LongParam("reported_id", followerId));
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "reportUser.php";
  }
}
