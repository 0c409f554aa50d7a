/*
 * Handles a click on an app ad, trying a deep link first. Then, only if prompting is configured,
 * it shows a confirmation dialog or goes straight to a launch by package name or a background
 * download. Anything left unhandled falls back to the base click handler. Ad data and the download
 * configuration come from the inherited nativeInfo, so findAdInfo and getDownloadConfig return
 * null until it is set. A dialog result arrives as a broadcast to a one-shot PromptResultReceiver,
 * which resumes the launch-or-download path on confirm.
 */
package com.dalrilor.fusion;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.dalrilor.fusion.asnp.adn.ad.download.service.DownloadAgent;
import com.dalrilor.fusion.asnp.adn.ad.download.service.DownloadService;

/**
 * 应用下载或打开管理类
 */
public class DownloadHandler extends BaseClickHandler {
    /**
     * Set only by createDispatcher. startDownloadService reads its slot info, so createDispatcher
     * must have run before any download starts.
     */
    public BaseRewardHandler downloadController;

    @Override
    public AdEventDispatcher createDispatcher() {
        downloadController = new BaseRewardHandler();
        return downloadController;
    }

    @Override
    public void handleClick(AdMaterial.AppInfo info, View adView, int action) {
        if (info == null) {
            return;
        }
        // 尝试自拉起
        if (!TextUtils.isEmpty(info.getDeepLink()) && launchApp(adView.getContext(), info.getDeepLink())) {
            // A successful deep-link launch ends the click here. If the launch fails, the prompt
            // and download logic below still run.
            return;
        }
        // handled stays false when no prompt is configured. In that plain case the click goes
        // straight to the base handler, not to tryHandleAd.
        boolean handled = false;
        // 判断是否需要提示
        if (needsPrompt()) { // 需要
            if (shouldPrompt(action)) {// 需要二次提示
                handled = launchAppWithPrompt(adView.getContext(), info.getDownloadUrl());
            } else { // 不需要二次提示
                handled = tryHandleAd(adView.getContext(), info);
            }
        }
        // Reached when prompting is off, when the dialog could not be shown, or when neither a
        // package launch nor a valid download URL worked.
        if (!handled) {
            super.handleClick(info, adView, action);
        }
    }

    @Override
    public Bundle buildExtras(AdMaterial.AppInfo info) {
        // This branch tests the passed info but builds the extras from findAdInfo, the nativeInfo
        // app info, which may be a different object or null.
        if (info != null && !TextUtils.isEmpty(info.getMarketUrl())
                && getDownloadConfig() != null) { // 有配置
            AdMaterial.AppInfo adInfo = findAdInfo();
            boolean open;
            if (adInfo != null) {
                open = !adInfo.isRestricted();
            } else {
                // 未获取到广告数据
                open = false;
            }
            Bundle result = super.buildExtras(adInfo);
            // allow is true only when that ad info exists and is not restricted.
            result.putBoolean("allow", open);
            return result;
        }
        return super.buildExtras(info);
    }

    public final boolean tryHandleAd(Context context, AdMaterial.AppInfo info) {
        if (!TextUtils.isEmpty(info.getPackageName()) // 包名
                && tryLaunchApp(context, info.getPackageName())) { // 直接拉起
            return true;
        }
        if (!TextUtils.isEmpty(info.getDownloadUrl())) {
            // The download config comes from nativeInfo, not from the passed info.
            return startDownloadService(info.getDownloadUrl(), nativeInfo.getDownloadConfig());
        }
        return false;
    }

    /**
     * 开启下载服务
     */
    public final boolean startDownloadService(String url, DownloadOptions.Config downloadConfig) {
        // An invalid URL returns false, which sends handleClick to the base handler.
        if (UrlUtils.isValidUrl(url)) {
            AdSlot.Info slotInfo = downloadController.getSlotInfo();
            final DownloadServiceConnection serviceConnection = new DownloadServiceConnection(context,
                    url, downloadConfig, adFlag, slotInfo);
            DownloadUtils.bindDownloadService(context, serviceConnection);
            // true reports only that the bind was requested. The task itself is queued later, in
            // onServiceConnected.
            return true;
        }
        return false;
    }

    /**
     * 启动应用
     */
    public final boolean tryLaunchApp(Context context, String packageName) {
        return launchApp(context, packageName);
    }

    /**
     * 应用下载或打开前是否需要提示用户
     */
    public final boolean needsPrompt() {
        AdMaterial.AppInfo currentAdInfo = findAdInfo();
        // Prompting needs the ad's prompt switch to equal 1, a package name or download URL to act
        // on, and prompting enabled in the download config.
        if (currentAdInfo != null && currentAdInfo.getPromptSwitch() == 1) {
            String packageName = currentAdInfo.getPackageName();
            String url = currentAdInfo.getDownloadUrl();
            if (!TextUtils.isEmpty(packageName) || !TextUtils.isEmpty(url)) { // 必需有跳转方式： 自拉起或下载
                DownloadOptions.Config downloadConfig = getDownloadConfig();
                return null != downloadConfig && downloadConfig.isPromptEnabled();
            }
        }
        return false;
    }

