/*
 * Asks the group service to add an admin, contributing only an optional admin_id after the
 * group_id that BaseGroupGateway adds.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.LongParam;

import java.util.ArrayList;
import java.util.List;

public class AddAdminGateway extends BaseGroupGateway {

  /**
   * Boxed so that null can mean no admin was given; the request then carries group_id alone.
   */
  private Long adminId;

  public AddAdminGateway(String groupId, Long adminId) {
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
    return "addAdmin.php";
  }
}
