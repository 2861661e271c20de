/*
 * Downloads a list of JSON entities through a gateway on a single background thread, maps each one
 * to a local entity through a subclass and reports the results through a handler. A subclass
 * supplies the gateway and the mapping, and may hook onDownloadingSuccessful, which runs on the
 * worker before any mapping. stop shuts the pool and sets a flag that both the worker and the
 * mapping loop check. The listener is read when each posted callback runs, not when it was posted.
 */
package com.welrilia.download;

import android.os.Handler;

import com.api.connection.gateway.DomainGatewayResult;
import com.welrilia.api.gateways.WelriliaSetResultGateway;
import com.welrilia.api.json_dal.AbstractJsonEntity;
import com.welrilia.dal.interfaces.IEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractEntitiesGatewayDownloader<T extends IEntity, J extends AbstractJsonEntity> {
    private ExecutorService threadPoolExecutor;
    /**
     * Created during construction, so it binds to the constructing thread's Looper, and that
     * thread must have one.
     */
    private Handler handler = new Handler();
    private DownloadListener<T> downloadingListener;
    /**
     * Volatile because stop sets it on the caller's thread while the worker reads it.
     */
    private volatile boolean isStopped;

    public AbstractEntitiesGatewayDownloader() {
        initExecutor();
    }

    private void initExecutor() {
        // A single thread, so repeated startDownloading calls run one after another. It ends once
        // idle for a second and a later call starts a new one. After stop the pool is never
        // recreated, and startDownloading then throws RejectedExecutionException.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        threadPoolExecutor = executor;
    }

    protected abstract WelriliaSetResultGateway<J> getGateway();

    protected abstract T mapFromJsonEntityToEntity(J jsonEntity);

    public void setDownloadingListener(DownloadListener<T> downloadingListener) {
        this.downloadingListener = downloadingListener;
    }

    /**
     * Interrupts a running download and rejects later ones, but items already posted to the
     * handler are still delivered.
     */
    public void stop() {
        threadPoolExecutor.shutdownNow();
        isStopped = true;
    }

    /**
     * getGateway is called on the worker before the stop check, but the request itself only runs
     * if the downloader is not stopped.
     */
    public void startDownloading() {
        threadPoolExecutor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                WelriliaSetResultGateway<J> gateway = getGateway();
                if (!isStopped) {
                    DomainGatewayResult<List<J>> result = gateway.execute();
                    handleDomainGatewayResult(result);
                }
            }
        }));
    }

    /**
     * A non-null result counts as success even when empty. The hook runs first, then each non-null
     * mapped item gets its own onItemLoaded post, and onAllFinished follows with the same list
     * once the loop ends. Items that map to null are dropped. If the downloader is stopped
     * mid-loop the method returns, so onAllFinished is never posted. On failure the exception's
     * message is used, or the gateway error's message if there is no exception.
     */
    public void handleDomainGatewayResult(final DomainGatewayResult<List<J>> result) {
        if (result.getResult() != null) {
            onDownloadingSuccessful();
            final List<T> mappedResults = new ArrayList<T>(result.getResult().size());
            for (final J j : result.getResult()) {
                if (isStopped) {
                    return;
                }
                final T mappedResult = mapFromJsonEntityToEntity(j);
                if (mappedResult != null) {
                    mappedResults.add(mappedResult);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadingListener != null) {
                                downloadingListener.onItemLoaded(mappedResult);
                            }
                        }
                    });
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadingListener != null) {
                        downloadingListener.onAllFinished(mappedResults);
                    }
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadingListener != null) {
                        downloadingListener.onError(result.getError() != null ? result.getError().getMessage() : result.getGatewayError().getErrorMessage());
                    }
                }
            });
        }
    }

    /**
     * Hook run on the worker thread once the gateway returns a result, before any item is mapped,
     * and it is empty by default.
     */
    protected void onDownloadingSuccessful() {

    }

    public interface DownloadListener<T> {
        public void onItemLoaded(T downloadedItem);

        public void onAllFinished(List<T> downloadedItems);

        public void onError(String errorMessage);
    }
}
