/*
 * Hosts a watch-face designer web page in a WebView, served by a local HTTP server from the app's
 * external files folder, and turns the page's design into a packaged binary. On start it fetches a
 * remote JSON config, makes sure the engine zip is extracted into the served folder (from a
 * bundled asset, a cached copy or a download), then loads the page and shows a start-up dialog.
 * The page reaches back through the "plusApp" JavaScript bridge; make() asks it for a canvas
 * preview, writePreviewImg stores it, and doMake packages the project on a worker thread and
 * offers install or download. Worker threads hand every UI change back through a main-looper
 * Handler, and ajaxConfigs must run before anything reads engineConfig.
 */
package com.evdalio.ble.design;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.edmodo.cropper.CropImageView;
import com.evdalio.ble.BLEActivityMi8;
import com.evdalio.ble.BLEActivityMi8BleNew;
import com.evdalio.ble.BLEActivityMi8Pro;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.design.http.HttpManager;
import com.evdalio.mi8wf.pack.WfWriter;
import com.evdalio.mi8wf.pack.pojo.BizException;
import com.evdalio.mi8wf.pack.pojo.WatchFaceDef;
import com.evdalio.mi8wf.util.BaseUtil;
import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import app.ble.support.BitmapUtils;
import app.ble.support.BytesFileWriter;
import app.ble.support.ZipUtil;
import app.ble.support.FileTransferClient;
import app.ble.support.ProgressListener;
import app.ble.support.ToastUtils;

import ui.ConfirmDialog;

import callback.Callback;

import tech.dratera.watchface.R;

public class DesignActivityMi8 extends BaseActivity {

    /**
     * Folder names under the external files folder: enginePath is the served root, and
     * engineTmpPath holds the cached engine zip between runs.
     */
    public static String enginePath = "engine";
    public static String engineTmpPath = "engine_tmp";
    /**
     * Name of the working project folder under mi8wf; the packager, auto-save, project zip and
     * setBasePg call all point at this folder.
     */
    public static final String selfPG = "selfBasePgFd";
    /**
     * Shared-preference key for the folder of the last picked project zip, used as the file
     * picker's start folder.
     */
    public static final String LAST_SELECT_FOLDER = "LAST_SELECT_FOLDER";
    // 测试模式
    public boolean testModel = false;
    /**
     * When testModel is true, ajaxConfigs replaces the configured net-disk URL and length with
     * testURL and testSize.
     */
    public String testURL = "https://share.example/engine";
    public int testSize = 62257258;
    /**
     * Request code for the LFilePicker project picker; its result is handled in onActivityResult.
     */
    int FILE_SELECT_REQUESTCODE_FROM_ACTIVITY = 1000;

    /**
     * 使用本地HTTP服务
     */
    public boolean localFlag = true;
    /**
     * The "wfs" object of the remote config, filled by ajaxConfigs.
     */
    public JSONObject configJson;
    /**
     * Root folder served by HttpManager; the engine zip is extracted here and the project lives in
     * mi8wf/selfBasePgFd below it.
     */
    public String httpServerBasePath;
    /**
     * Set in onCreate to wf_design.bin directly in the external files folder, a different file
     * from binDownloadPath inside the engine folder.
     */
    public String designBinPath;
    /**
     * 选择照片的requestCode
     */
    int REQUEST_TAKE_PHOTOES = 2001;
    /**
     * 裁剪照片的requestCode
     */
    int CROP_REQ_CODE = 2002;
    /**
     * Bridge object registered as "plusApp"; it receives picked images and crop results and runs
     * page commands.
     */
    WebViewInterfaceMi8 webViewInterface;
    private WebView webView = null;
    /**
     * MAC filter from the launching intent, passed unchanged to whichever install activity
     * installWf starts.
     */
    private String limitMac = "";
    /**
     * Prefix for the config request, taken from the intent; ajaxConfigs appends the config path to
     * it.
     */
    private String baseUrl = "";
    /**
     * From the "donate" extra; doMake allows Bluetooth one-tap install only when this is true.
     */
    public boolean donate = false;
    //裁剪图片用的控件
    private CropImageView cropImageView;
    /**
     * Row holding the crop, rotate, ratio and no-crop buttons; visible only while the crop view
     * is.
     */
    private LinearLayout controlBtn;
    private Button cropBtn;
    private Button rotateBtn;
    /**
     * True from cropPhoto until the crop is applied, skipped or cancelled with back;
     * dispatchKeyEvent uses it to decide whether back closes the crop view.
     */
    private boolean onCrop = false;

    /**
     * Target crop size sent with the cropped image; -1 in both means free aspect ratio, set
     * otherwise only when the user confirms numbers in the ratio dialog.
     */
    private int cropWidth = -1;
    private int cropHeight = -1;
    /**
     * Uncropped bitmap given to cropPhoto; the no-crop button sends it as is and the ratio dialog
     * shows its size as the upper limit.
     */
    private Bitmap cropImg;
    /**
     * Chosen by doMake only after packaging succeeds (BLEFLAG is "1" and donate is true);
     * installWf reads it to pick the install path.
     */
    private boolean bleInstall = false;


    /**
     * Debug logging helper used across the class.
     */
    private void addLog(String log) {
        Log.d("tag", log);
    }

    /**
     * Packaged watch-face output inside the served folder, so openUrl("wf_design.bin") serves this
     * file.
     */
    private String binDownloadPath;
    /**
     * Preview written by writePreviewImg and read back by doMake for scaling; also served as
     * "wf_preview.png".
     */
    private String binPreviewPath;



    /**
     * JSON text from the page, stored by make() and parsed by doMake on its worker thread.
     */
    private String makeParam = "";



