/*
 * Lets the user pick one .txt book and a background image, then builds a watch-face package from
 * them and hands it to a Bluetooth install screen. A book chosen in the file picker goes through
 * addBook into the shared lists bookItems and selectedPaths. The action button then calls
 * generateWatchface. That method snapshots the preview view and calls buildWatchface, which unzips
 * a template asset, patches a Lua script and the text and background files, and packs everything
 * with WfWriter into ebook.bin. The flag packageDone decides whether the action button builds the
 * package or launches the BLE activity, and any change to the selection resets it, so a stale
 * package is never offered for install.
 */
package com.evdalio.ble;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.view.CircularProgressView;
import com.evdalio.mi8wf.pack.WfWriter;
import com.evdalio.mi8wf.pack.pojo.WatchFaceDef;
import com.evdalio.mi8wf.util.BaseUtil;
import com.leon.lfilepickerlibrary.LFilePicker;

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

public class EBookActivityMi8Pro extends BaseActivity {

    /**
     * Name of the scratch subfolder under the app's external files directory; buildWatchface
     * unpacks into it and generateWatchface deletes it after every attempt.
     */
    public static String bookFolderName = "eBook";

    public static void main(String[] ss) {


    }


    /**
     * Writes to logcat under the fixed tag "tag"; the image-picker branch uses it to log loaded
     * bitmap widths.
     */
    public final void addLog(String l) {
        Log.d("tag", l);
    }


