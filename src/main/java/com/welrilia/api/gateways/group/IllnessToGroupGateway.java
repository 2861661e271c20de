/*
 * Submits illness keyword ids and a message to one or more groups through
 * groups/submitGroupReport.php, all in a single request.
 */
package com.welrilia.api.gateways.group;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.Param;
import com.welrilia.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class IllnessToGroupGateway extends BaseGroupGateway {

  private List<Long> illnessKeywords;
  private String message;


  public IllnessToGroupGateway(List<String> groupIds, List<Long> illnessIds, String message) {
    // The group ids pass through Utils.join with a comma separator into the single group_id value.
    // If that result is empty, BaseGroupGateway leaves group_id out.
    super(Utils.join(groupIds, ","));
    this.illnessKeywords = illnessIds;
    this.message = message;
  }

  @Override
  protected List<? extends BaseParam> getParams() {
    // The illness ids are joined the same way into one keyword_id value, followed by message.
    return Arrays.asList(
        new Param("keyword_id", Utils.join(illnessKeywords, ",")),
        new Param("message", message)
    );
  }

  //==============================================================================================
  // Implemented methods
  //==============================================================================================
  @Override
  protected String getMethodName() {
    return "submitGroupReport.php";
  }
}