    /**
     * Logs load progress and page titles; alerts are accepted at once so page scripts never wait
     * on a dialog.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override//网页加载
        public void onProgressChanged(WebView view, int newProgress) {
            addLog("onProgressChanged " + newProgress);
        }

        @Override//网页标题
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            Log.i("webview", "网页标题:" + title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Confirming the JsResult and returning true tells WebView the alert is handled, so no
            // native alert dialog appears.
            result.confirm();
            return true;
        }

    };
    /**
     * Returning the default result keeps navigation inside this WebView instead of handing URLs to
     * another app.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        // 防止加载网页时调起系统浏览器
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("webview", "拦截url:" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    };

    /**
     * Synchronous request for the config, run on the worker thread started by initResFile via
     * initDatas. The same text is parsed twice, once for "wfs" and once for "engine" mapped to
     * WfConfig. On failure it only shows a toast, so on a first run engineConfig stays null and
     * the engineConfig.getUrl() call in initDatas throws, which reaches initResFile's error
     * callback.
     */
    private void ajaxConfigs() {
        FileTransferClient.HttpResult ret = new FileTransferClient.HttpResult();
        boolean ok = new FileTransferClient().fetch(baseUrl + "config/json/wf_make_mi8", ret);
        if (ok && ret.text != null) {
            //支持的表盘json
            configJson = JSON.parseObject(ret.text).getJSONObject("wfs");
            //引擎配置
            engineConfig = JSON.parseObject(ret.text).getObject("engine", WfConfig.class);
            // Test mode overrides the net-disk fields only; url, name and useWangPan stay as
            // configured.
            if (testModel) {
                engineConfig.setWangPanLength(testSize);
                engineConfig.setWangPanUrl(testURL);
            }
        } else {
            ToastUtils.showToast(this.getContext(), "获取配置失败");
        }
    }

    /**
     * Packages the current project on a new thread: sets the packager's device type, decides on
     * Bluetooth install, writes a scaled preview into the project images, maps CODE.JSONCONFIG to
     * WatchFaceDef and writes the packaged bytes to binDownloadPath. It expects writePreviewImg to
     * have written binPreviewPath and make() to have set makeParam. Success posts hideLoading and
     * the result dialog to the main thread; any failure posts only hideLoading.
     */
    private void doMake() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // These device types are packaged as "mi8pro", with DEVICE_TYPE_DETAIL "N66"
                    // only for N66 and empty for the rest; other types keep the value set in
                    // onCreate. The deviceType field itself is untouched, so "rw4" is packaged as
                    // mi8pro yet still gets a 234x270 preview below.
                    if ("rw4".equals(deviceType) || "N66".equals(deviceType) || "N67".equals(deviceType)
                            || "o65".equals(deviceType) || "o66".equals(deviceType)
                            || "p65".equals(deviceType) || "P67".equals(deviceType) || "q66".equals(deviceType)) {
                        //device_type对应具体
                        if ("N66".equals(deviceType)) {
                            BaseUtil.DEVICE_TYPE_DETAIL = "N66";
                        } else {
                            BaseUtil.DEVICE_TYPE_DETAIL = "";
                        }
                        BaseUtil.DEVICE_TYPE = "mi8pro";
                    }

