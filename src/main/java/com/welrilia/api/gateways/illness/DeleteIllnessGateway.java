/*
 * Asks the deleteReport.php endpoint to delete one report, identified by the feed id given to the
 * constructor.
 */
package com.welrilia.api.gateways.illness;

import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.connection.httpgateway.request.params.LongParam;
import com.welrilia.api.gateways.BaseResultGateway;

import java.util.Arrays;
import java.util.List;

public class DeleteIllnessGateway extends BaseResultGateway {

    private Long feedId;
    
    public DeleteIllnessGateway(final Long feedId) {
        super(true);
        this.feedId = feedId;
    }

    @Override
    protected String getMethodName() {
        return "deleteReport.php";
    }

    @Override
    protected List<? extends BaseParam> getParams() {
        // The request carries only the feed_id parameter, so the feed id is the sole key the
        // endpoint gets for the delete.
        return Arrays.asList(
                new LongParam("feed_id", feedId));
    }
}
