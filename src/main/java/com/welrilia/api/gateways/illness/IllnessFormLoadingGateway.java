/*
 * Fetches the illness forms with a GET to getIllnesses.php that has no parameters, under its own
 * base URI. prepareObject builds one IllnessFormJson from each reader it is handed.
 */
package com.welrilia.api.gateways.illness;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSetResultGateway;
import com.welrilia.api.json_dal.IllnessFormJson;

public class IllnessFormLoadingGateway extends WelriliaSetResultGateway<IllnessFormJson> {

    @Override
    protected IllnessFormJson prepareObject(DataReader dataReader) {
        return new IllnessFormJson(dataReader);
    }

    /**
     * Overrides the inherited base URI for this call only, so this endpoint is resolved against
     * this service path.
     */
    @Override
    protected String getBaseUri() {
        return "https://mobilesvc.healthreports.example/services/json/mobile";
    }
    
    @Override
    protected Request prepareRequest() {
        return new GetRequest("getIllnesses.php");
    }
}
