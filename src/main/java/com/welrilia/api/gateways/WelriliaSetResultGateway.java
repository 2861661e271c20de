package com.welrilia.api.gateways;

import com.api.JsonDataReader;
import com.api.connection.gateway.SetResultGateway;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.response.Response;
import com.api.interfaces.DataReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;

/**
 * A gateway of the app's web service whose reply is a JSON array of objects, one entity each.
 * Built with true, it sends the signed-in user's credentials after its own parameters.
 */
public abstract class WelriliaSetResultGateway<T> extends SetResultGateway<T> {

    private boolean authorized;

    public WelriliaSetResultGateway() {
        this(false);
    }

    public WelriliaSetResultGateway(boolean authorized) {
        this.authorized = authorized;
    }

    @Override
    protected String getBaseUri() {
        return WelriliaSingleResultGateway.BASE_URI;
    }

    @Override
    protected void completeRequest(Request request) {
        if (authorized) {
            WelriliaSingleResultGateway.addCredentials(request);
        }
    }

    /**
     * A null array (a handler found no list in the reply) reads as no entries.
     */
    @Override
    protected List<DataReader> prepareDataReaderList(Response<JsonArray> response) {
        List<DataReader> result = new ArrayList<DataReader>();
        if (response.getData() != null) {
            for (JsonElement element : response.getData()) {
                result.add(new JsonDataReader(element.getAsJsonObject()));
            }
        }
        return result;
    }

    @Override
    protected ResponseHandler<JsonArray> createResponseHandler() {
        return new ResponseHandler<JsonArray>() {
            @Override
            public JsonArray handleResponse(HttpResponse response) throws IOException {
                return WelriliaSingleResultGateway.parseBody(response).getAsJsonArray();
            }
        };
    }
}
