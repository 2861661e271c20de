/*
 * Base for the web service's gateways whose reply is one JSON object, and source of the base
 * address, credentials and body parsing that WelriliaSetResultGateway also uses. A request goes to
 * BASE_URI with the subclass's parameters, and completeRequest then appends credentials when
 * authorized. The response handler turns the body into a JsonObject through parseBody, and
 * prepareDataReader wraps it in a JsonDataReader for reading.
 */
package com.welrilia.api.gateways;

import com.api.JsonDataReader;
import com.api.connection.gateway.SingleResultGateway;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.Param;
import com.api.connection.httpgateway.response.Response;
import com.api.interfaces.DataReader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrilia.AppSettings;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * A gateway of the app's web service whose reply is one JSON object. Built with true, it sends
 * the signed-in user's credentials after its own parameters.
 */
public abstract class WelriliaSingleResultGateway<T> extends SingleResultGateway<T, JsonObject> {

    /**
     * Package-private so the set-result gateway in this package uses the same root.
     */
    static final String BASE_URI = "https://mobilesvc.healthreports.example/ws/v1.0";

    private boolean authorized;

    public WelriliaSingleResultGateway() {
        this(false);
    }

    public WelriliaSingleResultGateway(boolean authorized) {
        this.authorized = authorized;
    }

    @Override
    protected String getBaseUri() {
        return BASE_URI;
    }

    @Override
    protected void completeRequest(Request request) {
        // False leaves the request as the subclass built it.
        if (authorized) {
            addCredentials(request);
        }
    }

    @Override
    protected DataReader prepareDataReader(Response<JsonObject> response) {
        return new JsonDataReader(response.getData());
    }

    @Override
    protected ResponseHandler<JsonObject> createResponseHandler() {
        return new ResponseHandler<JsonObject>() {
            @Override
            public JsonObject handleResponse(HttpResponse response) throws IOException {
                return parseBody(response).getAsJsonObject();
            }
        };
    }

    static void addCredentials(Request request) {
        // Read from AppSettings at the time of each request, so the values are those of the user
        // signed in then.
        request.addParam(new Param("user_id", AppSettings.getUserIdStr()));
        request.addParam(new Param("ehash", AppSettings.getEHash()));
        request.addParam(new Param("phash", AppSettings.getPHash()));
    }

    /**
     * Any status other than 200 fails; the body is parsed as JSON.
     */
    static JsonElement parseBody(HttpResponse response) throws IOException {
        StatusLine statusLine = response.getStatusLine();
        // Any other code, such as 404 or 500, throws with the code and status line, and the body
        // is not read.
        if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
            throw new HttpResponseException(statusLine.getStatusCode(), statusLine.toString());
        }
        // EntityUtils uses the charset the reply declares and UTF-8 only when it declares none.
        String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
        // The caller picks the shape; getAsJsonObject or getAsJsonArray throws if the reply has
        // the other one.
        return new JsonParser().parse(body);
    }
}