    /**
     * 查找广告信息
     */
    public final AdMaterial.AppInfo findAdInfo() {
        if (nativeInfo != null && nativeInfo.getAppInfo() != null) {
            return nativeInfo.getAppInfo();
        }
        return null;
    }

    /**
     * 根据广告信息和点击类型判断是否需要提示用户
     */
    public final boolean shouldPrompt(int action) {
        AdMaterial.AppInfo info = findAdInfo();
        // Action 0 never prompts. Any other action prompts only when the ad enables click prompts;
        // for example, action 2 with isClickPromptEnabled true shows the dialog.
        return action != 0 && info != null && info.isClickPromptEnabled();
    }

    /**
     * 获取下载配置
     */
    public final DownloadOptions.Config getDownloadConfig() {
        if (nativeInfo != null && nativeInfo.getDownloadConfig() != null) {
            return nativeInfo.getDownloadConfig();
        }
        return null;
    }

    /**
     * 二次跳转提示后拉起应用
     */
    public final boolean launchAppWithPrompt(Context context, String downloadUrl) {
        if (getDownloadConfig() != null) {
            // 注册应用下载或打开监听
            PromptResultReceiver promptResultReceiver = new PromptResultReceiver();
            // The receiver is registered before the dialog is shown, so a result sent right after
            // display still finds it.
            registerReceiver(context, promptResultReceiver);
            DownloadSettings wrapper = nativeInfo.getDownloadConfig();
            if (wrapper != null) {
                boolean result = DownloadUtils.showDownloadPrompt(context, downloadUrl, wrapper.getPromptType());
                // If the dialog was not shown, the receiver is removed at once and false lets
                // handleClick fall back to the base handler.
                if (!result) {
                    unregisterReceiver(context, promptResultReceiver);
                }
                return result;
            }
        }
        return false;
    }

    /**
     * 注册二次确认提示结果接收器
     */
    public final void registerReceiver(Context context, PromptResultReceiver promptResultReceiver) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.asnp.ad.ACTION_DOWNLOAD_PROMPT_RESULT");
        // A null context skips registration without error; otherwise the receiver is registered on
        // the application context's hub.
        if (context != null) {
            BroadcastHub.getInstance(context.getApplicationContext()).register(promptResultReceiver, intentFilter);
        }
    }

    /**
     * 反注册二次确认提示结果接收器
     */
    public final void unregisterReceiver(Context context, PromptResultReceiver promptResultReceiver) {
        if (context != null) {
            BroadcastHub.getInstance(context.getApplicationContext()).unregister(promptResultReceiver);
        }
    }

    /**
     * 二次确认提示结果接收处理
     */
    public class PromptResultReceiver extends BroadcastReceiver {

        public PromptResultReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Only the exact values cancel and confirm act. The ad info is re-read from
                // nativeInfo when the broadcast arrives, and a null ad info ignores both.
                final String prompt = intent.getStringExtra("prompt");
                final AdMaterial.AppInfo info = findAdInfo();
                // 取消
                if ("cancel".equals(prompt) && null != info) {
                    handleCancel(context, info);
                }
                // 确认
                if ("confirm".equals(prompt) && null != info) {
                    tryHandleAd(context, info);
                }
            }
            // Unregistering on every delivery, even with a null intent, makes each receiver serve
            // a single prompt.
            unregisterReceiver(context.getApplicationContext(), this);
        }

    }

    /**
     * 下载服务监听
     */
    public static class DownloadServiceConnection implements ServiceConnection {
        public final Context context;
        public final DownloadAgent.Task downloadTask;

        public DownloadServiceConnection(Context context, String url, DownloadOptions.Config downloadConfig,
                                         String adFlag, AdSlot.Info slotInfo) {
            this.context = context.getApplicationContext();
            // The task is built up front from the URL, config, ad flag and slot info, so
            // onServiceConnected only has to queue it.
            this.downloadTask = new DownloadAgent.Task(url, downloadConfig, adFlag, slotInfo);
        }

        /**
         * 连接下载服务后添加到下载任务
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            addDownloadTask(service);
            // Unbinding right after queuing makes each connection single-use.
            context.unbindService(this);
        }

        /**
         * 添加下载任务
         */
        public final void addDownloadTask(IBinder service) {
            // Only a DownloadBinder instance is accepted. Any other binder, or a null agent, drops
            // the task quietly.
            if (service instanceof DownloadService.DownloadBinder) {
                final DownloadService.DownloadBinder downloadBinder = (DownloadService.DownloadBinder) service;
                final DownloadAgent downloadAgent = downloadBinder.getAgent();
                if (downloadAgent != null) {
                    downloadAgent.addTask(downloadTask);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

    }

}
