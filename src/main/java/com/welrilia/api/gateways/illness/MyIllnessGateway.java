/*
 * Downloads the user's reports and mirrors them into local storage. The request asks
 * getUserReports.php with per_page set to the largest int, so page size puts no practical cap on
 * the count. The custom response handler pulls the reports array out of the wrapping JSON object,
 * and its elements are parsed as MyIllnessJson. loadMyIllness runs the gateway asynchronously,
 * replaces the stored MyIllness rows with the downloaded set, and then passes the result to an
 * optional caller handler.
 */
package com.welrilia.api.gateways.illness;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.LongParam;
import com.api.interfaces.DataReader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrilia.api.gateways.WelriliaSetResultGateway;
import com.welrilia.api.json_dal.MyIllnessJson;
import com.welrilia.bll.controllers.MyIllnessController;
import com.welrilia.dal.entities.illness.MyIllness;
import com.welrilia.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;

public class MyIllnessGateway extends WelriliaSetResultGateway<MyIllnessJson> {

    @Override
    protected String getBaseUri() {
        return "https://mobilesvc.healthreports.example/ws/v1.1";
    }
    
    @Override
    protected MyIllnessJson prepareObject(DataReader dataReader) {
        return new MyIllnessJson(dataReader);
    }
    
    public MyIllnessGateway() {
        super(true);
    }

    @Override
    protected Request prepareRequest() {
        return new GetRequest("getUserReports.php", new LongParam("per_page", Integer.MAX_VALUE));
    }
    
    /**
     * The server wraps the list in an object, so this handler returns just the reports array
     * rather than the whole object.
     */
    @Override
    protected ResponseHandler<JsonArray> createResponseHandler() {
        return new ResponseHandler<JsonArray>(){
            @Override
            public JsonArray handleResponse(
                    HttpResponse response) throws ClientProtocolException, IOException {
                StatusLine statusLine = response.getStatusLine();
                int statusCode = statusLine.getStatusCode();
                // Any status other than 200 becomes an HttpResponseException that carries the
                // status line, so no body is parsed for error replies.
                if (statusCode != HttpStatus.SC_OK) {
                    throw new HttpResponseException(statusCode, statusLine.toString());
                }
                HttpEntity entity = response.getEntity();
                // Starts empty, so a response without an entity yields zero reports rather than
                // null. If the body has no reports member, Gson's getAsJsonArray returns null
                // instead.
                JsonArray reports = new JsonArray();
                if (entity != null) {
                    InputStream content = entity.getContent();
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(StreamUtils.fromInputStreamToString(content) ).getAsJsonObject();
                    reports = jsonObject.getAsJsonArray("reports");
                }
                return reports;
            }
        };
    }
    
    /**
     * Convenience overload for callers that only need the local store refreshed.
     */
    public static void loadMyIllness() {
        loadMyIllness(null);
    }
    
    public static void loadMyIllness(final DomainGatewayHandler handler) {
        MyIllnessGateway gateway = new MyIllnessGateway();
        gateway.executeAsync(new DomainGatewayHandler<List<MyIllnessJson>>() {
            @Override
            public void handleDomainGatewayResult(
                    DomainGatewayResult<List<MyIllnessJson>> domainResult) {
                // The local data is rewritten only when a result list arrived; on failure the
                // stored reports are kept. An empty list still clears them.
                if (domainResult != null && domainResult.getResult() != null) {
                    MyIllnessController myIllnessManager = new MyIllnessController();
                    // deleteAll runs before the inserts, so reports removed on the server do not
                    // linger and the store ends up matching the download.
                    myIllnessManager.deleteAll();
                    for (MyIllnessJson userIllnessJson : domainResult.getResult()) {
                        MyIllness myIllness = new MyIllness();
                        myIllness.setReportId(userIllnessJson.getId());
                        myIllness.setIllnessFormId(userIllnessJson.getIllnessForm());
                        myIllness.setIllnessWord(userIllnessJson.getIllnessWord());
                        myIllness.setTimeStamp(userIllnessJson.getTimeStamp());
                        myIllness.setLat(userIllnessJson.getLat());
                        myIllness.setLon(userIllnessJson.getLon());
                        myIllnessManager.insert(myIllness);
                    }
                }                

                // The caller's handler runs in every case, including failures and null results,
                // and always after the local store was updated.
                if (handler != null) {
                    handler.handleDomainGatewayResult(domainResult);
                }
            }
        });
    }
}
