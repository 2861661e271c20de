/*
 * Fetches the user's profile with a GET to getProfile.php that has no parameters, and parses the
 * single result into a UserJson.
 */
package com.welrilia.api.gateways.profile;

import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.interfaces.DataReader;
import com.welrilia.api.gateways.WelriliaSingleResultGateway;
import com.welrilia.api.json_dal.UserJson;

public class ProfileGateway extends WelriliaSingleResultGateway<UserJson> {

    public ProfileGateway() {
        super(true);
    }
    
    @Override
    protected UserJson prepareObject(DataReader dataReader) {
        return new UserJson(dataReader);
    }

    @Override
    protected Request prepareRequest() {
        return new GetRequest("getProfile.php");
    }
}
