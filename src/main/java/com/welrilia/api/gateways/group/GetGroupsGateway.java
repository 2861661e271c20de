/*
 * Lists groups by location and search keywords, optionally only the user's own groups, with
 * optional paging, and parses the reply into a GetGroupsJson. location and search are added on
 * every request, even when null; the remaining parameters are appended only when set.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.IntParam;
import com.api.connection.httpgateway.request.params.Param;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.group.GetGroupsJson;

import java.util.ArrayList;
import java.util.List;

public class GetGroupsGateway extends WelriliaSingleResultGateway<GetGroupsJson> {

  private String location, searchKeywords;
  private boolean myGroups;
  /**
   * -1 marks a value as unset; the three-argument constructor leaves both at -1, so neither
   * per_page nor start_index is sent.
   */
  private int perPage = -1, startIndex = -1;


  public GetGroupsGateway(String location, String searchKeywords, boolean myGroups) {
    super(true);
    this.location = location;
    this.searchKeywords = searchKeywords;
    this.myGroups = myGroups;
  }

  public GetGroupsGateway(String location, String searchKeywords, boolean myGroups, int perPage, int startIndex) {
    super(true);
    this.location = location;
    this.searchKeywords = searchKeywords;
    this.myGroups = myGroups;
    this.perPage = perPage;
    this.startIndex = startIndex;
  }

  @Override
  protected GetGroupsJson prepareObject(DataReader dataReader) {
    return new GetGroupsJson(dataReader);
  }

  @Override
  protected Request prepareRequest() {
    List<BaseParam> params = new ArrayList<BaseParam>();
    params.add(new Param("location", location));
    params.add(new Param("search", searchKeywords));

    // my_groups is sent as 1 when true and omitted entirely when false, never sent as 0.
    if (myGroups) {
      params.add(new IntParam("my_groups", 1));
    }

    // Any value other than -1 is sent, including 0; for example perPage 20 and startIndex 40 add
    // per_page=20, then start_index=40.
    if (perPage != -1) {
      params.add(new IntParam("per_page", perPage));
    }

    if (startIndex != -1) {
      params.add(new IntParam("start_index", startIndex));
    }

    return new GetRequest("groups/getGroups.php",
        params.toArray(new BaseParam[params.size()]));
  }
}
