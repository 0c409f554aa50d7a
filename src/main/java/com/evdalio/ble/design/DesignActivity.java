/*
 * Hosts a watch face editor page in a WebView, served by a local HTTP server whose root is the
 * "engine" folder under the app's external files. On creation a worker thread fetches a JSON
 * config and unzips the engine and every preview archive into that folder, and only then loads the
 * page, which calls back into the activity through the plusApp bridge. changeBasePg unzips a
 * chosen base into engine/watchface, while make asks the page for its canvas. writePreviewImg
 * saves that image and starts doMake, which patches a package, zips it to designBinPath and offers
 * install or download. Downloaded archives are cached in engine_tmp, and a crop view takes the
 * WebView's place while a photo is prepared.
 */
package com.evdalio.ble.design;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.edmodo.cropper.CropImageView;
import com.evdalio.ble.BLEActivity;
import com.evdalio.ble.BLEActivityMi7;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.design.http.HttpManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import app.ble.support.BitmapUtils;
import app.ble.support.BytesFileWriter;
import app.ble.support.ZipUtil;
import app.ble.support.FileTransferClient;
import app.ble.support.TextFileUtil;
import app.ble.support.ToastUtils;

import ui.ConfirmDialog;

import tech.dratera.watchface.R;

import callback.Callback;

public class DesignActivity extends BaseActivity {
    /**
     * Folder names under getExternalFilesDir(null). enginePath is the root the local HTTP server
     * serves. engineTmpPath keeps downloaded archives so later calls can skip the download.
     */
    public static String enginePath = "engine";
    public static String engineTmpPath = "engine_tmp";

    /**
     * Chooses whether the page and the download links point at the local server on
     * HttpManager.PORT_DEFAULT or at a fixed remote server. onCreate and openUrl both read it.
     */
    public boolean localFlag = true;

    /**
     * Final package written by doMake. installWf passes this path to both install activities.
     */
    public String designBinPath;
    /**
     * Copy of the package inside the served folder, so openUrl("wf_design.bin") can fetch it over
     * the local server.
     */
    private String binDownloadPath;
    /**
     * PNG of the page canvas, written by writePreviewImg. doMake also converts it into the package
     * icon.
     */
    private String binPreviewPath;

    public String httpServerBasePath;

    /**
     * Request code for the gallery picker. onActivityResult acts only on this code.
     */
    int REQUEST_TAKE_PHOTOES = 2001;
    int CROP_REQ_CODE = 2002;

    WebViewInterface webViewInterface;

    /**
     * Config server prefix taken from the launching intent. ajaxConfigs appends the config path to
     * it.
     */
    private String baseUrl = "";
    /**
     * Set from the intent. doMake allows a Bluetooth install only when it is true.
     */
    public boolean donate = false;

    /**
     * Base id last passed to changeBasePg. doMake uses it as the key into configJson.
     */
    private String currentId = "";

    /**
     * The "wfs" object of the config, mapping each base id to a WfConfig. ajaxConfigs fills it
     * before initDatas, changeBasePg or doMake read it.
     */
    public JSONObject configJson;
    private WfConfig engineConfig;

    /**
     * True while the crop view replaces the WebView. dispatchKeyEvent uses it so Back closes the
     * crop view.
     */
    private boolean onCrop = false;
    private CropImageView cropImageView;
    private Button cropBtn;
    private Button rotateBtn;

    /**
     * Uncropped bitmap of the current crop session.
     */
    private Bitmap cropImg;

    /**
     * Target size chosen in the size dialog. -1 for both means free cropping with no target size.
     */
    private int cropWidth = -1;
    private int cropHeight = -1;
    private LinearLayout controlBtn;

    /**
     * Set by doMake just before the result dialog opens. installWf reads it to pick the install
     * activity.
     */
    private boolean bleInstall = false;

    /**
     * Raw JSON string passed to make, which doMake parses later.
     */
    private String makeParam = "";