                    JSONObject jsonParam = JSON.parseObject(makeParam);
                    boolean useBle = false;
                    // BLEFLAG must be the string "1"; a JSON number 1 parses to an Integer, which
                    // is not equal to "1", so it selects the normal install.
                    if (jsonParam.containsKey("BLEFLAG") && jsonParam.get("BLEFLAG") != null
                            && jsonParam.get("BLEFLAG").equals("1")) {
                        if (!donate) {
                            ToastUtils.showToast(getContext(), "未捐赠无法使用智能安装");
                        } else {
                            useBle = true;
                        }
                    }
                    // Makes sure the app's external files folder exists before files are written
                    // below it.
                    File basePath = getContext().getExternalFilesDir(null);
                    if (!basePath.exists()) {
                        basePath.mkdirs();
                    }
                    // Main and always-on-display image folders of the working project; both are
                    // handed to the packager.
                    String imgPath = httpServerBasePath + "/mi8wf/selfBasePgFd/images/";
                    String imgPathA = httpServerBasePath + "/mi8wf/selfBasePgFd/images_aod/";
                    // A random UUID without dashes (32 hex characters) names the preview file and
                    // is stored in previewImg so the packaged face points at the same image.
                    String pvc = UUID.randomUUID().toString().replaceAll("-", "");
                    String previewPath = imgPath + pvc + ".png";
                    //写预览图
                    byte[] previewImg = null;
                    // Scales the saved preview to the size of the device type; o65 and p65 share
                    // 432x514, o66 and q66 share 212x520, and the default "mi8" or any unlisted
                    // type gets 122x310.
                    if ("mi7pro".equals(deviceType)) {
                        previewImg = BitmapUtils.compressToPng(BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(binPreviewPath), 220.0, 358.0));
                    } else if ("mi8pro".equals(deviceType) || "N67".equals(deviceType) || "P67".equals(deviceType)) {
                        previewImg = BitmapUtils.compressToPng(BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(binPreviewPath), 230.0, 328.0));
                    } else if ("rw4".equals(deviceType)) {
                        previewImg = BitmapUtils.compressToPng(BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(binPreviewPath), 234.0, 270.0));
                    } else if ("N66".equals(deviceType)) {
                        previewImg = BitmapUtils.compressToPng(BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(binPreviewPath), 192.0, 490.0));
                    } else if ("o65".equals(deviceType)) {
                        previewImg = BitmapUtils.compressToPng(BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(binPreviewPath), 432.0, 514.0));
                    } else if ("o66".equals(deviceType) || "q66".equals(deviceType)) {
                        previewImg = BitmapUtils.compressToPng(BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(binPreviewPath), 212.0, 520.0));
                    } else if ("p65".equals(deviceType)) {
                        previewImg = BitmapUtils.compressToPng(BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(binPreviewPath), 432.0, 514.0));
                    } else {
                        previewImg = BitmapUtils.compressToPng(BitmapUtils.scaleBitmap(BitmapFactory.decodeFile(binPreviewPath), 122.0, 310.0));
                    }
                    BytesFileWriter.writeBytes(previewImg, previewPath);


                    // The face definition is the CODE.JSONCONFIG object, serialized again and
                    // mapped to WatchFaceDef; if either key is missing the resulting exception
                    // reaches the outer catch and the generic failure toast.
                    WatchFaceDef watchFaceDef = JSON.parseObject(
                            jsonParam.getJSONObject("CODE").getJSONObject("JSONCONFIG").toJSONString(),
                            WatchFaceDef.class);
                    watchFaceDef.previewImg = pvc;
                    try {
                        // bleInstall changes only after the binary is written, so a failed make
                        // leaves the previous choice in place.
                        BytesFileWriter.writeBytes(WfWriter.packageWatchface(watchFaceDef, imgPath, imgPathA), binDownloadPath);
                        bleInstall = useBle;
                        // This runs on the worker thread, so dialog and loading changes are posted
                        // to the main looper.
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                showPopWindow();
                            }
                        });
                    } catch (BizException e) {
                        e.printStackTrace();
                        ToastUtils.showToast(getContext(), "制作失败 " + e.getMessage());
                        new Handler(getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(), "制作失败");
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Engine settings from the config's "engine" object: zip url and name, useWangPan, and the
     * expected net-disk length and page URL.
     */
    private WfConfig engineConfig;

    /**
     * Makes sure targetPath holds the extracted engine. Returns true when it is in place, false
     * when the user has to act (update prompt or manual download), and throws when a download or
     * the retry extraction fails. useNetWork=true is the page-triggered download; false is the
     * start-up path that prefers the bundled asset and the cached zip. onlyUseBackUp marks the
     * single retry after a failed extraction.
     */
    private boolean downloadAndUnzip(String url, String fileName,
                                     String tmpBasePath,
                                     String targetPath,
                                     boolean onlyUseBackUp,
                                     boolean useNetWork) throws Exception {

        //设置本地存储的备用文件
        File wangPanFile = new File(tmpBasePath + File.separator + fileName);
        // Network mode always downloads, replaces the cache, wipes targetPath and extracts again.
        if (useNetWork) {
            //从网络下载资源
            FileTransferClient.HttpResult ret = new FileTransferClient.HttpResult();
            if (new FileTransferClient().fetchWithProgress(url, ret, new ProgressListener() {
                @Override
                public void onProgress(long current, long total) {
                    // Percent and MB display use integer division: 10,485,760 of 41,943,040 bytes
                    // shows "10M/40M(25%)".
                    int percent = (int) (100L * current / total);
                    setLoadingText("资源加载中,请稍后...\r\n"
                            + (int) (current / 1048576L) + "M/" + (int) (total / 1048576L) + "M(" + percent + "%)");
                }
            }) && ret.data != null) {
                BytesFileWriter.writeBytes(ret.data, wangPanFile.getAbsolutePath());
                BytesFileWriter.deleteDir(targetPath);
                new File(targetPath).mkdir();
                try {
                    // A zip that fails to extract is deleted and downloaded once more with
                    // onlyUseBackUp set, and a second failure throws; the retry's result is not
                    // checked, and true is returned after it.
                    if (!ZipUtil.unzip(wangPanFile.getAbsolutePath(), targetPath)) { throw new Exception("unzip error"); }
                } catch (Exception e) {
                    e.printStackTrace();
                    wangPanFile.delete();
                    if (onlyUseBackUp) {
                        throw new Exception("解压失败");
                    }
                    downloadAndUnzip(url, fileName, tmpBasePath, targetPath, true, useNetWork);
                }
                return true;
            }
            // A failed download or empty body both end here with a toast and an exception, which
            // the caller turns into its error callback.
            ToastUtils.showToast(getContext(), "文件下载失败");
            throw new Exception("文件下载失败");
        }

        //使用本地备用资源
        byte[] bs = BytesFileWriter.readAsset(getContext(), "ebook/" + fileName);
        //比对文件
        if (bs != null && bs.length > 0) {
            String md5 = BLEActivityMi8.md5(bs);
            if (wangPanFile.exists()) {
                byte[] cachedBytes = BytesFileWriter.readBytes(wangPanFile.getAbsolutePath());
                if (!BLEActivityMi8.md5(cachedBytes).equals(md5)) {
                    wangPanFile.delete();
                    wangPanFile = new File(tmpBasePath + File.separator + fileName);
                } else {
                    addLog("文件大小一致");
                }
            }
        }
        //询问是否使用网盘资源，更新本地缓存
        if ("1".equals(engineConfig.getUseWangPan())) {
            if (wangPanFile.exists()) {
                byte[] cachedBytes = BytesFileWriter.readBytes(wangPanFile.getAbsolutePath());
                if (cachedBytes.length != engineConfig.getWangPanLength()) {
                    addLog("大小不一致提醒更新本地文件");
                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ConfirmDialog dialog1 = new ConfirmDialog(DesignActivityMi8.this, R.style.dialogs,
                                    "资源文件有更新，是否立即更新？（更新会删除之前的工程）", new ConfirmDialog.ConfirmDialogListener() {
                                @Override
                                public void onClick(Dialog dialog, boolean confirm) {
                                    if (confirm) {
                                        //直接删除文件
                                        File f = new File(tmpBasePath + File.separator + fileName);
                                        f.delete();
                                        dialog.dismiss();
                                        //重新初始化
                                        initResFile();
                                    } else {
                                        onResLoaded(true);
                                    }
                                }
                            }).setNegativeText("不更新").setPositiveText("更新");
                            dialog1.setCancelable(false);
                            dialog1.show();
                        }
                    });
                    return false;
                }
            }
        }

        // Extraction only happens when the cache was missing; an existing cache means targetPath
        // is taken as already extracted and the method returns true without touching it.
        if (!wangPanFile.exists()) {
            boolean copied = false;
            try {
                //默认从内置读取
                if (bs != null && bs.length > 0) {
                    BytesFileWriter.writeBytes(bs, wangPanFile.getAbsolutePath());
                    addLog("从本地读取zip文件");
                    copied = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!copied) {
                //如果本地资源不存在则下载，查看是否允许使用网盘
                if ("1".equals(engineConfig.getUseWangPan())) {
                    ToastUtils.showToast(getContext(), "资源未下载，请在页面中点击下载按钮");
                    return false;
                } else {
                    //下载
                    FileTransferClient.HttpResult ret = new FileTransferClient.HttpResult();
                    // Without the net-disk option the zip is fetched directly from the configured
                    // url, with no progress display.
                    if (new FileTransferClient().fetch(url, ret) && ret.data != null) {
                        BytesFileWriter.writeBytes(ret.data, wangPanFile.getAbsolutePath());
                    } else {
                        ToastUtils.showToast(getContext(), "文件下载失败");
                        throw new Exception("文件下载失败");
                    }
                }
            }
            BytesFileWriter.deleteDir(targetPath);
            new File(targetPath).mkdir();
            try {
                if (!ZipUtil.unzip(wangPanFile.getAbsolutePath(), targetPath)) { throw new Exception("unzip error"); }
            } catch (Exception e) {
                e.printStackTrace();
                //解压失败则删除文件并重试一次
                wangPanFile.delete();
                if (onlyUseBackUp) {
                    //如果重试的还是错误异常
                    throw new Exception("解压失败");
                } else {
                    // The retry recreates the cache from the asset or a new download; a second
                    // extraction failure throws instead of recursing again.
                    return downloadAndUnzip(url, fileName, tmpBasePath, targetPath, true, useNetWork);
                }
            }
        }
        return true;
    }

    /**
     * Whether the engine is ready: set from the start-up downloadAndUnzip result and set to true
     * after a page-triggered download succeeds. The download listener acts only while this is
     * false.
     */
    private boolean initOkFlag = false;

    /**
     * Worker-thread part of start-up. The config must be fetched first, because every engineConfig
     * read below depends on it; then the folders are created and the cached or bundled engine is
     * extracted without using the network.
     */
    private void initDatas() throws Exception {
        ajaxConfigs();
        File basePath = getContext().getExternalFilesDir(null);
        if (!basePath.exists()) {
            basePath.mkdirs();
        }
        // mkdir creates only the last level, which works here because the external files folder
        // was created just above.
        File targetPath = new File(httpServerBasePath);
        targetPath.mkdir();
        String tempDir = basePath.getAbsolutePath() + File.separator + engineTmpPath;

        if (!(new File(tempDir)).exists()) {
            new File(tempDir).mkdir();
        }

        initOkFlag = downloadAndUnzip(
                engineConfig.getUrl(), engineConfig.getName(),
                tempDir, httpServerBasePath, false, false);
        // When the engine is ready the start-up dialog follows 500 ms later, while initResFile's
        // success callback loads the page.
        if (initOkFlag) {
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStartUpWindow();
                }
            }, 500);
        }


    }

    /**
     * Runs initDatas on a new thread and reports back on the main thread. It is called from
     * onCreate and again after the user accepts a resource update.
     */
    private void initResFile() {
        //先下载引擎
        Callback successCb = new Callback() {
            @Override
            public void callback(Object data) {
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A ready engine loads the local designer; otherwise the net-disk page is
                        // shown so the user can start the download there.
                        if (initOkFlag) {
                            onResLoaded(false);
                        } else {
                            //显示一个网页 供用户调整下载消息
                            addLog("LoadUrl " + engineConfig.getWangPanUrl());
                            // Downloads started from this page arrive in the download listener set
                            // in onCreate.
                            webView.loadUrl(engineConfig.getWangPanUrl());
                        }
                    }
                });
            }
        };
        Callback errCb = new Callback() {
            @Override
            public void callback(Object data) {
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToast(getContext(), "初始化失败");
                    }
                });
            }
        };
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    initDatas();
                    successCb.callback(null);
                } catch (Exception e) {
                    e.printStackTrace();
                    errCb.callback(null);
                }
            }
        }).start();
    }

    /**
     * Device model: defaults to "mi8", replaced by a non-empty "deviceType" extra. It picks
     * preview and crop sizes and is passed to the install activities.
     */
    public String deviceType = "mi8";

    /**
     * Opens an install screen for binDownloadPath with the same three extras each time. With
     * bleInstall set the user picks between the new Bluetooth screen (yes) and the Pro screen
     * (no); otherwise the plain Mi8 screen opens directly.
     */
    private void installWf() {
        if (bleInstall) {
            ConfirmDialog dialog = new ConfirmDialog(this, R.style.dialogs,
                    "是否使用蓝牙一键安装", new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        Intent intent = new Intent(DesignActivityMi8.this, BLEActivityMi8BleNew.class);
                        intent.putExtra("filepath", binDownloadPath);
                        intent.putExtra("limitMac", limitMac);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                        dialog.dismiss();
                    } else {
                        Intent intent = new Intent(DesignActivityMi8.this, BLEActivityMi8Pro.class);
                        intent.putExtra("filepath", binDownloadPath);
                        intent.putExtra("limitMac", limitMac);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                }
            }).setNegativeText("不使用").setPositiveText("使用");
            dialog.setCancelable(false);
            dialog.show();
        } else {
            Intent intent = new Intent(DesignActivityMi8.this, BLEActivityMi8.class);
            intent.putExtra("filepath", binDownloadPath);
            intent.putExtra("limitMac", limitMac);
            intent.putExtra("deviceType", deviceType);
            startActivity(intent);
        }
    }

    /**
     * Loads the designer index from the embedded server, or from the fixed host when localFlag is
     * false. showPopUp is true on the "do not update" path, where initDatas did not schedule the
     * start-up window.
     */
    private void onResLoaded(boolean showPopUp) {
        if (localFlag) {
            //使用内置HTTP服务
            webView.loadUrl("http://localhost:" + HttpManager.PORT_DEFAULT + "/mi8wf/index.html");
        } else {
            webView.loadUrl("http://192.168.10.248:8088/mi8wf/index.html");
        }
        if (showPopUp) {
            //显示启动窗口
            new Handler(getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    showStartUpWindow();
                }
            }, 500);

        }
    }

    /**
     * Opens a file under the served root in an external viewer through ACTION_VIEW, using the same
     * port as the embedded server, so the user can save or view the output.
     */
    private void openUrl(String file) {
        String url;
        if (localFlag) {
            //使用内置HTTP服务
            url = "http://127.0.0.1:" + HttpManager.PORT_DEFAULT + "/" + file;
        } else {
            url = "http://192.168.10.248:8088/" + file;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * On Android 11 and later, without all-files access, opens the system settings page for that
     * access. onActivityResult only handles RESULT_OK for the photo and picker codes, so nothing
     * further happens when the user returns.
     */
    private void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    /**
     * Order matters: deviceType is set before BaseUtil reads it, paths are built before the server
     * starts, and the WebView is set up before initResFile, whose callbacks use it. The crop views
     * are looked up afterwards, which is fine because those callbacks are posted to the main
     * looper and run after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_mi8);
        findViewById(R.id.tv_more).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_more).setVisibility(View.INVISIBLE);
        // A missing or empty extra keeps the "mi8" default.
        String deviceType = getIntent().getStringExtra("deviceType");
        if (deviceType != null && !"".equals(deviceType)) {
            this.deviceType = deviceType;
        }
        BaseUtil.DEVICE_TYPE = this.deviceType;
        requestPermission();
        limitMac = getIntent().getStringExtra("limitMac");
        baseUrl = getIntent().getStringExtra("baseUrl");
        donate = getIntent().getBooleanExtra("donate", false);
        // All output paths hang off getExternalFilesDir(null), so they need no storage permission.
        designBinPath = getContext().getExternalFilesDir(null) + File.separator + "wf_design.bin";
        File basePath = getContext().getExternalFilesDir(null);
        httpServerBasePath = basePath.getAbsolutePath() + File.separator + enginePath;
        binDownloadPath = httpServerBasePath + File.separator + "wf_design.bin";
        binPreviewPath = httpServerBasePath + File.separator + "wf_preview.png";
        //启动本地HTTP服务
        HttpManager.start(httpServerBasePath);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes the page always fetch from the local server, so rewritten project
        // files are picked up on reload.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webViewInterface = new WebViewInterfaceMi8(this, webView);
        // The page reaches this object as window.plusApp; make() calls its downloadPreviewImg
        // through that name.
        webView.addJavascriptInterface(webViewInterface, "plusApp");
        // 网页触发下载时从网络加载引擎资源
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                addLog("开始下载 " + url);
                // Handled only while the engine is not ready; once initOkFlag is true, later page
                // downloads are ignored here.
                if (!initOkFlag) {
                    showLoading("资源加载中，请稍候...");
                    //先下载引擎
                    Callback successCb = new Callback() {
                        @Override
                        public void callback(Object data) {
                            new Handler(getContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ToastUtils.showToast(getContext(), "初始化完成");
                                    initOkFlag = true;
                                    onResLoaded(false);
                                }
                            });
                        }
                    };
                    Callback errCb = new Callback() {
                        @Override
                        public void callback(Object data) {
                            new Handler(getContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoading();
                                    ToastUtils.showToast(getContext(), "初始化失败");
                                }
                            });
                        }
                    };
                    new Thread(new Runnable() {


                        @Override
                        public void run() {
                            // basePath is onCreate's local variable captured by this thread; the
                            // cache file is named after engineConfig.getName(), like the start-up
                            // path.
                            String tempDir = basePath.getAbsolutePath() + File.separator + engineTmpPath;
                            try {
                                // In network mode downloadAndUnzip either returns true or throws,
                                // so the catch alone decides between the success and error
                                // callbacks.
                                downloadAndUnzip(url,
                                        engineConfig.getName(),
                                        tempDir, httpServerBasePath, false, true);
                                successCb.callback(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                errCb.callback(null);
                            }
                        }
                    }).start();
                }
            }
        });
        // The loading overlay stays until initResFile's callbacks hide it.
        super.showLoading("初始化中，请稍候...");
        initResFile();
        webView.setVisibility(View.VISIBLE);

        // 裁剪照片
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        controlBtn = ((LinearLayout) findViewById(R.id.controlBtn));
        cropBtn = ((Button) findViewById(R.id.button));
        rotateBtn = ((Button) findViewById(R.id.buttonRotate));
        // The crop UI stays hidden until cropPhoto swaps it in for the WebView.
        cropImageView.setVisibility(View.GONE);
        controlBtn.setVisibility(View.GONE);
        // Sends the cropped bitmap with the confirmed size (-1,-1 when free) through the bridge,
        // then restores the WebView.
        cropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap cropImg = cropImageView.getCroppedImage();
                webViewInterface.onImageCrop(cropImg, cropWidth, cropHeight);
                onCrop = false;
                cropImageView.setVisibility(View.GONE);
                controlBtn.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
        rotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap turns the image another 90 degrees.
                cropImageView.rotateImage(90);
            }
        });
        // Lets the user fix the crop aspect ratio. The hint and the prefilled width and height
        // follow the device type, e.g. mi8pro, N67 and P67 give 336x480 and the default gives
        // 192x490.
        Button blBtn = (Button) findViewById(R.id.buttonBl);
        blBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String hint = "(背景图尺寸为192*490)";
                if ("mi7pro".equals(deviceType)) {
                    hint = "(背景图尺寸为280*456)";
                } else if ("mi8pro".equals(deviceType) || "N67".equals(deviceType)
                        || "P67".equals(deviceType)) {
                    hint = "(背景图尺寸为336*480)";
                } else if ("rw4".equals(deviceType)) {
                    hint = "(背景图尺寸为390*450)";
                } else if ("N66".equals(deviceType)) {
                    hint = "(背景图尺寸为192*490)";
                } else if ("o65".equals(deviceType)) {
                    hint = "(背景图尺寸为432*514)";
                } else if ("o66".equals(deviceType) || "q66".equals(deviceType)) {
                    hint = "(背景图尺寸为212*520)";
                } else if ("p65".equals(deviceType)) {
                    hint = "(背景图尺寸为432*514)";
                }

                // The message shows the size of cropImg, the bitmap from cropPhoto; this button is
                // only visible after cropPhoto has set it.
                ConfirmDialog dialog = new ConfirmDialog(DesignActivityMi8.this, R.style.dialogs,
                        "请输入裁切尺寸后确定或者点击不固定，尺寸不得大于："
                                + cropImg.getWidth() + "x" + cropImg.getHeight() + hint,
                        new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                dialog.dismiss();
                                // NumberFormatException is an IllegalArgumentException, so text
                                // such as "abc" shows the toast and keeps the previous crop
                                // settings, with the dialog already dismissed.
                                if (confirm) {
                                    final EditText editText1 = (EditText) dialog.findViewById(R.id.editText1);
                                    final EditText editText2 = (EditText) dialog.findViewById(R.id.editText2);
                                    int width, height;
                                    try {
                                        width = Integer.parseInt(editText1.getText().toString());
                                        height = Integer.parseInt(editText2.getText().toString());
                                        cropImageView.setAspectRatio(width, height);
                                    } catch (IllegalArgumentException e) {
                                        ToastUtils.showToast(getContext(), "请输入裁切尺寸");
                                        return;
                                    }
                                    cropWidth = width;
                                    cropHeight = height;
                                    cropImageView.setFixedAspectRatio(true);
                                } else {
                                    cropWidth = -1;
                                    cropHeight = -1;
                                    cropImageView.setFixedAspectRatio(false);
                                }
                            }
                        }, R.layout.dialog_bl);
                dialog.show();
                try {
                    // Prefills the fields with the device's background size; any exception here is
                    // only logged.
                    final EditText editText1 = (EditText) dialog.findViewById(R.id.editText1);
                    final EditText editText2 = (EditText) dialog.findViewById(R.id.editText2);

                    if ("mi7pro".equals(deviceType)) {
                        editText1.setText("280");
                        editText2.setText("456");
                    } else if ("mi8pro".equals(deviceType) || "N67".equals(deviceType)
                            || "P67".equals(deviceType)) {
                        editText1.setText("336");
                        editText2.setText("480");
                    } else if ("rw4".equals(deviceType)) {
                        editText1.setText("390");
                        editText2.setText("450");
                    } else if ("N66".equals(deviceType)) {
                        editText1.setText("192");
                        editText2.setText("490");
                    } else if ("o65".equals(deviceType)) {
                        editText1.setText("432");
                        editText2.setText("514");
                    } else if ("o66".equals(deviceType) || "q66".equals(deviceType)) {
                        editText1.setText("212");
                        editText2.setText("520");
                    } else if ("p65".equals(deviceType)) {
                        editText1.setText("432");
                        editText2.setText("514");
                    } else {
                        editText1.setText("192");
                        editText2.setText("490");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Skips cropping: the original bitmap goes through the bridge with -1,-1 as the size.
        Button notBtn = (Button) findViewById(R.id.buttonNot);
        notBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webViewInterface.onImageCrop(cropImg, -1, -1);
                onCrop = false;
                cropImageView.setVisibility(View.GONE);
                controlBtn.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows a bitmap for cropping and always starts with a free ratio and no stored size, so
     * settings from an earlier crop do not carry over.
     */
    public void cropPhoto(Bitmap cropImg, boolean bgImg) {
        cropImageView.setFixedAspectRatio(false);
        cropWidth = -1;
        cropHeight = -1;
        cropImageView.setImageBitmap(cropImg);
        webView.setVisibility(View.GONE);
        cropImageView.setVisibility(View.VISIBLE);
        controlBtn.setVisibility(View.VISIBLE);
        this.cropImg = cropImg;
        onCrop = true;
    }

    /**
     * The back key is checked for every key action; while cropping it closes the crop view and is
     * consumed, otherwise normal handling applies.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 监控/拦截/屏蔽返回键
            if (onCrop) {
                onCrop = false;
                webView.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
                controlBtn.setVisibility(View.GONE);
                return true;
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Stops the embedded server and destroys the WebView before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        HttpManager.stop();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * Auto-save of the page's face definition to wfDef.json inside the working project folder, the
     * folder the project zip and packager use.
     */
    public void saveWfDef(String json) {
        String path = httpServerBasePath + "/mi8wf/" + selfPG + "/wfDef.json";
        try {
            byte[] bs = json.getBytes("UTF-8");
            BytesFileWriter.writeBytes(bs, path);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ToastUtils.showToast(getContext(), "自动保存失败");
        }
    }

    /**
     * Opens the gallery picker; the images come back in onActivityResult under
     * REQUEST_TAKE_PHOTOES.
     */
    public void selectPic() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_TAKE_PHOTOES);
    }

    /**
     * Request code for the all-files access settings screen.
     */
    int REQUEST_CODE = 1234;

    /**
     * Uploads the file's bytes as "tmp.png" through FileTransferClient and writes the returned
     * bytes to target; a failed or empty response shows a toast and throws.
     */
    private void transfImage(String src, String target) throws Exception {
        byte[] srcBa = BytesFileWriter.readBytes(src);
        ByteArrayInputStream is = new ByteArrayInputStream(srcBa);
        FileTransferClient.HttpResult ret = new FileTransferClient.HttpResult();
        boolean ok = new FileTransferClient().uploadStream("tmp.png", is, ret);
        if (ok && ret.data != null && ret.data.length != 0) {
            BytesFileWriter.writeBytes(ret.data, target);
        } else {
            ToastUtils.showToast(getContext(), "图片转换失败");
            throw new Exception("图片转换失败");
        }
    }

    /**
     * Only RESULT_OK is handled. A multi-select result arrives as ClipData and each item goes to
     * the bridge in turn; a single pick arrives as getData. An IOException stops the loop, so
     * later items are skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTOES) {
                //处理获取的照片uri
                try {
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getClipData().getItemAt(i).getUri());
                            addLog(photo.getWidth() + "");
                            webViewInterface.onImageSelected(photo, data.getClipData().getItemAt(i).getUri());
                        }
                    } else {
                        if (data.getData() != null) {
                            Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                            addLog(photo.getWidth() + "");
                            webViewInterface.onImageSelected(photo, data.getData());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(), "图片处理失败");
                }
            } else if (requestCode == FILE_SELECT_REQUESTCODE_FROM_ACTIVITY) {
                // The picker returns "paths"; only the first is used. Its parent folder is
                // remembered, and only names ending in lower-case ".zip" are opened, so "A.ZIP" is
                // rejected and the start-up window is shown again.
                List<String> list = data.getStringArrayListExtra("paths");
                if (list.size() > 0) {
                    String f = list.get(0);
                    super.setSharePre(LAST_SELECT_FOLDER, new File(f).getParent());
                    if (f.endsWith(".zip")) {
                        onWfSelected(f);
                    } else {
                        ToastUtils.showToast(getContext(), "请选择制作安装后保存的wfWorkspace.zip文件");
                        showStartUpWindow();
                    }
                } else {
                    showStartUpWindow();
                }
            }
        }
    }

    /**
     * Bottom dialog after a successful make: install, open the binary, open the preview, zip and
     * open the project, or close. The buttons are looked up on the window after the second
     * setContentView, so they belong to the layout it creates.
     */
    public void showPopWindow() {
        Dialog dialog = new Dialog(this, R.style.photo_dialog);
        View view = View.inflate(this, R.layout.layout_popwindow, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        //设置显示的位置
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        // Lifts the bottom-anchored dialog 20 pixels off the screen edge.
        attributes.y = 20;
        //设置显示的布局
        dialogWindow.setContentView(R.layout.layout_popwindow);
        //拿到资源
        Button btnInstall = (Button) dialogWindow.findViewById(R.id.btn_install);
        Button btnDownload1 = (Button) dialogWindow.findViewById(R.id.btn_download1);
        Button btnDownload2 = (Button) dialogWindow.findViewById(R.id.btn_download2);
        Button btnDownload3 = (Button) dialogWindow.findViewById(R.id.btn_download3);
        Button btnCancel = (Button) dialogWindow.findViewById(R.id.btn_cancel);
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //安装
                installWf();
            }
        });
        btnDownload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("wf_design.bin");
            }
        });
        btnDownload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载文件
                openUrl("wf_preview.png");
            }
        });
        btnDownload3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打包工程并下载
                try {
                    // Zips the working project into wfWorkspace.zip in the served root, the file
                    // the start-up picker expects for reopening later.
                    ZipUtil.zip(httpServerBasePath + "/mi8wf/" + selfPG, httpServerBasePath + "/wfWorkspace.zip");
                    openUrl("wfWorkspace.zip");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(), "保存失败");
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {  //取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Bottom dialog at start-up: reopen the last project if its folder exists, pick a saved
     * project zip, or close (the second button also just closes).
     */
    public void showStartUpWindow() {
        Dialog dialog = new Dialog(this, R.style.photo_dialog);
        View view = View.inflate(this, R.layout.layout_popwindow2, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        //设置显示的位置
        WindowManager.LayoutParams attributes = dialogWindow.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        attributes.y = 20;
        //设置显示的布局
        dialogWindow.setContentView(R.layout.layout_popwindow2);
        //拿到资源
        Button btnInstall = (Button) dialogWindow.findViewById(R.id.btn_install);
        Button btnDownload1 = (Button) dialogWindow.findViewById(R.id.btn_download1);
        Button btnDownload2 = (Button) dialogWindow.findViewById(R.id.btn_download2);
        Button btnCancel = (Button) dialogWindow.findViewById(R.id.btn_cancel);
        btnInstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开上次的工程
                String selfPgPath = httpServerBasePath + "/mi8wf/" + selfPG;
                if (new File(selfPgPath).exists()) {
                    setSelfPgAndReload();
                    dialog.dismiss();
                } else {
                    ToastUtils.showToast(getContext(), "未找到上次的工程");
                }
            }
        });
        btnDownload1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-file picker with a size threshold of 25 * 1024 * 1024 = 26,214,400 bytes;
                // the result comes back under FILE_SELECT_REQUESTCODE_FROM_ACTIVITY.
                LFilePicker lFilePicker = new LFilePicker().withActivity(DesignActivityMi8.this)
                        .withTitle("选择保存的工程文件（zip）")
                        .withRequestCode(FILE_SELECT_REQUESTCODE_FROM_ACTIVITY)
                        .withMaxNum(1).withIsGreater(false)
                        .withFileSize(25 * 1024 * 1024)
                        .withMutilyMode(false);
                // The saved folder is used as start path only while it still exists as a folder.
                String p = DesignActivityMi8.super.getSharedPre(LAST_SELECT_FOLDER);
                if (p != null && !"".equals(p) && new File(p).exists() && new File(p).isDirectory()) {
                    lFilePicker.withStartPath(p);
                }
                lFilePicker.start();
                dialog.dismiss();
            }
        });
        btnDownload2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {  //取消
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 写入预览图
     */
    public void writePreviewImg(String imgBase64) {
        // Decodes the page's base64 canvas image, stores it as PNG at binPreviewPath and then
        // starts doMake, which reads that same file, so the write has to come first.
        byte[] previewImg = BitmapUtils.compressToPng(BitmapUtils.decodeBitmap(imgBase64));
        BytesFileWriter.writeBytes(previewImg, binPreviewPath);
        //制作表盘
        doMake();
    }

    /**
     * Tells the page to switch its base project to selfBasePgFd; posted to the main looper because
     * callers run on worker threads and WebView calls belong on the main thread.
     */
    public void setSelfPgAndReload() {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webViewInterface.writeCmdFunction("setBasePg('" + selfPG + "')");
            }
        });
    }

    /**
     * Entry for a make request: keeps the parameters, then has the page pass its canvas as a data
     * URL to plusApp.downloadPreviewImg, which continues the chain toward writePreviewImg and
     * doMake.
     */
    public void make(String param) {
        makeParam = param;
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showLoading("制作中，请稍候...");
                webView.loadUrl("javascript:var result = window.plusApp['downloadPreviewImg']" +
                        "(document.getElementById('canvas').toDataURL('image/jpg', 1));console.log(result);");
            }
        });
    }

    /**
     * Replaces the working project with a fresh copy of the template entry curPg from mi8wf.zip.
     * The entry is extracted and renamed to selfBasePgFd, then extracted again so the template
     * folder stays available. The callback only moves to the main thread to show loading before
     * the worker thread starts.
     */
    public void resetPgWfFolder(String curPg) {
        Callback cb = new Callback() {
            @Override
            public void callback(Object data) {
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading("加载中，请稍候...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    //删除销毁数据
                                    String selectedPg = httpServerBasePath + "/mi8wf/" + curPg;
                                    // Keeps curPg inside mi8wf: "../x" resolves outside and is
                                    // rejected, and an empty curPg resolves to mi8wf itself, which
                                    // lacks the trailing separator and is rejected too.
                                    if (!isInsideFolder(httpServerBasePath + "/mi8wf/", selectedPg)) {
                                        throw new IOException("invalid path: " + curPg);
                                    }
                                    BytesFileWriter.deleteDir(selectedPg);
                                    String fromWfZip = httpServerBasePath + File.separator
                                            + "mi8wf/mi8wf.zip";
                                    String selfPath = httpServerBasePath + "/mi8wf/" + selfPG;
                                    BytesFileWriter.deleteDir(selfPath);
                                    //解压出目标壁纸
                                    ZipUtil.unzipEntry(fromWfZip, httpServerBasePath + "/mi8wf/",
                                            curPg);
                                    //改名成selfPG
                                    new File(selectedPg).renameTo(new File(selfPath));
                                    //重新解压一个
                                    ZipUtil.unzipEntry(fromWfZip, httpServerBasePath + "/mi8wf/",
                                            curPg);
                                    setSelfPgAndReload();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast(getContext(), "解压失败");
                                } finally {
                                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        };
        // Called at once; the wrapper adds only the hop to the main looper.
        cb.callback(null);
    }

    /**
     * Replaces the working project with the contents of a saved project zip and reloads the page.
     * The finally block hides the loading overlay on both success and failure.
     */
    public void onWfSelected(String path) {
        Callback cb = new Callback() {
            @Override
            public void callback(Object data) {
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        showLoading("加载中，请稍候...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //删除销毁数据
                                    String selfPath = httpServerBasePath + "/mi8wf/" + selfPG;
                                    BytesFileWriter.deleteDir(selfPath);
                                    new File(selfPath).mkdir();
                                    if (!ZipUtil.unzip(path, selfPath)) { throw new Exception("unzip error"); }
                                    setSelfPgAndReload();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showToast(getContext(), "处理失败");
                                } finally {
                                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                });
            }
        };
        cb.callback(null);
    }

    /**
     * Runs a script in the current page by loading a javascript: URL.
     */
    private void runJs(String js) {
        webView.loadUrl("javascript:" + js);
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first; the appended separator stops
     * a sibling such as "mi8wfX" from matching the base "mi8wf".
     */
    private static boolean isInsideFolder(String base, String path) throws IOException {
        String basePath = new File(base).getCanonicalPath() + File.separator;
        return new File(path).getCanonicalPath().startsWith(basePath);
    }

    /**
     * Returns this activity as the Context for inner classes and helpers.
     */
    private Context getContext() {
        return this;
    }

}
