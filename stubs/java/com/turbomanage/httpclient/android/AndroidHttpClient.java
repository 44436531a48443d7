/*
 * Stand-in for basic-http-client's com.turbomanage.httpclient.android.AndroidHttpClient, written for
 * this project: the served AsyncHttpClient with an executor that runs each request (with the served
 * client's retries, AsyncHttpClient.tryMany) on a background thread and delivers onComplete/onError
 * on the main (UI) thread. onError always gets a non-null Exception.
 */
package com.turbomanage.httpclient.android;

import android.os.Handler;
import android.os.Looper;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class AndroidHttpClient extends AsyncHttpClient {

    /**
     * Only the base-URL constructor exists here. The library also offers a no-argument constructor
     * and one taking a RequestHandler.
     */
    public AndroidHttpClient(String baseUrl) {
        super(BackgroundExecutorFactory.INSTANCE, baseUrl);
    }

    /** Hands each request to a background thread and the outcome back to the main looper. */
    static final class BackgroundExecutorFactory implements AsyncRequestExecutorFactory {
        static final BackgroundExecutorFactory INSTANCE = new BackgroundExecutorFactory();

        private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
        private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "AndroidHttpClient-" + THREAD_COUNT.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });

        @Override
        public AsyncRequestExecutor getAsyncRequestExecutor(final AsyncHttpClient client,
                final AsyncCallback callback) {
            return new AsyncRequestExecutor() {
                @Override
                public void execute(final HttpRequest request) {
                    final Handler ui = new Handler(Looper.getMainLooper());
                    POOL.execute(new Runnable() {
                        @Override
                        public void run() {
                            HttpResponse response = null;
                            Exception error = null;
                            try {
                                response = client.tryMany(request);
                                if (response == null) {
                                    error = new IOException("No response for " + request.getPath());
                                }
                            } catch (Exception e) {
                                error = e;
                            }
                            final HttpResponse finalResponse = response;
                            final Exception finalError = error;
                            ui.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback == null) {
                                        return;
                                    }
                                    if (finalError != null) {
                                        callback.onError(finalError);
                                    } else {
                                        callback.onComplete(finalResponse);
                                    }
                                }
                            });
                        }
                    });
                }
            };
        }
    }
}