    /**
     * Keeps at most one book: both lists are cleared before the new path is added, so picking a
     * second book replaces the first. A duplicate path only shows a toast and leaves the state
     * unchanged.
     */
    public final void addBook(final String file) {
        if (selectedPaths.contains(file)) {
            ToastUtils.show(getContext(), "已选择过该文件");
        } else {
            FileItem item = new FileItem();
            item.setPath(file);
            item.setChecked(true);
            item.setDescription("");
            bookItems.clear();
            bookItems.add(item);
            selectedPaths.clear();
            selectedPaths.add(file);
            // Posted to the main looper so the list refresh and the name and size labels update on
            // the UI thread whichever thread calls addBook.
            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                    showFileInfo();
                }
            });
            // Any new selection invalidates a package built earlier, so the action button goes
            // back to building.
            setInstallMode(false);
        }
    }

    /**
     * Request code matched in onActivityResult to recognise results from the file picker.
     */
    public int fileRequestCode = 1000;//文件选择请求码
    public boolean enabledFlag = false;
    /**
     * Preference key under which onActivityResult stores the parent folder of the last picked
     * file; the select button reads it back to open the picker there.
     */
    public static final String lastSelectFolderKey = "LAST_SELECT_FOLDER";

    public CircularProgressView progressView;
    public Button selectFileButton, actionButton;
    public ListView fileList;
    public FileListAdapter adapter;
    /**
     * Set in onCreate to ebook.bin in the external files directory; it is both where
     * buildWatchface writes and the path passed to the BLE activity. It lies outside the
     * bookFolderName folder, so the cleanup after a build leaves it in place.
     */
    public String binFilePath;

    /**
     * Backing list of the adapter; removeBook and addBook change it together with selectedPaths.
     */
    public final List<FileItem> bookItems = new ArrayList<>();
    public final List<String> selectedPaths = new ArrayList<>();//选择的文件

    /**
     * True only after a successful build and until the selection changes; setInstallMode is the
     * only place that writes it.
     */
    public boolean packageDone = false;//是否已经打包

    /**
     * Gives a private preferences file named "devicesettings_" plus the device name, or null when
     * the name is null or empty, so callers must check for null.
     */
    public SharedPreferences getDeviceSharedPrefs(String deviceName) {
        if (deviceName != null && !deviceName.isEmpty()) {
            return getSharedPreferences("devicesettings_"+deviceName,Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * True when a package of that name is installed on this phone.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Flag 0 asks for no extra package details; only NameNotFoundException is mapped to false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //制作表盘
    public final void generateWatchface() {
        try {
            // The directory is created if missing because buildWatchface's mkdir creates only the
            // last folder and needs this parent to exist.
            File tmpOutput = getContext().getExternalFilesDir(null);
            if (!tmpOutput.exists()) {
                tmpOutput.mkdirs();
            }
            byte[] template = BytesFileWriter.readAsset(getContext(), "ebook/rpk_rw4");
            // The rendered preview view is used as the face background through its drawing cache.
            View preview = findViewById(R.id.prevew);
            preview.buildDrawingCache();
            Bitmap bmp = preview.getDrawingCache();
            // The background must be exactly 324x292; any other size, for example 648x584, is
            // scaled to that size before packing.
            if (bmp.getWidth() != 324 || bmp.getHeight() != 292) {
                bmp = BitmapUtils.scaleBitmap(bmp, 324, 292);
            }
            // Uses the first selected path; the action button only calls this method when
            // selectedPaths is not empty.
            buildWatchface(tmpOutput.getAbsolutePath() + File.separator + bookFolderName, selectedPaths.get(0), binFilePath, template, bmp);
            setInstallMode(true);
            ToastUtils.show(getContext(), "制作完成，请点击安装表盘按钮");
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(getContext(), "制作失败:" + e.toString());
            setInstallMode(false);
        } finally {
            // Runs after both success and failure, so the unpacked template never stays on disk;
            // only the output file remains.
            BytesFileWriter.deleteDir(getContext().getExternalFilesDir(null).getAbsolutePath() + File.separator + bookFolderName);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return other result codes and are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == fileRequestCode) {
                //文件选择
                List<String> list = data.getStringArrayListExtra("paths");
                // Only the first returned path is used; the picker is also limited to one file.
                if (list.size() > 0) {
                    String path = list.get(0);
                    // The folder is remembered even when the file is then rejected for not ending
                    // in ".txt".
                    super.setSharePre(lastSelectFolderKey, new File(path).getParent());
                    if (path.endsWith(".txt")) {
                        if (selectedPaths.contains(path)) {
                            ToastUtils.show(getContext(), "已选择过该文件");
                        } else {
                            addBook(path);
                        }
                    } else {
                        ToastUtils.show(getContext(), "请选择.txt文件");
                    }

                }
            } else if (requestCode == imageRequestCode) {
                // Each picked image is loaded and set on the same ImageView, so when several come
                // back the last one stays shown.
                try {
                    if (data.getClipData() != null) {  // 如果有多个图，就走这里
                        for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getClipData().getItemAt(i).getUri());
                            addLog(bitmap.getWidth() + "");
                            ImageView v = findViewById(R.id.imageView22);
                            v.setImageBitmap(bitmap);
                        }
                    } else {   // 否则就是一个，就走这里
                        if (data.getData() != null) {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), data.getData());
                            addLog(bitmap.getWidth() + "");
                            ImageView v = findViewById(R.id.imageView22);
                            v.setImageBitmap(bitmap);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.show(getContext(), "图片处理失败");
                }
            }

        }
    }

    /**
     * Set by the first radio group to "1", "2" or "3".
     */
    public String watchfaceStyle = "1";
    /**
     * Chooses which BLE activity receives the built package; the second radio group sets it.
     */
    public boolean useMi8ProActivity = true;
    /**
     * Filled in onCreate from the "url" intent extra.
     */
    public String sourceUrl = "";
    public byte[] pendingData = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_mi8pro);

        // The "deviceType" extra replaces the default "mi8pro" only when it is present and
        // non-empty.
        String dt = getIntent().getStringExtra("deviceType");
        if (dt != null && !"".equals(dt))
            deviceType = dt;


        binFilePath = getContext().getExternalFilesDir(null) + File.separator + "ebook.bin";
        selectFileButton = findViewById(R.id.button);
        actionButton = findViewById(R.id.button2);
        ImageView imageView = findViewById(R.id.imageView22);

        // Colour 0 is fully transparent, so these views show what lies behind them.
        imageView.setBackgroundColor(0);
        findViewById(R.id.card1).setBackgroundColor(0);

        fileList = findViewById(R.id.deviceList);
        // The remove callback gets the item's path as a plain Object, which is cast back to String
        // for removeBook.
        adapter = new FileListAdapter(getContext(), R.layout.listview_item_ebook, bookItems, null, new RemoveCallback() {
            @Override
            public void onRemove(Object bookItem) {
                removeBook((String) bookItem);
            }
        });
        fileList.setAdapter(adapter);
        selectFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths.size() > 1) {
                    ToastUtils.show(getContext(), "最多选择1本电子书");
                } else {
                    LFilePicker picker = new LFilePicker().withActivity(EBookActivityMi8Pro.this).withTitle("选择安装文件").withRequestCode(fileRequestCode)
                            .withMaxNum(1).withIsGreater(false).withFileSize(8 * 1024 * 1024).withMutilyMode(false);
                    String lastSelectPath = getSharedPre(lastSelectFolderKey);
                    // The saved folder is used as the start path only if it still exists and is a
                    // directory.
                    if (null != lastSelectPath && !"".equals(lastSelectPath) && new File(lastSelectPath).exists() && new File(lastSelectPath).isDirectory()) {
                        picker.withStartPath(lastSelectPath);
                    }
                    picker.start();

                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button does three things: install when a package is built, warn when nothing
                // is selected, and build otherwise.
                if (packageDone) {
                    //蓝牙，安装表盘
                    if (useMi8ProActivity) {
                        // Both install branches send the same path and device type and differ only
                        // in the target activity.
                        Intent intent = new Intent(EBookActivityMi8Pro.this, BLEActivityMi8Pro.class);
                        intent.putExtra("filepath", binFilePath);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(EBookActivityMi8Pro.this, BLEActivityMi8.class);
                        intent.putExtra("filepath", binFilePath);
                        intent.putExtra("deviceType", deviceType);
                        startActivity(intent);
                    }
                } else if (selectedPaths.size() == 0) {
                    ToastUtils.show(getContext(), "请选择至少一本电子书");
                } else {
                    //生成表盘安装包
                    generateWatchface();
                }
            }
        });
        RadioGroup rg = findViewById(R.id.radioGroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // radioButton6 maps to style "3", so the style numbers do not follow the button
                // ids.
                if (group.getCheckedRadioButtonId() == R.id.radioButton1) {
                    watchfaceStyle = "1";
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton2) {
                    watchfaceStyle = "2";
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton6) {
                    watchfaceStyle = "3";
                }
            }
        });

        RadioGroup rg2 = findViewById(R.id.radioGroup2);
        rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.radioButton3) {
                    useMi8ProActivity = true;
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton4) {
                    useMi8ProActivity = false;
                }
            }
        });

        Button imageButton = findViewById(R.id.button3);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked image comes back to onActivityResult under imageRequestCode.
                Intent intent = new Intent(Intent.ACTION_PICK); //创建Intent，使用Intent.ACTION_PICK直接从相册获取图片
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); //从数据所有的目录中寻找图片
                startActivityForResult(intent, imageRequestCode);
            }
        });

        // Runs on every create; on Android 11 and later it may leave this screen for the system
        // settings page.
        requestPermission();
        this.sourceUrl = getIntent().getStringExtra("url");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Kept different from fileRequestCode (1000) and permissionRequestCode (12345) so
     * onActivityResult can tell the results apart.
     */
    public int imageRequestCode = 2001;
    public String deviceType = "mi8pro";

    /**
     * Steps must stay in this order. The work folder is wiped, unzipped from templatePack, patched
     * with the book name, text and background, and only then packed. Any exception is printed and
     * rethrown to the caller.
     */
    public static void buildWatchface(String workDir, String txtFile, String outputPath, byte[] templatePack, Bitmap artBackground) throws Exception {
        try {
            // mkdir creates only the last folder, so the parent directory must already exist.
            File out = new File(workDir);
            //清空
            BytesFileWriter.deleteDir(workDir);
            out.mkdir();
            //解压
            boolean success = ZipUtil.unzip(templatePack, out.getAbsolutePath());
            // A failed unzip stops the build before any file is patched.
            if (!success) {
                throw new Exception("解压失败");
            }
            //修改书名
            File book = new File(txtFile);
            //修改书名
            String mainLua = TextFileUtil.readText(out.getAbsoluteFile() + File.separator + "images/lua/main1.lua");
            // String.replace changes nothing if the template line differs from this literal; the
            // new name is the file name including ".txt".
            mainLua = mainLua.replace("local txtFileName = '小米创业思考.txt'", "local txtFileName = '" + book.getName() + "'");
            TextFileUtil.writeText(out.getAbsoluteFile() + File.separator + "images/lua/main1.lua", mainLua);
            //替换字典文件
            TextFileUtil.writeTextWithCharset(out.getAbsoluteFile() + File.separator + "images/lua/dic", TextFileUtil.readText(txtFile), "Unicode");
            //替换背景图
            BytesFileWriter.writeBytes(BitmapUtils.compressToPng(artBackground), out.getAbsoluteFile() + File.separator + "images/lua/bg.png");


            // A static field, so the "mi8pro" value stays set for any other code that reads
            // BaseUtil.DEVICE_TYPE after this call.
            BaseUtil.DEVICE_TYPE = "mi8pro";
            {
                //开始打包
                String wfDefPath = out.getAbsoluteFile() + File.separator + "wfDef.json";
                // Both image folder paths end in a separator.
                String imagePath = out.getAbsoluteFile() + File.separator + "images" + File.separator;
                String imageAODPath = out.getAbsoluteFile() + File.separator + "images_aod" + File.separator;
                System.out.println("配置文件路径 " + wfDefPath);
                System.out.println("图片路径 " + imagePath);
                System.out.println("AOD图片路径 " + imageAODPath);

                System.out.println("读取配置 ");
                String config = TextFileUtil.readText(wfDefPath);
                System.out.println("配置转换 ");
                // The template's wfDef.json is parsed with fastjson into the definition that
                // WfWriter packs.
                WatchFaceDef watchfaceDef = JSON.parseObject(config, WatchFaceDef.class);
                System.out.println("开始打包 ");
                byte[] watchfaceBinData = WfWriter.packageWatchface(watchfaceDef, imagePath, imageAODPath);
                System.out.println("文件输出路径 " + outputPath);
                // The old output is deleted before writing, so after a failed pack no earlier
                // ebook.bin is left behind.
                new File(outputPath).delete();
                BytesFileWriter.writeBytes(watchfaceBinData, outputPath);
                System.out.println("success");

            }

        } catch (Exception ex) {
            // Rethrown after logging so generateWatchface can show the error and reset the button.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Sizes the buffer from available() and reads once; every exception is printed and turns into
     * a null return, and the stream is closed in finally.
     */
    public final byte[] readFileBytes(String filePath) {
        byte[] data = null;
        FileInputStream inputSteam = null;
        try {
            inputSteam = new FileInputStream(filePath);
            data = new byte[inputSteam.available()];
            inputSteam.read(data);
            return data;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputSteam != null)
                try {
                    inputSteam.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }

    /**
     * Request code used when opening the all-files-access settings page.
     */
    public int permissionRequestCode = 12345;

    public final void requestPermission() {

        //用于打开系统授权
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //判断是否已获取所有文件访问权限，若未则跳转到设置界面授权
            if (!Environment.isExternalStorageManager()) {
                //若无权限，则跳转到设置界面申请
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, permissionRequestCode);
            }
        }
    }

    /**
     * Does nothing for a path that is not selected; otherwise it removes the matching list items
     * and the path, and refreshes the list on the main thread.
     */
    public final void removeBook(String file) {
        if (selectedPaths.contains(file)) {
            for (int i = 0; i < bookItems.size(); i++) {
                if (bookItems.get(i).getPath().equals(file)) {
                    bookItems.remove(i);
                }
            }
            selectedPaths.remove(file);

            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
            // Removing a book invalidates any package built from it.
            setInstallMode(false);
        }
    }

    /**
     * Shows the first selected book's name without ".txt" and its size with two decimals.
     */
    public final void showFileInfo() {
        if (selectedPaths != null && selectedPaths.size() > 0) {
            String file = selectedPaths.get(0);
            String bookName = new File(file).getName().replace(".txt", "");
            //书名
            TextView textView12 = findViewById(R.id.textView12);
            textView12.setText(bookName);
            //文件大小
            TextView textView13 = findViewById(R.id.textView13);
            long fileSize = new File(file).length();
            // Files above 400 KiB (409600 bytes) are shown in M: 512000 bytes gives 512000/1048576
            // = 0.488, rounded half-up to 0.49M. Smaller files are shown in K: 300000 bytes gives
            // 292.96875, shown as 292.97K.
            if (fileSize > 400 * 1024) {//显示M
                BigDecimal bigDecimal = new BigDecimal(fileSize).divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP);
                textView13.setText(bigDecimal + "M");
            } else {
                BigDecimal bigDecimal = new BigDecimal(fileSize).divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP);
                textView13.setText(bigDecimal + "K");
            }

        }
    }

    /**
     * Keeps packageDone and the button label in step; the labels mean "install watch face" and
     * "build resource watch face".
     */
    public final void setInstallMode(boolean install) {
        this.packageDone = install;
        if (install) {
            actionButton.setText("安装表盘");
        } else {
            actionButton.setText("制作资源表盘");
        }
    }


    /**
     * Returns the activity itself, so every getContext call here refers to this screen.
     */
    public final Context getContext() {
        return this;
    }
}
