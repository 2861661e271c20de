/*
 * Shared request builder for group endpoints: each subclass names a script through getMethodName
 * and may add parameters through getParams. prepareRequest joins them into one GET under the
 * groups/ path, with group_id first when present and then the subclass parameters in the order
 * returned.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.Param;
import com.welrilia.api.gateways.BaseResultGateway;
import com.welrilia.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseGroupGateway extends BaseResultGateway {
  /**
   * May be null or empty, as EditMessageGateway passes null; in that case no group_id is sent.
   */
  private String groupId;

  public BaseGroupGateway(String groupId) {
    super(true);
    this.groupId = groupId;
  }

  @Override
  protected Request prepareRequest() {
    List<BaseParam> params = new ArrayList<BaseParam>();
    if (!Utils.isEmpty(groupId)) {
      params.add(new Param("group_id", groupId));
    }
    // The subclass list is copied into this list and never modified, so getParams may return a
    // fixed-size Arrays.asList or the shared empty list. Example: DeleteMessageGateway with group
    // "7" yields group_id=7, then message_id.
    params.addAll(getParams());
    return new GetRequest("groups/" + getMethodName(),
        params.toArray(new BaseParam[params.size()]));
  }

  //==============================================================================================
  // Methods to implement
  //==============================================================================================
  abstract protected String getMethodName();

  //==============================================================================================
  // Methods to override
  //==============================================================================================
  protected List<? extends BaseParam> getParams() {
    return Collections.emptyList();
  }
}
