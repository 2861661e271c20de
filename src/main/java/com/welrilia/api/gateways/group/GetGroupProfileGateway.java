/*
 * Fetches one group's profile, looked up by group id, Foursquare id, or both, and parses it into a
 * GroupProfileJson. It extends the typed single-result gateway rather than BaseGroupGateway, so it
 * builds the groups/ path and the optional group_id itself.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.IntParam;
import com.api.connection.httpgateway.request.params.Param;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.group.GroupProfileJson;
import com.welrilia.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class GetGroupProfileGateway extends WelriliaSingleResultGateway<GroupProfileJson> {

  private String groupId, foursquareId;

  public GetGroupProfileGateway(String groupId, String foursquareId) {
    super(true);
    this.groupId = groupId;
    this.foursquareId = foursquareId;
  }

  @Override
  protected GroupProfileJson prepareObject(DataReader dataReader) {
    return new GroupProfileJson(dataReader);
  }

  @Override
  protected Request prepareRequest() {
    List<BaseParam> params = new ArrayList<BaseParam>();

    // Each id is sent only when non-empty; with both empty the request carries per_page alone.
    if (!Utils.isEmpty(groupId)) {
      params.add(new Param("group_id", groupId));
    }

    if (!Utils.isEmpty(foursquareId)) {
      params.add(new Param("foursquare_id", foursquareId));
    }

    // Integer.MAX_VALUE is the largest int, so the request asks for no smaller page size than the
    // server will allow.
    params.add(new IntParam("per_page", Integer.MAX_VALUE));

    return new GetRequest("groups/getGroupProfile.php", params.toArray(new BaseParam[params.size()]));
  }
}
