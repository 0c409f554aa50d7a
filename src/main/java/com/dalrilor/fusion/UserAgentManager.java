/*
 * Supplies the WebView user agent string, cached in memory and in preferences. getUserAgent falls
 * back from the in-memory value to the stored one and then to the system default. When nothing is
 * held in memory, scheduleUserAgentUpdate runs a task 15 seconds later that posts a message to a
 * handler. The handler refreshes the user agent from a new WebView at most once every 48 hours and
 * records the refresh time. The refresh writes preferences, a device profile cache and a reporter,
 * but not the in-memory field.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class UserAgentManager {


    public static UserAgentManager instance;
    public String userAgent;

    /**
     * The method is synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized UserAgentManager getInstance() {
        if (instance == null) {
            synchronized (UserAgentManager.class) {
                instance = new UserAgentManager();
            }
        }
        return instance;
    }

    public void scheduleUserAgentUpdate(Context context) {
       // Nothing is scheduled while a user agent is held in memory.
       if(!TextUtils.isEmpty(userAgent)){
           return;
       }
            final long delay = 15000; // 延迟15秒

            // Every call that passes the guard creates a new single-thread scheduler for this one
            // task.
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(new UserAgentTask(context), delay, TimeUnit.MILLISECONDS);

    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getUserAgent(Context context) {
        // Each source is tried only when the previous one gave null or empty, and the result is
        // kept in memory. Errors from the system default are swallowed, so the result can still be
        // null or empty.
        if(TextUtils.isEmpty(userAgent)){
            userAgent = PrefsUtil.getString(context,"userAgent");
        }
        try {
            if(TextUtils.isEmpty(userAgent)) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return userAgent;
    }


    public static class UserAgentTask implements Runnable {

        /**
         * The handler acts only on messages carrying this what value.
         */
        public int messageWhat = 100100;
        public final MessageHandler handler;

        public UserAgentTask(Context context) {
            handler = new MessageHandler(context) {
                @Override
                public void handle(Message msg) {
                    try {
                        if (msg != null && msg.what == messageWhat) {
                            Context handlerContext = getContext();
                            if (handlerContext == null) {
                                return;
                            }
                            long updateTime = PrefsUtil.getLong(context,"updateUserAgentTime");
                            long curTime = System.currentTimeMillis();
                            // 172800000 ms is 48 hours (48 × 3600 × 1000), so a WebView is created
                            // at most once per two-day window after a stored refresh time.
                            if (curTime - updateTime >= 172800000) {
                                WebView webView = new WebView(handlerContext);
                                WebView.setWebContentsDebuggingEnabled(false);
                                webView.getSettings().setSavePassword(false);
                                String userAgent = webView.getSettings().getUserAgentString();
                                DeviceProfile.Cache.getInstance(handlerContext).storeValue(userAgent);
                                UaReporter.update(userAgent);
                                PrefsUtil.putString(handlerContext,"userAgent",userAgent);
                                PrefsUtil.putLong(handlerContext,"updateUserAgentTime",System.currentTimeMillis());
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            };
        }

        @Override
        public void run() {
            if (handler == null) {
                return;
            }

            // Message.obtain reuses a pooled message; only its what is set before it goes to the
            // handler.
            Message message = Message.obtain();
            message.what = messageWhat;

            handler.sendMessage(message);
        }
    }
}
