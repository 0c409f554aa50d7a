/*
 * Lets the user choose one quick-app package (.rpk or .bin), checks its manifest, wraps it into a
 * band watch face file at ebookFilePath, and passes that path to a BLE install screen. A picked or
 * incoming path goes through addSelectedFile, which validates it with readManifest and replaces
 * the single-entry selectedItems and selectedPaths lists that the list adapter shows. The install
 * button first calls buildWatchface, which snapshots the preview view and runs packWatchface:
 * unzip the package, re-zip it as payload, extract a template over it, patch its Lua script and
 * pack the result with WfWriter. packageReady, set through updateButtonState, decides between
 * building and installing.
 */
package com.evdalio.ble;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evdalio.ble.activity.ActivityUtil;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.view.CircularProgressView;
import com.evdalio.mi8wf.pack.ByteUtil;
import com.evdalio.mi8wf.pack.WfWriter;
import com.evdalio.mi8wf.pack.pojo.WatchFaceDef;
import com.evdalio.mi8wf.util.BaseUtil;
import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.ble.support.BitmapUtils;
import app.ble.support.BytesFileWriter;
import app.ble.support.ZipUtil;
import app.ble.support.TextFileUtil;
import app.ble.support.ToastUtils;

import adapter.FileItem;
import adapter.FileListAdapter;

import tech.dratera.watchface.R;

public class RpkActivityMi8Pro extends BaseActivity {
    /**
     * 表盘包工作目录名。
     */
    public static String outputDirName = "eBook2";
    /**
     * Preference key under which the parent folder of the last picked file is saved, so the picker
     * can reopen there.
     */
    public static final String LAST_FOLDER_KEY = "LAST_SELECT_FOLDER";

    public Button pickButton;
    public Button installButton;
    public ListView fileListView;
    public CircularProgressView progressView;

    /**
     * Request codes matched in onActivityResult: pickRequestCode for the file picker and
     * imageRequestCode for image results; the permission settings screen uses
     * permissionRequestCode, which has no branch there.
     */
    public int pickRequestCode = 1000;
    public FileListAdapter listAdapter;
    /**
     * True only after a successful build; while false, the install button builds instead of
     * installing.
     */
    public boolean packageReady = false;
    public int imageRequestCode = 2001;
    /**
     * Forwarded unchanged to the install activity; a non-empty incoming deviceType extra replaces
     * this default.
     */
    public String deviceType = "ws3";
    public int permissionRequestCode = 12345;

