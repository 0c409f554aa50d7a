/*
 * Walks the user through placing a chosen watch-face binary into a companion app's folder under
 * Android/data, keeping progress in installState, which setInstallState turns into status text,
 * button label, image and a progress percentage. The permission chain runs requestPermission,
 * checkStorageAccess, requestTreeAccess and detectDevice in that order, and onActivityResult
 * re-enters requestPermission when the all-files settings screen or the folder picker returns. The
 * single button's click handler dispatches on installState to open the file picker or to call
 * installWatchFace. For ZEPP_LIFE the file is written once into a newly created folder together
 * with two bundled assets. For MI_HEALTH a background thread keeps overwriting an existing face
 * file whenever its size has settled at a value other than the chosen file's length, until
 * onDestroy clears installRunning.
 */
package com.evdalio.ble;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.ble.support.FileTransferClient;
import app.ble.support.ToastUtils;

import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.view.CircularProgressView;
import com.evdalio.ble.view.CustomTitleBar;
import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import tech.dratera.watchface.R;

public class BLEActivity extends BaseActivity {
    public final static String TAG = "BLEActivity";
    public final static String lastSelectFolderKey = "LAST_SELECT_FOLDER";
    public final static String fastStepKey = "FAST_STEP";
    /**
     * Identifies the file picker's result in onActivityResult, so it must stay different from
     * permissionRequestCode and treeRequestCode.
     */
    public int requestCode = 1000;
    /**
     * Path of the binary to install, taken from the "filepath" extra or from the picker; while it
     * is non-null, detectDevice moves straight to INSTALL instead of SELECT_FILE.
     */
    public String filePath;
    public Button installButton;
    public TextView statusText;
    public ImageView imageView;
    public RadioGroup radioGroup;
    public RadioButton zeppRadio;
    public RadioButton miRadio;
    public Handler mainHandler;
    public CircularProgressView progressView;
    public boolean initialCheck = true;
    public boolean active = false;
    public Handler postHandler = new Handler();
    public int progressStep = 20;
    /**
     * Static, so the watcher thread reference is shared by every instance of this activity rather
     * than owned by one.
     */
    public static Thread installThread;
    /**
     * Read by the watcher loop on each pass; volatile makes the false written by onDestroy on the
     * main thread visible to that thread.
     */
    public static volatile boolean installRunning = false;
    /**
     * Set while installWatchFace runs, so the button only shows a toast; it is reset on every exit
     * path of installWatchFace and when the click handler catches an IOException.
     */
    public boolean installing = false;
    public boolean storageReady = false;
    /**
     * Cleared by requestPermission and set once the Android/data tree is found writable or a grant
     * for it has been taken.
     */
    public boolean treeAuthorized = false;
    /**
     * Target folder for ZEPP_LIFE; detectDevice creates it through the tree grant when the app's
     * files folder exists but this folder does not.
     */
    public String skinDirPath = Environment.getExternalStorageDirectory() + "/Android/data/com.xiaomi.hm.health/files/watch_skin_local/";
    /**
     * Target folder for MI_HEALTH, created the same way as skinDirPath by detectDevice.
     */
    public String watchFaceDirPath = Environment.getExternalStorageDirectory() + "/Android/data/com.mi.health/files/WatchFace/";
    public INSTALL_STATE installState = INSTALL_STATE.REQUEST_PERMISON;

