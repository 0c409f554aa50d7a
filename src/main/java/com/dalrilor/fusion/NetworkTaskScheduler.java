package com.dalrilor.fusion;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shared queue of URL requests, sent every 10 seconds while the network is up.
 */
public class NetworkTaskScheduler {
    public boolean hasNetworkPermission;
    public Timer timer;
    public static NetworkTaskScheduler instance;
    public List<PendingRequest> pendingRequests = Collections.synchronizedList(new ArrayList<>());

    public class PendingRequest {
        public String url;
        public int retryCount;

        public PendingRequest(String url) {
            this.url = url;
            this.retryCount = 0;
        }
    }

    /**
     * The first caller's context decides hasNetworkPermission for the life of the instance.
     */
    public static NetworkTaskScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkTaskScheduler(context);
        }
        return instance;
    }

    public NetworkTaskScheduler(Context context) {
        if (context != null) {
            // A null context leaves the flag false, so isNetworkAvailable then always reports
            // true.
            hasNetworkPermission = context.getPackageManager()
                    .checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName())
                    == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * Queues a request of url, tried up to three times while the network is up.
     */
    public synchronized void enqueue(String url, Context context) {
        PendingRequest request = new PendingRequest(url);
        pendingRequests.add(request);
        startTimer(context);
    }

    public final void startTimer(final Context context) {
        if (timer == null) {
            // Weak so the timer does not keep the context alive; once it is collected the timer
            // stops and pending requests stay queued.
            WeakReference<Context> contextRef = new WeakReference<>(context);
            timer = new Timer();
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    Context weakContext = contextRef.get();
                    if (weakContext != null) {
                        // One tick drains the whole queue; each request goes out on its own task.
                        while (!pendingRequests.isEmpty() && isNetworkAvailable(weakContext)) {
                            final PendingRequest request = pendingRequests.remove(0);
                            // 每个请求最多重试 3 次
                            if (request.retryCount < 3) {
                                new HttpRequestTask(false, true) {
                                    @Override
                                    public String getUrl() {
                                        return request.url;
                                    }

                                    public void handleResponse(final HttpResult response) {
                                        // 无响应或连接失败时重新入队
                                        if (response == null || (!response.isSuccessful() && response.getErrorType() == ErrorType.CONNECTION_FAILURE)) {
                                            request.retryCount++;
                                            // A requeued entry waits for the next tick; if the
                                            // timer has already stopped on an empty list, it waits
                                            // until the next enqueue restarts it.
                                            pendingRequests.add(request);
                                        }
                                    }

                                    @Override
                                    public void onPostExecute(Object result) {
                                        handleResponse((HttpResult) result);
                                    }

                                }.execute();
                            }
                        }
                        // Under enqueue's lock, so a request enqueued meanwhile keeps the timer.
                        synchronized (NetworkTaskScheduler.this) {
                            if (pendingRequests.isEmpty()) {
                                stopTimer();
                            }
                        }
                    } else {
                        stopTimer();
                    }
                }
            }, 10000, 10000);
        }
    }

    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // A cancelled Timer cannot be rescheduled, so nulling it lets startTimer create a new
            // one.
            timer = null;
        }
    }

    /**
     * Without the permission, or on any error, this assumes a connection so requests still go out;
     * a null context counts as offline.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            if (!hasNetworkPermission) {
                return true;
            }
            if (context != null) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = null;
                if (mConnectivityManager != null) {
                    mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                }
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    return true;
                } else {
                    return false;
                }
            }
            return false;
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
    }
}