    /**
     * 初始化界面组件并处理传入的文件。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before the ActivityUtil.isD check, so when that flag is false the
        // screen shows but no views are bound, no listeners are wired and ebookFilePath stays
        // null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rpk_mi8pro);
        if (!ActivityUtil.isD){
            return;
        }
        // Fixed output location of the built watch face; each build overwrites it and the install
        // step passes this same path.
        ebookFilePath = getContext().getExternalFilesDir(null) + File.separator + "ebook.bin";
        pickButton = (Button) findViewById(R.id.button);
        installButton = (Button) findViewById(R.id.button2);

        ImageView imageView = findViewById(R.id.imageView22);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        View cardView = findViewById(R.id.card1);
        cardView.setBackgroundColor(Color.TRANSPARENT);

        fileListView = (ListView) findViewById(R.id.deviceList);
        // The adapter is given selectedItems itself, so any change to that list must be followed
        // by notifyDataSetChanged; its remove callback casts the item to a String path and hands
        // it to removeFile.
        listAdapter = new FileListAdapter(getContext(), R.layout.listview_item_ebook, selectedItems,
                null, new RemoveCallback() {
            @Override
            public void onRemove(Object item) {
                removeFile((String)item);
            }
        });
        fileListView.setAdapter(listAdapter);

        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths.size()>1){
                    ToastUtils.showToast(getContext(),"最多选择1个文件");
                    return;
                }
                // Single-file picker with a 25 MB threshold (1024*1024*25 = 26,214,400 bytes)
                // passed to withFileSize; suffix checks happen later in onActivityResult.
                LFilePicker lFilePicker = new LFilePicker().withActivity(RpkActivityMi8Pro.this)
                        .withTitle("选择快应用文件")
                        .withRequestCode(pickRequestCode).withMaxNum(1)
                        .withIsGreater(false).withFileSize(1024 * 1024 * 25).withMutilyMode(false);
                String lastPath = getSharedPre(LAST_FOLDER_KEY);
                // The saved folder is used only if it still exists as a directory; otherwise the
                // picker opens at its own default.
                if(lastPath != null && !"".equals(lastPath)) {
                    File pathFile = new File(lastPath);
                    if(pathFile.exists() && pathFile.isDirectory()) {
                        lFilePicker.withStartPath(lastPath);//指定初始显示路径
                    }
                }
                lFilePicker.start();
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a package is built, pressing installs by opening the BLE screen chosen by
                // the second radio group; otherwise it builds first, which needs a selected file.
                if (packageReady){
                    if (useProDevice) {
                        Intent intent = new Intent(RpkActivityMi8Pro.this, BLEActivityMi8Pro.class);
                        intent.putExtra("filepath", ebookFilePath);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(RpkActivityMi8Pro.this, BLEActivityMi8.class);
                        intent.putExtra("filepath", ebookFilePath);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                }else {
                    // Ensures buildWatchface has an entry to read with selectedPaths.get(0).
                    if (selectedPaths.size()==0){
                        ToastUtils.showToast(getContext(),"请选择至少一个RPK文件");
                        return;
                    }
                    buildWatchface();
                }
            }
        });
        RadioGroup radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps radioButton1, radioButton2 and radioButton6 to the codes "1", "2" and "3";
                // any other id leaves watchModel unchanged.
                if (group.getCheckedRadioButtonId() == R.id.radioButton1) {
                    watchModel = "1";
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton2) {
                    watchModel = "2";
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton6) {
                    watchModel = "3";
                }
            }
        });
        RadioGroup radioGroup2 = findViewById(R.id.radioGroup2);
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radioButton3 selects the BLEActivityMi8Pro install screen, radioButton4 selects
                // BLEActivityMi8.
                if (group.getCheckedRadioButtonId() == R.id.radioButton3) {
                    useProDevice = true;
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton4) {
                    useProDevice = false;
                }
            }
        });
        // 检查权限
        requestPermission();
        String d = getIntent().getStringExtra("deviceType");
        if (d != null && !"".equals(d)) {
            this.deviceType = d;
        }
        // getStringExtra yields null when the "url" extra is absent, so sourceUrl can end up null
        // here.
        sourceUrl = getIntent().getStringExtra("url");
        // 处理Intent数据
        String filePath = getIntent().getStringExtra("filepath");
        // A path handed in by the caller gets the same checks as a picked one: suffix .rpk or
        // .bin, matched case-sensitively so a name ending in .RPK is rejected, then a duplicate
        // check.
        if (filePath != null && !"".equals(filePath)) {
            if (filePath.endsWith(".rpk") || filePath.endsWith(".bin")) {
                // 查重
                if (selectedPaths.contains(filePath)) {
                    // The early return only ends onCreate; all setup above has already run.
                    ToastUtils.showToast(getContext(), "已选择过该文件");
                    return;
                }
                addSelectedFile(filePath);
            } else {
                ToastUtils.showToast(getContext(), "请选择.rpk或者.bin文件");
            }
        }
    }


    /**
     * On Android 11 (API 30) and newer, opens the system page for all-files access if it has not
     * been granted; on older versions nothing is requested here.
     */
    public final void requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 及以上版本，请求 MANAGE_EXTERNAL_STORAGE 权限
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, permissionRequestCode);
            }
        }
    }

    /**
     * Handles only RESULT_OK results; a cancelled picker or image chooser changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            if(requestCode == pickRequestCode) {
                // The picker returns its selection under "paths"; only the first entry is used,
                // matching the one-file limit.
                List<String> list = data.getStringArrayListExtra("paths");
                if(list.size()>0) {
                    String path = list.get(0);
                    // 保存到默认值
                    File file = new File(path);
                    // The parent folder is saved before the suffix check, so even a rejected file
                    // moves the picker's next start folder.
                    super.setSharePre(LAST_FOLDER_KEY, file.getParent());
                    if (path.endsWith(".rpk") || path.endsWith(".bin")) {
                        // 查重
                        if (selectedPaths.contains(path)) {
                            ToastUtils.showToast(getContext(), "已选择过该文件");
                            return;
                        }
                        addSelectedFile(path);
                    } else {
                        ToastUtils.showToast(getContext(), "请选择.rpk或者.bin文件");
                    }
                }
            } else if (requestCode == imageRequestCode) {
                try {
                    // With multi-select ClipData each image is decoded and shown in turn, so the
                    // last one stays in imageView22 and only widths are logged; a decode error in
                    // any item stops the loop and shows the failure toast.
                    if (null != data.getClipData()) { // 多选
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Uri imageUri = data.getClipData().getItemAt(i).getUri();
                            Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                            addLog("" + b.getWidth());
                            ImageView imageView = findViewById(R.id.imageView22);
                            imageView.setImageBitmap(b);
                        }
                    } else if (null != data.getData()) { // 单选
                        Uri imageUri = data.getData();
                        Bitmap b = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                        addLog("" + b.getWidth());
                        ImageView imageView = findViewById(R.id.imageView22);
                        imageView.setImageBitmap(b);
                    }
                }catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(),"图片处理失败");
                }
            }
        }
    }

    /**
     * Backing list of the adapter; addSelectedFile keeps it at one entry by clearing before
     * adding.
     */
    public final List<FileItem> selectedItems = new ArrayList<>();
    /**
     * Paths parallel to selectedItems, used for duplicate checks and as the source file for
     * buildWatchface.
     */
    public final List<String> selectedPaths = new ArrayList<>();
    public String watchModel = "1";
    /**
     * Chooses the install activity: true opens BLEActivityMi8Pro, false opens BLEActivityMi8.
     */
    public boolean useProDevice = true;
    public String ebookFilePath;

    /**
     * 添加选中的 rpk 文件并更新信息面板。
     */
    public final void addSelectedFile(String path) {
        // The manifest is read first, so an invalid file returns here with readManifest's toast
        // shown and the current selection kept.
        final JSONObject info = readManifest(path);
        if (info == null) return;
        // Repeated duplicate check, so callers that skip their own check still cannot add the same
        // path twice.
        if (selectedPaths.contains(path)) {
            ToastUtils.showToast(getContext(), "已选择过该文件");
            return;
        }
        FileItem sourceFile = new FileItem();
        sourceFile.setPath(path);
        sourceFile.setChecked(true);
        sourceFile.setDescription("");
        // Clearing both lists makes a new pick replace, not extend, the selection.
        selectedItems.clear();
        selectedItems.add(sourceFile);
        selectedPaths.clear();
        selectedPaths.add(path);
        // 添加成功
        // 确保UI在 UI线程中更新
        Handler handler = new Handler(getContext().getMainLooper());
        // Posting to the main looper runs the adapter refresh and info panel on the UI thread
        // whatever thread calls this; when called on the main thread they run after this method
        // returns, whereas updateButtonState below runs at once.
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // 这里执行你在UI线程中要做的代码
                        listAdapter.notifyDataSetChanged();
                        // showFileInfo reads selectedPaths.get(0), which by now holds this path.
                        showFileInfo(info);
                    }
                }
        );
        // A new selection invalidates any earlier build, so the button goes back to building.
        updateButtonState(false);
    }

    /**
     * 启动时传入的 url。
     */
    public String sourceUrl = "";
    public byte[] cachedRpkBytes = null;


    /**
     * Console check of string encodings: Java's "utf16" encoder prepends a 2-byte byte-order mark,
     * so "测试abc" (five chars) prints 12; it then calls ByteUtil.readBytes with arguments 2 and
     * src.length - 2 and writes "abc" with the "Unicode" charset to a second file.
     */
    public static void testEncoding(String[] args) throws Exception {
        // 已读取到的文本
        String s = TextFileUtil.readText("C:\\Users\\someuser\\Desktop\\111\\ebook\\三体一.txt");
        System.out.println(new String("测试abc").getBytes("utf16").length);

        byte[] src = new String("测试abc").getBytes("utf16");

        byte[] bs = ByteUtil.readBytes(src, 2, src.length - 2);
        System.out.println(bs.length);
        String outPath = "C:\\Users\\someuser\\Desktop\\111\\ebook\\三体一2.txt";
        TextFileUtil.writeTextWithCharset(outPath, "abc", "Unicode");
    }

    /**
     * Debug logging under the fixed tag "tag".
     */
    public final void addLog(String s) {
        Log.d("tag",s);
    }

    /**
     * 读取 rpk/bin 文件中的基础信息。
     *
     * @param path rpk 或 bin 路径。
     * @return 清单 JSON；读取失败返回空。
     */
    public JSONObject readManifest(String path) {
        // Validates a package by extracting it into the fixed rpktmp folder, which is deleted
        // first so leftovers from an earlier package cannot supply a manifest.json; .bin files
        // take the same path, so they must also be zip archives.
        File externalStorageDir = getContext().getExternalFilesDir(null);
        //外部存储目录
        if (!externalStorageDir.exists()) {
            externalStorageDir.mkdirs();
        }

        String tempUnzipPath = externalStorageDir + File.separator +"rpktmp";
        BytesFileWriter.deleteDir(tempUnzipPath);
        File out = new File(tempUnzipPath);
        out.mkdir();

        byte[] rpkBytes = BytesFileWriter.readBytes(path);
        try {
            // An unzip failure, a missing or malformed manifest.json, and empty required fields
            // all end in the catch below, which shows one toast and returns null.
            if (!ZipUtil.unzip(rpkBytes, out.getAbsolutePath())){
                throw new Exception("RPK解压失败");
            }
            JSONObject manifest = JSON.parseObject(TextFileUtil.readText(out.getAbsoluteFile() + File.separator + "manifest.json"));
            String pkg = manifest.getString("package");
            String name = manifest.getString("name");
            String versionName = manifest.getString("versionName");
            // getInteger returns an Integer, so a missing versionCode fails on unboxing with a
            // NullPointerException and is rejected like any other invalid file.
            int code = manifest.getInteger("versionCode");
            if (BaseUtil.isEmpty(pkg) || BaseUtil.isEmpty(name) || BaseUtil.isEmpty(versionName)){
                throw new Exception("文件不合法");
            }
            // Extracted files stay in rpktmp until the next call deletes them.
            return manifest;
        }catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(getContext(),"文件不合法");
        }
        return null;
    }

    /**
     * 移除用户已选择的单个 rpk 文件并刷新清单。
     */
    public static void removeSelectedFile(RpkActivityMi8Pro activity, String path) {
        // Static entry point that forwards to the activity's removeFile.
        activity.removeFile(path);
    }

    public final void removeFile(String path) {
        // Paths not in the selection are ignored, leaving list and button state unchanged.
        if (selectedPaths.contains(path)) {
            for (int i=0;i< selectedItems.size();i++){
                if (selectedItems.get(i).getPath().equals(path)){
                    selectedItems.remove(i);
                }
            }
            selectedPaths.remove(path);
            // 确保UI在 UI线程中更新
            Handler handler = new Handler(getContext().getMainLooper());
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // 这里执行你在UI线程中要做的代码
                            listAdapter.notifyDataSetChanged();
                        }
                    }
            );
            // Removing the file voids any build, so the button returns to build mode.
            updateButtonState(false);
        }
    }

    /**
     * 展示选中 rpk 的名称和文件大小。
     */
    public final void showFileInfo(JSONObject manifest) {
        // Shows the manifest name and the first selected file's size: above 400 KiB (409,600
        // bytes) in MiB, else in KiB, both rounded half-up to two decimals. Example: 512,000 bytes
        // gives 512000 / 1048576 = 0.488…, shown as 0.49M; 300,000 bytes gives 300000 / 1024 =
        // 292.96875, shown as 292.97K.
        if (selectedPaths != null && selectedPaths.size()>0){
            String path = selectedPaths.get(0);
            String name = manifest.getString("name");
            TextView textView = findViewById(R.id.textView12);
            textView.setText(name);
            long len = new File(path).length();
            if (len > 1024 * 400) {
                BigDecimal b1 = new BigDecimal(len);
                BigDecimal b2 = new BigDecimal(1024 * 1024);
                BigDecimal r1 = b1.divide(b2, 2, RoundingMode.HALF_UP);
                textView = findViewById(R.id.textView13);
                textView.setText( r1 + "M");
            } else {
                BigDecimal b1 = new BigDecimal(len);
                BigDecimal b2 = new BigDecimal(1024);
                BigDecimal r1 = b1.divide(b2, 2, RoundingMode.HALF_UP);
                textView = findViewById(R.id.textView13);
                textView.setText( r1 + "K");
            }
        }
    }

    /**
     * 构建可安装到小米手环的表盘包。
     */
    public final void buildWatchface() {
        // All build steps run inside one try: read the template zip from the "ebook/rpk2" asset,
        // capture the prevew view, and pack into ebookFilePath using a work folder named by
        // outputDirName under the external files directory.
        try {
            File output = getContext().getExternalFilesDir(null);
            if (!output.exists()) {
                output.mkdirs(); // 创建输出目录
            }
            byte[] bytes = BytesFileWriter.readAsset(getContext(), "ebook/rpk2");
            View prevew = findViewById(R.id.prevew);
            prevew.buildDrawingCache();
            // The drawing cache holds the view's current image; any size other than 324×292 is
            // scaled to exactly that size before it becomes the background image.
            Bitmap b = prevew.getDrawingCache();
            Bitmap b2;
            if (b.getWidth() != 324 || b.getHeight() != 292) {
                b2 = BitmapUtils.scaleBitmap(b, 324, 292);
            } else {
                b2 = b;
            }
            // selectedPaths.get(0) has an entry because the install button checks the selection
            // before calling here.
            packWatchface(output.getAbsolutePath() + File.separator + outputDirName, selectedPaths.get(0), ebookFilePath, bytes, b2);
            // Reached only if packing threw nothing; any exception leaves packageReady false and
            // shows its message.
            updateButtonState(true);
            ToastUtils.showToast(getContext(),"制作完成，请点击安装表盘按钮");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(getContext(),"制作失败:"+e.getMessage());
            updateButtonState(false);
        } finally {
            // The work folder is removed after success or failure; the output file sits outside it
            // in the external files directory and is kept.
            BytesFileWriter.deleteDir(getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + outputDirName);
        }
    }

    /**
     * Packing order matters: the work folder is cleared, the package is unzipped into it and
     * validated, the folder is zipped into dicBytes, and only then is the template unzipped into
     * it, so the payload holds the package files alone.
     */
    public static void packWatchface(String workPath, String rpkPath, String outputPath, byte[] templateBytes, Bitmap bitmap) throws Exception {
        try {
            //清空目录
            BytesFileWriter.deleteDir(workPath);
            //新建
            File workDir = new File(workPath);
            workDir.mkdir();
            byte[] rpkBytes;
            String pkg;
            String appName;
            String appVerName;
            int appVerCode;
            String appIcon;
            byte[] dicBytes;
            {
                rpkBytes = BytesFileWriter.readBytes(rpkPath);
                try {
                    //解压RPK
                    if (!ZipUtil.unzip(rpkBytes, workDir.getAbsolutePath())){
                        throw new Exception("RPK解压失败");
                    }
                    JSONObject manifest;
                    {
                        //读取rpk的manifestjson
                        manifest = JSON.parseObject(TextFileUtil.readText(workDir.getAbsoluteFile() + File.separator + "manifest.json"));
                        pkg = manifest.getString("package");
                        appName = manifest.getString("name");
                        appVerName = manifest.getString("versionName");
                        appVerCode = manifest.getInteger("versionCode");
                        // icon is not checked for emptiness; a missing one becomes an empty Lua
                        // string through escapeLuaString.
                        appIcon = manifest.getString("icon");
                        if (BaseUtil.isEmpty(pkg) || BaseUtil.isEmpty(appName) || BaseUtil.isEmpty(appVerName)){
                            throw new Exception("文件不合法");
                        }
                        ByteArrayOutputStream b = new ByteArrayOutputStream();
                        //把解压目录写入字节流
                        ZipUtil.zipDir(workDir.getAbsolutePath(),b);
                        dicBytes = b.toByteArray();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every failure in this stage, including a missing versionCode, is reported
                    // with one generic message; the original is only printed.
                    throw new Exception("RPK读取失败");
                }
            }
            {
                //解压RPK模板到新的workpath目录下
                if (!ZipUtil.unzip(templateBytes, workDir.getAbsolutePath())){
                    // A template archive that cannot be extracted aborts packing before any file
                    // is patched.
                    throw new Exception("解压失败");
                }
            }
            {
                //workpath/images/lua/main1.lua 替换成当前rpk内容
                String mainLuaPath = workDir.getAbsoluteFile() + File.separator + "images/lua/main1.lua";
                // Each replace targets one exact placeholder line of main1.lua; a template line
                // that differs even slightly stays unchanged without error. Text values are quoted
                // and escaped, while versionCode goes in as a bare number, e.g. package com.a.b
                // with versionCode 3 gives txtFileName 'com.a.b.rpk' and appInfo_vercode = 3.
                String content = TextFileUtil.readText(mainLuaPath)
                        .replace("local txtFileName = '小米创业思考.txt'",
                                "local txtFileName = '" + escapeLuaString(pkg) + ".rpk'")
                        .replace("local appInfo_name = 'aaa'",
                                "local appInfo_name = '" + escapeLuaString(appName) + "'")
                        .replace("local appInfo_package = 'aaa'",
                                "local appInfo_package = '" + escapeLuaString(pkg) + "'")
                        .replace("local appInfo_vername = 'aaa'",
                                "local appInfo_vername = '" + escapeLuaString(appVerName) + "'")
                        .replace("local appInfo_vercode = 'aaa'",
                                "local appInfo_vercode = " + appVerCode )
                        .replace("local appInfo_icon = 'aaa'",
                                "local appInfo_icon = '" + escapeLuaString(appIcon) + "'");

                // After the script is written, the payload zip goes to images/lua/dic, the
                // snapshot as PNG to images/lua/bg.bin.png, and the static BaseUtil.DEVICE_TYPE is
                // set to "mi8pro", a process-wide value that stays set after this call.
                TextFileUtil.writeText(mainLuaPath, content);
                //把 rpk 数据写入 images/lua/dic
                BytesFileWriter.writeBytes(dicBytes, workDir.getAbsoluteFile() + File.separator + "images/lua/dic");
                //根据当前页面截图生成bg.bin.png图片
                BytesFileWriter.writeBytes(BitmapUtils.compressToPng(bitmap), workDir.getAbsoluteFile() + File.separator + "images/lua/bg.bin.png");
                //设置设备类型
                BaseUtil.DEVICE_TYPE = "mi8pro";
            }
            {
                {
                    //生成表盘！
                    String basePath = workDir.getAbsoluteFile() + File.separator;
                    // wfDef.json and the images and images_aod folders are read from the merged
                    // work folder, so they must come from the template or the package.
                    String resPath = basePath + "images" + File.separator;
                    String aodPath = basePath + "images_aod" + File.separator;
                    String wfPath =basePath + "wfDef.json";
                    System.out.println("配置文件路径 " + wfPath);
                    System.out.println("图片路径 " + resPath);
                    System.out.println("AOD图片路径 " + aodPath);
                    {
                        System.out.println("读取配置 ");
                        String defStr = TextFileUtil.readText(wfPath);
                        System.out.println("配置转换 ");
                        // wfDef.json is mapped onto WatchFaceDef, and WfWriter.packageWatchface
                        // turns it plus the two image folders into the final bytes.
                        WatchFaceDef def = JSON.parseObject(defStr, WatchFaceDef.class);
                        System.out.println("开始打包 ");
                        byte[] build = WfWriter.packageWatchface(def, resPath, aodPath);
                        System.out.println("文件输出路径 " + outputPath);
                        //清空文件
                        new File(outputPath).delete();
                        // Any existing output file is deleted just before writing, so outputPath
                        // holds the most recent successful build.
                        BytesFileWriter.writeBytes(build, outputPath);
                        System.out.println("success");
                    }
                }

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown after printing so buildWatchface can show the message and reset the button.
            throw e;
        }
    }
    /**
     * 将文本转义为 Lua 单引号字符串字面量的内容。
     */
    private static String escapeLuaString(String s) {
        // Escapes for a single-quoted Lua literal: null becomes empty; backslash and both quote
        // marks get a backslash; newline and carriage return become \n and \r; other control
        // characters and DEL become three-digit decimal escapes. Example: O'Brien becomes
        // O\'Brien.
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c < 0x20 || c == 0x7f) {
                // Always three digits, so a following digit is not read as part of the escape: a
                // tab then "1" gives \0091, which Lua reads as code 9 followed by 1.
                sb.append(String.format("\\%03d", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 读取文件全部字节，失败返回 null。
     */

    public final byte[] readFileBytes(String filePath) {
        // 用于读取文件
        FileInputStream fis = null;
        // Sizes the array from available() and fills it with one read call; any exception is
        // printed and null returned after the stream is closed in finally.
        try {
            // 创建一个FileInputStream对象
            fis = new FileInputStream(filePath);
            // 获取文件的大小
            byte[] fileData = new byte[fis.available()];
            // 读取文件的内容到字节数组
            fis.read(fileData);
            return fileData;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            // 关闭输入流
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public boolean loadingFlag=false;
    /**
     * 返回当前页面上下文。
     */

    public final Context getContext(){
        // The activity is itself the Context used throughout this class.
        return this;
    }
    /**
     * 按设备 id 获取对应的 SharedPreferences。
     */

    public SharedPreferences getDeviceSettings(String deviceId) {
        // A null or empty id yields null instead of a preferences file; otherwise the private file
        // is named devicesettings_ followed by the id.
        if (deviceId == null || deviceId.isEmpty()) {
            return null;
        }
        return getSharedPreferences("devicesettings_"  + deviceId, MODE_PRIVATE);
    }

    /**
     * 按制作状态切换安装按钮文字。
     */

    public final void updateButtonState(boolean done) {
        // The only place in this class that writes packageReady; the button text tells the user
        // whether the next press builds or installs.
        packageReady = done;
        if (done) {
            installButton.setText("安装表盘");
        } else {
            installButton.setText("制作安装表盘");
        }
    }


}