    public CheckBox checkBox;
    /**
     * States in the order the flow moves through them; CHOOSE_APP is reached only when
     * detectDevice finds both apps.
     */
    public enum INSTALL_STATE {
        REQUEST_PERMISON,
        CHOOSE_APP,
        SELECT_FILE,
        INSTALL,
        END
    }
    public enum DEVICE_TYPE {
        MI_HEALTH,
        ZEPP_LIFE
    }
    /**
     * Uses msg.what as the percentage, so sendEmptyMessage(50) shows "50%"; the no-argument
     * Handler binds to the thread that builds the activity, which is where the views live.
     */
    public Handler progressHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int currentProgress = msg.what;
            progressView.setProgress(currentProgress);
            // Reads the value back from the view rather than using msg.what, so the label shows
            // what the view accepted.
            progressView.setText(progressView.getProgress() + "%");
        }
    };
    public DEVICE_TYPE deviceType;
    public int permissionRequestCode = 1234;
    public int treeRequestCode = 1235;
    public Handler uiHandler = new Handler();
    public String pendingText;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK){
            if (requestCode == this.requestCode) {
                // The picker returns its choice under "paths" and is limited to one file; an empty
                // list leaves state unchanged, and the parent folder is saved so the next picker
                // opens there.
                List<String> path = data.getStringArrayListExtra("paths");
                if (path.size()>0){
                    filePath = path.get(0);
                    File file = new File(filePath);
                    super.setSharePre(lastSelectFolderKey,file.getParent());
                    setInstallState(INSTALL_STATE.INSTALL);
                }
            }
        }
        // On Android 11 and later this either restarts the chain once access is granted or reopens
        // the settings screen, so the user is sent back until they grant; on older versions this
        // branch does nothing.
        if (requestCode== permissionRequestCode) { //管理全部文件的权限
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                if (Environment.isExternalStorageManager()) {  //是否有这个权限
                    Log.d("权限判断--------》","含有权限");
                    requestPermission();
                } else {
                    Log.d("权限判断--------》","获取权限失败");
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent,permissionRequestCode);
                }
            }

        }
        if (requestCode== treeRequestCode) { //注意，这里请求的requestCode要和权限申请的都不一样
            // Data is null when the user leaves the folder picker without choosing, in which case
            // no grant is taken and the state stays REQUEST_PERMISON.
            if (data != null) {
                Uri treeUri = data.getData();
                if (treeUri != null) {
                    // 获取持久化权限
                    int takeFlags = data.getFlags();
                    // Only the read and write bits of the returned flags are kept, since those are
                    // the ones takePersistableUriPermission takes; the persisted grant outlives
                    // the process.
                    takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            ;
                    getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                    // requestPermission clears this again at once, and the chain still gets
                    // through because requestTreeAccess now finds the tree writable and sets it
                    // true itself.
                    treeAuthorized = true;
                    requestPermission();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble);
        TextView textView = findViewById(R.id.tv_more);
        textView.setVisibility(View.INVISIBLE);
        ImageView moreImage = findViewById(R.id.iv_more);
        moreImage.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        String fileData = intent.getStringExtra("filepath");
        // An empty extra is treated the same as a missing one, leaving filePath null so the picker
        // step is shown.
        if (fileData!= null && !"".equals(fileData)){
            filePath = fileData;
        }
        CustomTitleBar ctb = findViewById(R.id.titlebar);
        progressView = findViewById(R.id.progress_bar);
        progressView.setProgress(0);
        progressView.setText(progressView.getProgress()+"%");
        installButton = this.findViewById(R.id.button);
        imageView = this.findViewById(R.id.imageView3);

        statusText = this.findViewById(R.id.textView6);
        radioGroup = findViewById(R.id.radioGroup);
        zeppRadio = findViewById(R.id.radioButton1);
        miRadio = findViewById(R.id.radioButton2);
        // The group is visible only in CHOOSE_APP; picking a button sets deviceType, and because
        // it is then non-null, detectDevice skips probing and moves to SELECT_FILE or INSTALL.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.radioButton1){
                    deviceType = DEVICE_TYPE.ZEPP_LIFE;
                    detectDevice();
                }else if (group.getCheckedRadioButtonId() == R.id.radioButton2){
                    deviceType = DEVICE_TYPE.MI_HEALTH;
                    detectDevice();
                }
            }
        });
        // Every state except INSTALL and SELECT_FILE only shows a hint, and while installing is
        // true no state is acted on.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (installing){
                    ToastUtils.showToast(getContext(),"正在安装中");
                }else {
                    if (installState == INSTALL_STATE.REQUEST_PERMISON){
                        ToastUtils.showToast(getContext(),"请授权");
                    }else if (installState == INSTALL_STATE.CHOOSE_APP){
                        ToastUtils.showToast(getContext(),"请选择您使用的APP");
                    }else if (installState == INSTALL_STATE.SELECT_FILE){

                        // The picker is set to one file with a size filter of 8 × 1024 × 1024 =
                        // 8,388,608 bytes; its choice comes back in onActivityResult under
                        // requestCode.
                        LFilePicker picker = new LFilePicker()
                                .withActivity(BLEActivity.this)
                                .withTitle("选择安装文件")
                                .withRequestCode(requestCode)
                                .withMaxNum(1)
                                .withIsGreater(false)
                                .withFileSize(8 * 1024 * 1024)
                                .withMutilyMode(false);
                        // The saved folder is used as the start path only while it still exists as
                        // a directory, otherwise the picker opens at its default.
                        String lastSelectFolder = BLEActivity.super.getSharedPre(lastSelectFolderKey);
                        if (lastSelectFolder!= null && !"".equals(lastSelectFolder)){
                            File lastSelectFile = new File(lastSelectFolder);
                            if (lastSelectFile.exists() && lastSelectFile.isDirectory()){
                                picker.withStartPath(lastSelectFolder); //指定路径
                            }
                        }
                        picker.start();

                    }else if (installState == INSTALL_STATE.INSTALL){
                        // Resetting installing on failure lets the button be pressed again; the
                        // state stays INSTALL so the user can retry.
                        try {
                            installWatchFace();
                        }catch (IOException e){
                            e.printStackTrace();
                            installing = false;
                        }

                    }else if (installState == INSTALL_STATE.END){
                        ToastUtils.showToast(getContext(),"替换已完成，请按照下面操作步骤安装到手环");
                    }
                }
            }
        });
        requestPermission();
    }
    @Override
    public void onDestroy() {
        // The watcher loop checks this flag after each sleep and poll, so it ends within roughly
        // one 20 ms pass after the activity is destroyed.
        installRunning = false;
        super.onDestroy();
    }

    /**
     * Second step of the chain; detectDevice may create folders through DocumentFile, so the tree
     * grant is checked before it runs.
     */
    public final void checkStorageAccess()
    {
        storageReady = true;
        if (!treeAuthorized) {
            requestTreeAccess();
            return;
        }
        detectDevice();
    }

    /**
     * With no deviceType yet, probes each app's files folder with plain File checks, which rely on
     * all-files access, and creates a missing target folder through the tree grant.
     */
    public void detectDevice(){
        if (deviceType == null){
            File miHealthDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mi.health/files/");
            boolean hasXiaoMiHealth = false;
            boolean hasZeppLife = false;
            if (miHealthDir.exists()){
                hasXiaoMiHealth = true;
                File dir = new File(watchFaceDirPath);
                if (!dir.exists()){
                    // Writing under Android/data goes through the granted document tree, walking
                    // package folder, then "files", before creating the target folder.
                    Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
                    DocumentFile file = DocumentFile.fromTreeUri(this, treeUri);
                    file.findFile("com.mi.health").findFile("files").createDirectory("WatchFace");
                }
            }else{
                hasXiaoMiHealth = false;
            }
            File zeppLifeDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.xiaomi.hm.health/files/");
            if (zeppLifeDir.exists()){
                hasZeppLife = true;
                File dir = new File(skinDirPath);
                if (!dir.exists()){
                    Uri treeUri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
                    DocumentFile file = DocumentFile.fromTreeUri(this, treeUri);
                    file.findFile("com.xiaomi.hm.health").findFile("files").createDirectory("watch_skin_local");
                }
            }else{
                hasZeppLife = false;
            }
            // With both apps present deviceType stays null, so the block below does nothing until
            // a radio button is picked; with neither present the state stays REQUEST_PERMISON.
            if (hasXiaoMiHealth && hasZeppLife){
                setInstallState(INSTALL_STATE.CHOOSE_APP);
            }else if (hasXiaoMiHealth){
                deviceType = DEVICE_TYPE.MI_HEALTH;
            }else if (hasZeppLife){
                deviceType = DEVICE_TYPE.ZEPP_LIFE;
            }else{
                statusText.setText("未检测到安装过小米运动健康或者ZeppLife");
            }
        }
        // Reached after auto-detection or a radio pick; an already known file path skips the
        // picker.
        if (deviceType != null){
            if (filePath != null){
                setInstallState(INSTALL_STATE.INSTALL);
            }else{
                setInstallState(INSTALL_STATE.SELECT_FILE);
            }

        }
    }
    /**
     * Entry of the chain and called again after each system screen returns; it resets both flags
     * and the UI to REQUEST_PERMISON every time, and below Android 11 goes straight to
     * checkStorageAccess.
     */
    public final void requestPermission(){
        setInstallState(INSTALL_STATE.REQUEST_PERMISON);
        storageReady = false;
        treeAuthorized = false;

        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            if (Environment.isExternalStorageManager()) {  //是否有这个权限
                checkStorageAccess();
            } else {
                // 对于Android 11及以上版本，请求管理全部文件的权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, permissionRequestCode);
            }
        }else{
            checkStorageAccess();
        }

    }
    /**
     * Builds a document URI inside the Android/data tree:
     * "/storage/emulated/0/Android/data/x/files/" loses its trailing slash and prefix, becoming
     * "Android%2Fdata%2Fx%2Ffiles" after "document/primary%3A"; only "/" is encoded, and a path
     * without that exact prefix keeps its leading part.
     */
    public static String documentUriFor(String dirPath) {
        if (dirPath.endsWith("/")) {
            dirPath = dirPath.substring(0, dirPath.length() - 1);
        }

        String initialPath = dirPath.replace("/storage/emulated/0/", "").replace("/", "%2F");

        String initialUri = "content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A" + initialPath;

        return initialUri;
    }
    public static String treeUriFor(String dirPath) {
        if (dirPath.endsWith("/")) {
            dirPath = dirPath.substring(0, dirPath.length() - 1);
        }

        String initialPath = dirPath.replace("/storage/emulated/0/", "").replace("/", "%2F");

        String initialUri = "content://com.android.externalstorage.documents/tree/primary%3A" + initialPath;

        return initialUri;
    }
    /**
     * Wraps the document URI from documentUriFor as a single document, without child listing.
     */
    public static DocumentFile getDocumentFile(Context context, String path) {
        String uri = documentUriFor(path);
        return DocumentFile.fromSingleUri(context, Uri.parse(uri));
    }

    /**
     * Writes through a plain File path rather than the tree grant, with the copy done by
     * FileTransferClient.copyToFile.
     */
    public final void writeBytesToFile(byte[] bytes,String path){
        InputStream sourceFile = new ByteArrayInputStream(bytes);
        File targetLocation = new File(path);
        FileTransferClient.copyToFile(sourceFile,targetLocation);

    }
    /**
     * Sizes the buffer from available() and fills it with a single read call; any exception is
     * logged and null is returned, and the stream is closed in every case.
     */
    public final byte[] readAssetBytes(String assetFilePath){
        byte[] buffer = null;
        InputStream is = null;
        try {
            AssetManager am = this.getApplicationContext().getAssets();  //得到AssetManager
            is = am.open(assetFilePath);  //根据资源文件获取相应的输入流
            int size = is.available();   //取得数据流的长度
            buffer = new byte[size];
            is.read(buffer);
            return buffer;
        }catch (FileNotFoundException fex){
            fex.printStackTrace();
        }catch (IOException iex){
            iex.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            if(is != null){
                try {
                    is.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Same approach as readAssetBytes for a filesystem path; a null path also ends in the generic
     * catch and returns null.
     */
    public final byte[] readFileBytes(String filePath){
        byte[] buffer = null;
        InputStream is = null;
        try {
            is = new FileInputStream(filePath);
            int size = is.available();   //取得数据流的长度
            buffer = new byte[size];
            is.read(buffer);
            return buffer;
        }catch (FileNotFoundException fex){
            fex.printStackTrace();
        }catch (IOException iex){
            iex.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        finally {
            if(is != null){
                try {
                    is.close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public final void addLog(String msg)
    {
        Log.d("tag", msg);
    }
    /**
     * Posts to the main looper so the button label can be changed from a background thread such as
     * the watcher.
     */
    public final void setButtonTextOnMain(String text){
        Looper looper = getContext().getMainLooper();
        Handler mainHandler = new Handler(looper);
        mainHandler.post(new Runnable(){
            @Override
            public void run() {
                installButton.setText(text);
            }
        });
    }
    /**
     * Checks whether the Android/data tree is already writable through a persisted grant; if not,
     * opens the system folder picker starting at that tree, and the chain resumes in
     * onActivityResult under treeRequestCode.
     */
    public void requestTreeAccess() {
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata");
        Uri initialUri = Uri.parse(documentUriFor(Environment.getExternalStorageDirectory().getPath()) + "/document/" + "primary%3A"+Environment.getExternalStorageDirectory().getPath().replace("/storage/emulated/0/", "").replace("/", "%2F"));
        DocumentFile file = DocumentFile.fromTreeUri(this, uri);
        if (!file.canWrite()){
            // The grant has to cover exactly the Android/data tree, because every later lookup
            // starts from that root.
            ToastUtils.showToast(getContext(),"请在弹出的页面中直接点击【使用此文件夹】按钮，不要选其他文件夹");

            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // The persistable flag is what allows onActivityResult to call
            // takePersistableUriPermission on the returned URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
            intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, file.getUri());
            startActivityForResult(intent, treeRequestCode);
        }else {
            treeAuthorized = true;
            detectDevice();
        }
    }
    public final Context getContext(){
        return this;
    }

    /**
     * Sets installing, then writes by deviceType; a null deviceType falls into the MI_HEALTH
     * branch.
     */
    public final void installWatchFace() throws IOException {
        installing = true;

        if (deviceType == DEVICE_TYPE.ZEPP_LIFE){
            File dir = new File(skinDirPath);
            if (dir.exists()){
                // An existing folder with the fixed name is deleted first, so the new folder can
                // be found by that exact name on the following lines.
                DocumentFile fileRoot = DocumentFile.fromTreeUri(this,Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"));
                DocumentFile targetDir = fileRoot.findFile("com.xiaomi.hm.health").findFile("files").findFile("watch_skin_local");
                if (new File(skinDirPath + "dc35f11e0244ca55820b2756ffec87c3").exists()){
                    DocumentFile file = targetDir.findFile("dc35f11e0244ca55820b2756ffec87c3");
                    file.delete();
                }
                //创建表盘文件夹
                targetDir.createDirectory("dc35f11e0244ca55820b2756ffec87c3");
                DocumentFile subDir = targetDir.findFile("dc35f11e0244ca55820b2756ffec87c3");
                //创建文件infos.xml
                subDir.createFile("xml","infos.xml");
                subDir.createFile("png","6KGo55uY6Ieq5a6a5LmJ5bel5YW35ZCM5q2l6KGo55uY.png");
                subDir.createFile("bin","dc35f11e0244ca55820b2756ffec87c3.bin");
                Uri xmlFileUri = subDir.findFile("infos.xml").getUri();
                Uri pngFileUri = subDir.findFile("6KGo55uY6Ieq5a6a5LmJ5bel5YW35ZCM5q2l6KGo55uY.png").getUri();
                Uri binFileUri = subDir.findFile("dc35f11e0244ca55820b2756ffec87c3.bin").getUri();
                // The chosen file goes into the .bin entry, while the image and XML come from
                // assets under "wf/" plus the fixed folder name.
                byte[] bin = readFileBytes(filePath);
                byte[] png = readAssetBytes("wf/" + "dc35f11e0244ca55820b2756ffec87c3" + "/6KGo55uY6Ieq5a6a5LmJ5bel5YW35ZCM5q2l6KGo55uY.png");
                byte[] xml = readAssetBytes("wf/" + "dc35f11e0244ca55820b2756ffec87c3" + "/infos.xml");
                writeBytesToUri(bin,binFileUri);
                writeBytesToUri(png,pngFileUri);
                writeBytesToUri(xml,xmlFileUri);
                installing = false;
                ToastUtils.showToast(getContext(),"安装完成，请参照下面步骤同步表盘");
                setInstallState(INSTALL_STATE.END);
            }else{
                ToastUtils.showToast(getContext(),"请使用ZeppLife APP绑定手环");
                installing = false;
            }
        }else{
            // Requires the WatchFace folder and a face file with a fixed name that the app must
            // already hold; otherwise the user is shown an image and asked to install that face
            // first.
            File dir = new File(watchFaceDirPath);
            if (!dir.exists()){
                ToastUtils.showToast(getContext(),"请使用小米运动健康 APP绑定手环");
                installing = false;
                return;
            }
            String testFilePath = watchFaceDirPath + "a1000d43dd080c8bf51c83856c0d89dc";
            if (!new File(testFilePath).exists()) {
                ToastUtils.showToast(getContext(), "请先在小米运动健康中安装下面的官方表盘再点击安装");
                imageView.setImageResource(R.drawable.mi_health);
                statusText.setText("请先在小米运动健康中安装下面的官方表盘再点击安装");
                imageView.setVisibility(View.VISIBLE);
                installing = false;
                return;
            }
            DocumentFile targetFile = DocumentFile.fromTreeUri(this,Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"))
                    .findFile("com.mi.health").findFile("files").findFile("WatchFace").findFile("a1000d43dd080c8bf51c83856c0d89dc");
            // The target URI is resolved by walking the tree from the Android/data root down to
            // the fixed file name.
            Uri targetFileUri = DocumentFile.fromTreeUri(this,Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata"))
                    .findFile("com.mi.health").findFile("files").findFile("WatchFace").findFile("a1000d43dd080c8bf51c83856c0d89dc").getUri();
            byte[] bin = readFileBytes(filePath);

            // Set before the thread starts so its first loop check passes.
            installRunning = true;
            // 监视官方表盘文件，大小稳定且与待装表盘不同时重新写入
            installThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long lastSize = 0L;
                    while (installRunning){
                        try {
                            // An interrupt is only logged; the loop ends solely when
                            // installRunning becomes false.
                            Thread.sleep(20);
                        }catch (InterruptedException ex){
                            ex.printStackTrace();
                        }
                        // Each pass closes the descriptor it opened.
                        try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(targetFileUri, "r")) {
                            // A zero reading only records the size, so an empty target file is
                            // never overwritten; requiring two equal readings means a file whose
                            // size is still changing is left alone.
                            if (lastSize == 0L){
                                lastSize = descriptor.getStatSize();
                            }else{
                                long nSize = descriptor.getStatSize();
                                if (nSize == lastSize && nSize != bin.length){
                                    addLog("写入表盘");
                                    writeBytesToUri(bin,targetFileUri);
                                }
                                lastSize = nSize;
                            }
                        }catch (IOException ex){
                            ex.printStackTrace();
                        }
                    }
                }
            });
            installThread.start();
            // Returns at once with END shown while the thread keeps watching in the background.
            installing = false;
            ToastUtils.showToast(getContext(),"安装完成，请参照下面步骤同步表盘");
            setInstallState(INSTALL_STATE.END);
        }
    }
    /**
     * Stops the watcher thread directly instead of through installRunning and drops the static
     * reference; exceptions are caught and logged.
     */
    public final void stopInstallThread(){
        try {
            if (installThread != null) {
                installThread.stop();
                installThread = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Each state sets text, image and radio visibility and button label, and posts a progress
     * value: 0, 25, 50, 75 or 100; it touches views, so callers must be on the main thread.
     */
    public void setInstallState(INSTALL_STATE state){
        this.installState = state;
        if (state == INSTALL_STATE.REQUEST_PERMISON){
            statusText.setText("请求权限中，请赋权");
            imageView.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            installButton.setText("开始安装");
            progressHandler.sendEmptyMessage(0);
        }else if (state == INSTALL_STATE.CHOOSE_APP){
            statusText.setText("请选择您使用的APP");
            imageView.setVisibility(View.GONE);
            radioGroup.setVisibility(View.VISIBLE);
            installButton.setText("开始安装");
            progressHandler.sendEmptyMessage(25);
        }else if (state == INSTALL_STATE.SELECT_FILE){
            statusText.setText("请选择要安装的文件");
            imageView.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            installButton.setText("选择文件");
            progressHandler.sendEmptyMessage(50);
        }else if (state == INSTALL_STATE.INSTALL){
            statusText.setText("请点击开始安装按钮");
            imageView.setVisibility(View.GONE);
            radioGroup.setVisibility(View.GONE);
            installButton.setText("开始安装");
            progressHandler.sendEmptyMessage(75);
        }else if (state == INSTALL_STATE.END){
            progressHandler.sendEmptyMessage(100);
            // Instructions and sample image follow deviceType, and a null deviceType gets the
            // MI_HEALTH text.
            if (deviceType == DEVICE_TYPE.ZEPP_LIFE){
                statusText.setText("安装完成后请按照下面步骤去ZeppLife APP中同步表盘\n" +
                        "1.打开ZeppLife APP，点击我的，我的设备点击小米手环7\n" +
                        "2.点击表盘商城-表盘管理-本地表盘右侧的查看更多\n" +
                        "3.找到表盘自定义工具同步表盘进行安装，如下图");
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.wfsamp);
                radioGroup.setVisibility(View.GONE);
                installButton.setText("开始安装");
            }else{
                statusText.setText("安装完成后请按照下面步骤去小米运动健康 APP中同步表盘\n" +
                        "1.打开小米运动健康 APP，点击设备，我的设备点击小米手环7\n" +
                        "2.点击表盘管理-我的表盘\n" +
                        "3.找到以下表盘进行安装，如下图");
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.mi_health);
                radioGroup.setVisibility(View.GONE);
                installButton.setText("开始安装");
            }

        }

    }
    /**
     * Mode "rwt" truncates the target first, so writing 300,000 bytes over a 450,000-byte file
     * leaves exactly 300,000, which is the size the watcher compares against.
     */
    public final void writeBytesToUri(byte[] bytes,Uri targetUri) throws IOException {
        ContentResolver resolver = getContentResolver();
        OutputStream outputStream = resolver.openOutputStream(targetUri, "rwt");
        outputStream.write(bytes);
        outputStream.close();
    }
    /**
     * Returns per-device private preferences named "devicesettings_" plus the given value, so
     * "abc" opens "devicesettings_abc"; a null or empty value returns null.
     */
    public SharedPreferences getDeviceSettings(String deviceMac) {
        if (deviceMac == null || deviceMac.isEmpty())
            return null;

        String deviceSettingsName = "devicesettings_" + deviceMac;

        return getSharedPreferences(deviceSettingsName, Context.MODE_PRIVATE);
    }
}