    private WebChromeClient webChromeClient  = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // 网页加载标题的监听
            Log.i("webview","网页标题:"+title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true stops WebView from showing its own alert dialog; confirming lets the
            // page's script go on.
            result.confirm();
            return true;
        }

    };

    private WebViewClient webViewClient = new WebViewClient() {

        // Calling super keeps the default handling, so the WebView loads the URL itself; the
        // override only logs it.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //拦截，重定向就在这里执行
            Log.i("webview","拦截url:"+url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 网页开始加载的时候调用
        }

        public void onPageFinished(WebView view, String url) {
            // 网页加载完成的时候调用
        }
    };

    private WebView webView = null;

    /**
     * Sets up paths, the local server and the WebView, runs initDatas on a worker thread, and
     * wires the crop controls. The page is loaded only from the success callback, so it is never
     * opened after a failed initialisation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(tech.dratera.watchface.R.layout.activity_design);
        this.findViewById(tech.dratera.watchface.R.id.tv_more).setVisibility(View.INVISIBLE);
        this.findViewById(tech.dratera.watchface.R.id.iv_more).setVisibility(View.INVISIBLE);



        //进来就申请文件管理权限
        requestPermission();

        // The settings screen for file access is opened without waiting; initialisation goes on
        // whatever the user chooses. getStringExtra gives null when an extra is absent, and doMake
        // treats a null limitMac like an empty one.
        limitMac = this.getIntent().getStringExtra("limitMac");
        baseUrl = this.getIntent().getStringExtra("baseUrl");
        donate = this.getIntent().getBooleanExtra("donate", false);

        //初始化参数
        designBinPath = getContext().getExternalFilesDir(null) + File.separator
                + "wf_design.bin";
        // designBinPath lies outside the served folder. binDownloadPath and binPreviewPath lie
        // inside it, so the local server can hand them out by file name.
        httpServerBasePath = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator
                + enginePath;
        binDownloadPath = httpServerBasePath + File.separator
                + "wf_design.bin";
        binPreviewPath = httpServerBasePath + File.separator
                + "wf_preview.png";


        //静态服务器初始化
        HttpManager.start(httpServerBasePath);

        // The local server was started just above, before any page load, since every local URL the
        // WebView opens points at it.
        webView = (WebView)findViewById(tech.dratera.watchface.R.id.webview);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        // With no cache, the WebView fetches the files from the local server again instead of
        // reusing stored copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);

        webViewInterface = new WebViewInterface(this, webView);
        // Scripts in the page reach this bridge object as window.plusApp. The script that make
        // runs relies on this name.
        webView.addJavascriptInterface(webViewInterface, "plusApp");

        super.showLoading("初始化中，请稍候...");
        // Both callbacks are called on the worker thread, so each posts to the main looper before
        // touching views or the WebView.
        final Callback successCb = new Callback() {
            @Override
            public void callback(Object obj) {
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if(localFlag){
                            webView.loadUrl("http://localhost:" + HttpManager.PORT_DEFAULT + "/index.html");
                        }else{
                            webView.loadUrl("http://192.168.10.248:8088/index.html");
                        }
                    }
                });
            }
        };

        final Callback errCb = new Callback() {
            @Override
            public void callback(Object obj) {
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToast(getContext(), "初始化失败");
                    }
                });
            }
        };

        // Network and unzip work runs off the main thread. Any exception from initDatas ends in
        // the error toast, and the page is not loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    initDatas();
                    successCb.callback(null);
                }catch (Exception e){
                    e.printStackTrace();
                    errCb.callback(null);
                }
            }
        }).start();



        webView.setVisibility(View.VISIBLE);

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        controlBtn = (LinearLayout)findViewById(R.id.controlBtn);
        cropBtn = (Button)findViewById(R.id.button);
        rotateBtn = (Button)findViewById(R.id.buttonRotate);
        cropImageView.setVisibility(View.GONE);
        controlBtn.setVisibility(View.GONE);

        // Sends the cropped region and the chosen target size to the page bridge, with -1 when the
        // size is free, then brings the WebView back.
        cropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap copyImg = cropImageView.getCroppedImage();
                webViewInterface.onImageCrop(copyImg, cropWidth, cropHeight);
                onCrop = false;
                cropImageView.setVisibility(View.GONE);
                controlBtn.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

        rotateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press turns the image a further 90 degrees.
                cropImageView.rotateImage(90);
            }
        });


        // Opens a size dialog. Confirming with two integers fixes the crop frame to that aspect
        // ratio, and the other choice returns to free cropping.
        final Button fixedSizeBtn = (Button) findViewById(R.id.buttonBl);
        fixedSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentText = "请输入裁切尺寸后确定或者点击不固定，尺寸不得大于："+cropImg.getWidth()+"x"+cropImg.getHeight();
                final Dialog dialogBl = new ConfirmDialog(DesignActivity.this, tech.dratera.watchface.R.style.dialogs, contentText,
                        new ConfirmDialog.ConfirmDialogListener() {

                            @Override
                            public void onClick(Dialog dialog, boolean confirm) {
                                dialog.dismiss();
                                if (confirm) {
                                    //input dialog
                                    EditText et1 = (EditText)dialog.findViewById(R.id.editText1);
                                    EditText et2 = (EditText)dialog.findViewById(R.id.editText2);
                                    // The two fields must hold positive integers, else the crop
                                    // stays as it was. cropWidth and cropHeight are passed to
                                    // onImageCrop along with the cropped bitmap.
                                    int width, height;
                                    // Text that is not an integer throws NumberFormatException, a
                                    // kind of IllegalArgumentException. The catch then shows a
                                    // toast and returns before cropWidth and cropHeight change.
                                    try {
                                        width = Integer.parseInt(et1.getText().toString());
                                        height = Integer.parseInt(et2.getText().toString());
                                        cropImageView.setAspectRatio(width, height);
                                    } catch (IllegalArgumentException e) {
                                        ToastUtils.showToast(getContext(), "请输入裁切尺寸");
                                        return;
                                    }
                                    cropWidth = width;
                                    cropHeight = height;
                                    cropImageView.setFixedAspectRatio(true);
                                } else {
                                    //not fix
                                    cropWidth = -1;
                                    cropHeight = -1;
                                    cropImageView.setFixedAspectRatio(false);
                                }
                            }
                        }, tech.dratera.watchface.R.layout.dialog_bl);
                dialogBl.show();
                // Prefills the two fields after show(). If they cannot be found or set, the error
                // is only logged and the dialog opens empty.
                try {
                    // default crop size
                    TextView et1 = (EditText)dialogBl.findViewById(R.id.editText1);
                    TextView et2 = (EditText)dialogBl.findViewById(R.id.editText2);

                    et1.setText("192");
                    et2.setText("490");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        // Skips cropping: the whole uncropped bitmap goes to the page with -1 sizes.
        final Button freeSizeBtn = (Button) findViewById(R.id.buttonNot);
        freeSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webViewInterface.onImageCrop(cropImg, -1, -1);
                onCrop = false;
                cropImageView.setVisibility(View.GONE);
                controlBtn.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        });

    }

    int REQUEST_CODE = 1234;
    /**
     * On Android 11 (API 30) and later, when all-files access is missing, opens the system page
     * that grants it. REQUEST_CODE is passed along, but onActivityResult acts only on the picker
     * code.
     */
    private void requestPermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" +getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    private Context getContext(){
        return this;
    }

    /**
     * Runs script in the page by loading a javascript: URL. Like any WebView call, it has to come
     * from the main thread.
     */
    private void runJs(String js) {
        webView.loadUrl("javascript:"+js);
    }

    //开始初始化环境
    private void initDatas() throws Exception {
        //初始化工作目录
        File filesDir = getContext().getExternalFilesDir(null);
        // Creates the working folders, then fetches the config. The config must come first because
        // the engine and preview downloads read engineConfig and configJson.
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }

        // ensureDir and mkdir both target the served root, since the engine archive unzips
        // straight into it.
        BytesFileWriter.ensureDir(httpServerBasePath);
        File engineF = new File(httpServerBasePath);
        engineF.mkdir();

        //engine config
        String engineTmpDir = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator
                + engineTmpPath;
        File engineTmpDirF = new File(engineTmpDir);
        if(!engineTmpDirF.exists()){
            engineTmpDirF.mkdir();
        }

        // Fills configJson and engineConfig. The engine archive is then unzipped into the served
        // root with retry false, so a cached archive that fails to unzip is deleted and fetched
        // once more before initialisation fails.
        ajaxConfigs();


        //下载引擎
        downloadAndUnzip(engineConfig.getUrl(), engineConfig.getName(), engineTmpDir, httpServerBasePath, false);

        String previewPath = httpServerBasePath + File.separator
                + "previews";
        File previewDir = new File(previewPath);
        previewDir.mkdir();

        // Each base's preview archive unzips into engine/previews. A failed download or a second
        // unzip failure stops the loop and fails initialisation.
        for (String id : configJson.keySet()){
            WfConfig wfConfig = configJson.getObject(id, WfConfig.class);
            downloadAndUnzip(wfConfig.getViewurl(), wfConfig.getViewname(), engineTmpDir, previewPath, false);
        }
    }

    /**
     * Fetches baseUrl + "config/json/wf_make_mi7" and parses the text twice: once for "wfs" into
     * configJson and once for "engine" into engineConfig. On a failed fetch or null text, neither
     * field is set and only a toast is shown.
     */
    private void ajaxConfigs(){
        FileTransferClient fileTransferClient = new FileTransferClient();
        FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
        if(fileTransferClient.fetch(baseUrl + "config/json/wf_make_mi7", httpResult)){
            if(httpResult.text != null) {
                configJson = JSON.parseObject(httpResult.text).getJSONObject("wfs");
                engineConfig = JSON.parseObject(httpResult.text).getObject("engine", WfConfig.class);
                return;
            }
        }
        ToastUtils.showToast(getContext(), "获取配置失败");
    }

    /**
     * Caches archives in fileDir by file name, so an existing file is reused with no network call.
     * If unzipping fails while retry is false, the archive is deleted and the method calls itself
     * with retry true, which downloads again; a second failure throws. Example: a cached archive
     * that fails to unzip is deleted, fetched again and unzipped on the second pass.
     */
    private void downloadAndUnzip(String url, String filePath, String fileDir, String unzipDir, boolean retry) throws Exception{
        File archiveFile = new File(fileDir + File.separator + filePath);
        if(!archiveFile.exists()){
            FileTransferClient fileTransferClient = new FileTransferClient();
            FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
            byte[] data = null;
            // A false fetch or null data counts as a download failure. The archive is written only
            // when bytes came back.
            if(fileTransferClient.fetch(url, httpResult) && (data = httpResult.data) != null){

                BytesFileWriter.writeBytes(data, archiveFile.getAbsolutePath());
            }else{
                ToastUtils.showToast(getContext(), "文件下载失败");
                throw new Exception("文件下载失败");
            }
        }

        BytesFileWriter.ensureDir(unzipDir);
        File unzipDirF = new File(unzipDir);
        unzipDirF.mkdir();

        // ZipUtil.unzip returning false is turned into an exception, so both kinds of failure take
        // the same retry path.
        try {
            //解压
            if (!ZipUtil.unzip(archiveFile.getAbsolutePath(), unzipDir)) { throw new Exception("unzip error"); }
        }catch (Exception e){
            e.printStackTrace();
            if(retry){
                throw new Exception("解压失败");
            }else{
                archiveFile.delete();
                // An exception from this second call escapes the catch and reaches the caller.
                downloadAndUnzip(url, filePath, fileDir, unzipDir, true);
            }
        }
    }

    /**
     * Switches the base: unzips the chosen id's package into engine/watchface, where the page can
     * load it, then calls writeCmd(id) on the bridge. currentId is set before the download starts,
     * so doMake uses this id even if the switch fails.
     */
    public void changeBasePg(final String id){
        currentId = id;

        //开始进行数据加工
        new Handler(getContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showLoading("切换中，请稍候...");
            }
        });
        final Callback successCb = new Callback() {
            @Override
            public void callback(Object obj) {
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        webViewInterface.writeCmd(id);
                    }
                });
            }
        };

        final Callback errCb = new Callback() {
            @Override
            public void callback(Object obj) {
                //do onError message
                new Handler(getContext().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToast(getContext(), "文件处理失败");
                    }
                });
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String wtPath = httpServerBasePath + File.separator
                            + "watchface";
                    BytesFileWriter.ensureDir(wtPath);
                    File wtPathF = new File(wtPath);
                    wtPathF.mkdir();

                    //engine config
                    String engineTmpDir = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator
                            + engineTmpPath;

                    WfConfig mk = configJson.getObject(id, WfConfig.class);
                    // This uses the same engine_tmp cache, so switching back to a base already
                    // fetched skips the download but unzips again into engine/watchface.
                    downloadAndUnzip(mk.getUrl(), mk.getName(), engineTmpDir, wtPath, false);
                    successCb.callback(null);
                }catch(Exception e){
                    e.printStackTrace();
                    errCb.callback(null);
                }
            }
        }).start();


    }

    private String limitMac = "";

    /**
     * Only stores the parameters and, on the main thread, asks the page to pass the canvas as a
     * data URL to plusApp.downloadPreviewImg. The build itself starts from writePreviewImg, which
     * saves the preview and calls doMake.
     */
    public void make(String param){
        //开启loading
        makeParam = param;
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showLoading("制作中，请稍候...");
                //等待图片生成
                webView.loadUrl("javascript:var result = window.plusApp['downloadPreviewImg'](document.getElementById('canvas').toDataURL('image/jpg', 1));console.log(result);");
            }
        });


    }

    /**
     * Runs the build on a worker thread and reads currentId and makeParam as they are at start.
     * Order: unzip the base package into externalFiles/<pgId>, patch index.js, convert images,
     * patch app.json, zip to designBinPath, copy to binDownloadPath. Any exception ends the build
     * with the "制作失败" toast, and no zip is written.
     */
    private void doMake(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // currentId is copied and makeParam parsed right at the start, so a later make
                    // or changeBasePg does not change this build.
                    String pgId = currentId;
                    boolean blFlag = false;
                    JSONObject makeParams = JSON.parseObject(makeParam);
                    // BLEFLAG "1" asks for a Bluetooth install. Without donate, or without a bound
                    // limitMac, a toast explains why and the build goes on with blFlag false, so
                    // installWf later opens BLEActivity.
                    if(makeParams.containsKey("BLEFLAG")){
                        if(makeParams.get("BLEFLAG") != null && makeParams.get("BLEFLAG").equals("1")){
                            if(!donate){
                                ToastUtils.showToast(getContext(), "未捐赠无法使用蓝牙安装");
                            }else if(limitMac == null || "".equals(limitMac)){
                                ToastUtils.showToast(getContext(), "未绑定MAC无法使用蓝牙安装");
                            }else{
                                //直接安装
                                blFlag = true;
                            }
                        }
                    }

                    //生成进入engine
                    File destFile = getContext().getExternalFilesDir(null);
                    if (!destFile.exists()) {
                        destFile.mkdirs();
                    }

                    // Each base builds in its own folder, externalFiles/<pgId>.
                    BytesFileWriter.ensureDir(destFile.getAbsolutePath() +File.separator + pgId);
                    File newDirF = new File(destFile.getAbsolutePath() +File.separator + pgId);
                    newDirF.mkdir();

                    //engine config
                    String engineTmpDir = getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator
                            + engineTmpPath;

                    //基础下载
                    WfConfig config = configJson.getObject(pgId, WfConfig.class);
                    // Uses the pgurl and pgname pair, not the url and name pair that changeBasePg
                    // unzips for the page.
                    downloadAndUnzip(config.getPgurl(), config.getPgname(), engineTmpDir, newDirF.getAbsolutePath(), false);

                    //制作部分
                    //处理index.js
                    String indexJsPath = newDirF.getAbsoluteFile() + File.separator + "watchface/192x490_s_l66/index.js";
                    // The path inside the package is the same for every base, whatever pgId is.
                    String indexJs = TextFileUtil.readText(indexJsPath);

                    //替换
                    if(makeParams.containsKey("CODE") && makeParams.get("CODE") != null){
                        JSONObject codeMap = makeParams.getJSONObject("CODE");
                        if(codeMap != null && !codeMap.isEmpty()){
                            // Each key is literal text found in index.js and replaced everywhere
                            // by its value; keys with null or empty values are skipped. The
                            // replacements run one after another, so a later key also matches text
                            // put in by an earlier value. Example: {"COLOR_A":"0xff0000"} turns
                            // every COLOR_A into 0xff0000.
                            for(String key:codeMap.keySet()){
                                String value = codeMap.getString(key);
                                if(value == null || "".equals(value)){
                                    continue;
                                }
                                indexJs = indexJs.replace(key, value);
                            }
                        }
                    }

                    TextFileUtil.writeUtf8File(indexJsPath, indexJs);

                    //临时文件夹
                    String tmpImgPath = httpServerBasePath + "/watchface/assets/";
                    // Source images come from engine/watchface/assets, the folder changeBasePg
                    // unzipped for the page. Targets go under the package's assets folder.
                    String tagImgPath = newDirF.getAbsoluteFile() + File.separator + "assets/";

                    if(makeParams.containsKey("IMG") && makeParams.get("IMG") != null){
                        //转换图片
                        JSONObject imgMp = makeParams.getJSONObject("IMG");
                        if(imgMp != null && !imgMp.isEmpty()){
                            // The key is a file name under the source folder and the value a path
                            // under the target folder. Example: key bg.png with value img/bg.png
                            // reads engine/watchface/assets/bg.png and writes
                            // <pgId>/assets/img/bg.png, creating img first.
                            for(String key:imgMp.keySet()){
                                String value = imgMp.getString(key);
                                if(value == null || "".equals(value)){
                                    continue;
                                }
                                String fromPath = tmpImgPath + key;
                                String toPath = tagImgPath + value;
                                // Both ends must resolve inside their folders. A key or value such
                                // as ../app.json is refused, and the whole build fails.
                                if(!isWithinDir(tmpImgPath, fromPath) || !isWithinDir(tagImgPath, toPath)){
                                    addLog("图片路径无效："+key);
                                    throw new Exception("图片路径无效");
                                }
                                if(!new File(new File(toPath).getParent()).exists()){
                                    new File(new File(toPath).getParent()).mkdirs();
                                }
                                if(!new File(fromPath).exists()){
                                    addLog("临时图片不存在："+key);
                                    throw new Exception("临时图片不存在");
                                }

                                //执行转换协议
                                transfImage(fromPath, toPath);
                            }
                        }
                    }




                    //app.json处理
                    String appJsonPath = newDirF.getAbsoluteFile() + File.separator + "app.json";
                    String appJsonText = TextFileUtil.readText(appJsonPath);

                    // APPID must parse as an int. A missing or non-numeric value throws
                    // NumberFormatException and ends the build.
                    String appId = makeParams.getString("APPID");
                    JSONObject appJson = JSON.parseObject(appJsonText);
                    //修改appid
                    appJson.getJSONObject("app").put("appId", Integer.parseInt(appId));

                    //修改icon
                    if(appJson.getJSONObject("i18n").containsKey("zh-CN")){
                        // Only the zh-CN icon entry is used. Its file under assets is overwritten
                        // with the converted canvas preview that writePreviewImg saved.
                        String iconSvg = appJson.getJSONObject("i18n").getJSONObject("zh-CN").getString("icon");
                        if(iconSvg != null && !"".equals(iconSvg.trim())){
                            String iconPath = tagImgPath + iconSvg.trim();
                            if(!isWithinDir(tagImgPath, iconPath)){
                                throw new Exception("图片路径无效");
                            }

                            //执行转换协议
                            transfImage(binPreviewPath, iconPath);
                        }
                    }

                    TextFileUtil.writeUtf8File(appJsonPath, appJson.toJSONString());
                    // Zipping comes after all edits, so the archive holds the patched index.js,
                    // images and app.json. The copy then makes it reachable through the local
                    // server.
                    ZipUtil.zip(newDirF.getAbsolutePath(), designBinPath);
                    BytesFileWriter.copyFile(designBinPath, binDownloadPath);



                    // Set before the dialog is posted, so installWf sees this build's choice.
                    bleInstall = blFlag;
                    new Handler(getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            showPopWindow();
                        }
                    });

                }catch(Exception e){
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
     * Opens the gallery picker. The result arrives in onActivityResult under REQUEST_TAKE_PHOTOES.
     */
    public void selectPic(){


            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_TAKE_PHOTOES);
    }

    /**
     * Each crop starts with a free aspect ratio and no target size. cropImg keeps the uncropped
     * bitmap for the size hint and for the "not fixed" button.
     */
    public void cropPhoto(Bitmap bitmap, boolean bgImg){
        cropImageView.setFixedAspectRatio(false);
        cropWidth = -1;
        cropHeight = -1;
        cropImageView.setImageBitmap(bitmap);
        // The WebView is only hidden, so the page keeps its state while the crop view is shown.
        webView.setVisibility(View.GONE);
        cropImageView.setVisibility(View.VISIBLE);
        controlBtn.setVisibility(View.VISIBLE);
        cropImg = bitmap;
        onCrop = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Check if the key event was the Back button
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back during cropping only closes the crop view. Nothing is sent to the page, and the
            // activity stays open.
            if(onCrop){
                onCrop = false;

                webView.setVisibility(View.VISIBLE);
                cropImageView.setVisibility(View.GONE);
                controlBtn.setVisibility(View.GONE);
                return true;
            }
            return super.dispatchKeyEvent(event);
        }
        // Otherwise fall back to the default system behavior
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        //底层同时关闭
        HttpManager.stop();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    /**
     * Decodes the page's base64 image, saves it as PNG at binPreviewPath, then starts doMake,
     * which needs that file for the icon. The write happens on the calling thread, while doMake
     * runs on its own thread.
     */
    public void writePreviewImg(String imgBase64){
        BytesFileWriter.writeBytes(BitmapUtils.compressToPng(BitmapUtils.decodeBitmap(imgBase64)), binPreviewPath);
        doMake();
    }

    /**
     * The same archive at designBinPath goes to either activity. Only the target activity depends
     * on bleInstall.
     */
    private void installWf(){
        if(bleInstall){
            Intent intent = new Intent(this, BLEActivityMi7.class);
            intent.putExtra("filepath", designBinPath);
            intent.putExtra("limitMac", limitMac);
            startActivity(intent);
        }else{
            Intent intent = new Intent(this, BLEActivity.class);
            intent.putExtra("filepath", designBinPath);
            intent.putExtra("limitMac", limitMac);
            startActivity(intent);
        }
    }

    /**
     * Opens a file from the served folder in another app through ACTION_VIEW. The local base URL
     * answers only while HttpManager runs, and onDestroy stops it.
     */
    private void openUrl(String str){
        String baseUrl = "";
        if(localFlag){
            baseUrl = "http://localhost:" + HttpManager.PORT_DEFAULT + "/";
        }else{
            baseUrl = "http://192.168.10.248:8088/";
        }

        String turl = baseUrl + str;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(turl);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picker results are handled; a cancelled pick does nothing.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == REQUEST_TAKE_PHOTOES) {
                // multiple images selected
                try {
                    Bitmap bitmap;
                    // ClipData is present when several images were picked, and each is passed on
                    // with its own Uri. A single pick arrives through getData instead.
                    if (data.getClipData() != null) {
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getClipData().getItemAt(i).getUri());
                            addLog(bitmap.getWidth()+"");
                            webViewInterface.onImageSelected(bitmap, data.getClipData().getItemAt(i).getUri());
                        }
                    } else if (data.getData() != null) {
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                        addLog(bitmap.getWidth()+"");
                        webViewInterface.onImageSelected(bitmap, data.getData());
                    }
                }catch(IOException e){
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(), "图片处理失败");
                }
            }
        }
    }

    /**
     * Uploads the file's bytes as tmp.png through FileTransferClient.uploadStream and writes the
     * response body to toPath. A failed upload, null data or a zero-length body throws, so the
     * caller's build stops and the target file is not written.
     */
    private void transfImage(String fromPath, String toPath) throws Exception{
        byte[] imageBytes = BytesFileWriter.readBytes(fromPath);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(imageBytes);

        FileTransferClient fileTransferClient = new FileTransferClient();
        FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
        byte[] data = null;
        if(fileTransferClient.uploadStream("tmp.png", inputStream, httpResult) && (data = httpResult.data) != null){
            if(data.length == 0){
                ToastUtils.showToast(getContext(), "图片转换失败");
                throw new Exception("图片转换失败");
            }
            BytesFileWriter.writeBytes(data, toPath);
        }else{
            ToastUtils.showToast(getContext(), "图片转换失败");
            throw new Exception("图片转换失败");
        }
    }

    private void addLog(String msg){
        Log.d("tag", msg);
    }

    /**
     * Compares canonical paths, so ".." parts and links are resolved first. The added separator
     * makes both the base itself and sibling folders fail. With base /x/assets, /x/assets/a.png
     * passes, but /x/assets2/a.png and /x/app.json do not.
     */
    private static boolean isWithinDir(String baseDir, String path) throws IOException {
        String base = new File(baseDir).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }


    /**
     * Bottom dialog offering install, download of wf_design.bin, download of wf_preview.png, and
     * cancel. Only cancel dismisses it; the other three leave it open.
     */
    public void showPopWindow() {
        //菜单按钮的布局
        Dialog popupDialog = new Dialog(this, tech.dratera.watchface.R.style.photo_dialog);
        View dialogView = View.inflate(this,
                tech.dratera.watchface.R.layout.layout_popwindow, null);
        popupDialog.setContentView(dialogView);

        Window dialogWindow = popupDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.y = 20; // 新位置Y坐标
        dialogWindow.setContentView(tech.dratera.watchface.R.layout.layout_popwindow);

        final Button installBtn = (Button) dialogWindow
                .findViewById(tech.dratera.watchface.R.id.btn_install);
        final Button downloadBinBtn = (Button) dialogWindow
                .findViewById(tech.dratera.watchface.R.id.btn_download1);
        final Button downloadPreviewBtn = (Button) dialogWindow
                .findViewById(tech.dratera.watchface.R.id.btn_download2);
        final Button cancelBtn = (Button) dialogWindow
                .findViewById(tech.dratera.watchface.R.id.btn_cancel);

        installBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installWf();
            }
        });

        // Both download buttons open local server URLs for the copies that doMake and
        // writePreviewImg placed in the served folder.
        downloadBinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("wf_design.bin");
            }
        });

        downloadPreviewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("wf_preview.png");
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDialog.dismiss();
            }
        });

        popupDialog.show();
    }

}
