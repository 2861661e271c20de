/*
 * Base for calls to the app's web service that answer with only a status and a message. A subclass
 * names the method and may add parameters; prepareRequest turns them into a GET, the parent adds
 * credentials when built with true, and prepareObject wraps the reply's reader in a BaseEntity.
 * All five executeAsync overloads end in the four-argument form, which shows an optional progress
 * dialog, closes it when the handler runs, toasts as needed and calls the ResultCallback.
 */
package com.welrilia.api.gateways;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.api.connection.gateway.DomainGatewayResult;
import com.api.connection.gateway.interfaces.DomainGatewayHandler;
import com.api.connection.httpgateway.request.GetRequest;
import com.api.connection.httpgateway.request.Request;
import com.api.connection.httpgateway.request.params.BaseParam;
import com.api.interfaces.DataReader;
import com.welrilia.api.json_dal.validationentities.BaseEntity;

import java.util.Collections;
import java.util.List;

/**
 * A GET of getMethodName() with getParams() whose reply is a status and a message.
 */
public abstract class BaseResultGateway extends WelriliaSingleResultGateway<BaseEntity> {

    /**
     * onSuccess runs on the main thread when the reply's status is "success", onFailure after any
     * other reply or a failed request, once its message is toasted.
     */
    public static class ResultCallback<T> {
        /**
         * Both methods do nothing by default, so a caller overrides only the outcome it needs.
         */
        public void onSuccess(T result) {
        }

        public void onFailure() {
        }
    }

    /**
     * True makes each request carry the user id and both hashes from AppSettings.
     */
    public BaseResultGateway(boolean authorized) {
        super(authorized);
    }

    protected abstract String getMethodName();

    /**
     * The list's order is the order of the GET's parameters; credentials, if any, come after them.
     */
    protected List<? extends BaseParam> getParams() {
        return Collections.emptyList();
    }

    @Override
    protected Request prepareRequest() {
        List<? extends BaseParam> params = getParams();
        // The array is sized to the list, so with the default empty list the request has the
        // method name and any credentials only.
        return new GetRequest(getMethodName(), params.toArray(new BaseParam[params.size()]));
    }

    @Override
    protected BaseEntity prepareObject(DataReader dataReader) {
        return new BaseEntity(dataReader);
    }

    public void executeAsync(Activity activity, ResultCallback<BaseEntity> callback) {
        // The shorter overloads pass no progress text (no dialog), false for the success toast and
        // a null callback, each where the caller gave none.
        executeAsync(activity, null, false, callback);
    }

    public void executeAsync(Activity activity, String progressText, ResultCallback<BaseEntity> callback) {
        executeAsync(activity, progressText, false, callback);
    }

    public void executeAsync(Activity activity, String progressText, boolean showMessage) {
        executeAsync(activity, progressText, showMessage, null);
    }

    public void executeAsync(Activity activity, boolean showMessage, ResultCallback<BaseEntity> callback) {
        executeAsync(activity, null, showMessage, callback);
    }

    /**
     * progressText, when not null, is shown in a progress dialog until the reply arrives.
     * showMessage toasts the server's message on success; a failure always toasts its message.
     */
    public void executeAsync(final Activity activity, String progressText, final boolean showMessage,
                             final ResultCallback<BaseEntity> callback) {
        // The dialog appears at once, before the request is sent, and stays until the handler
        // runs.
        final ProgressDialog progressDialog = progressText == null ? null : ProgressDialog.show(activity, null, progressText);
        executeAsync(new DomainGatewayHandler<BaseEntity>() {
            @Override
            public void handleDomainGatewayResult(DomainGatewayResult<BaseEntity> result) {
                // Dismissed only while it is still showing.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                BaseEntity entity = result.getResult();
                // A null entity means no reply could be read; a non-null one that is not valid is
                // the server saying no.
                if (entity != null && entity.isValid()) {
                    if (showMessage) {
                        Toast.makeText(activity, entity.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (callback != null) {
                        callback.onSuccess(entity);
                    }
                } else {
                    // The server's own message when a reply arrived, otherwise the gateway's error
                    // text.
                    String message = entity != null ? entity.getMessage() : result.getGatewayError().getErrorMessage();
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    if (callback != null) {
                        // onFailure gets no details; the message has already been shown.
                        callback.onFailure();
                    }
                }
            }
        });
    }
}
