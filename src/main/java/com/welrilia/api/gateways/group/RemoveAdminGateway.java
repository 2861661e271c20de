/*
 * Removes a group admin through groups/removeAdmin.php; admin_id is optional and follows group_id.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.LongParam;

import java.util.ArrayList;
import java.util.List;

public class RemoveAdminGateway extends BaseGroupGateway {

  private Long adminId;

  /**
   * Leaves adminId null, so only group_id is sent; this behaves the same as the two-argument
   * constructor called with null.
   */
  public RemoveAdminGateway(String groupId) {
    super(groupId);
  }

  public RemoveAdminGateway(String groupId, Long adminId) {
    super(groupId);
    this.adminId = adminId;
  }

  @Override
  protected List<? extends BaseParam> getParams() {
    List<BaseParam> params = new ArrayList<BaseParam>();
    if (adminId != null) {
      params.add(new LongParam("admin_id", adminId));
    }
    return params;
  }

  @Override
  protected String getMethodName() {
    return "removeAdmin.php";
  }
}
