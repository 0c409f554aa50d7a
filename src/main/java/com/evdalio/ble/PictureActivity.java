/*
 * Lets the user pick gallery images, shows them in a three-column grid where tapping one offers to
 * remove it, and packs them into a picture.bin file for a watch. makePictureBook clears a working
 * folder and unzips a bundled template asset into it. A background thread then renders each image
 * at the chosen size plus an 80x80 thumbnail, writes numbered PNGs and an images.txt JSON index,
 * and zips the folder to outputPath. On success the main thread opens BLEActivityMi7 or
 * BLEActivity with that path and limitMac. The radio groups set width, height and useMi7, and the
 * worker thread and success callback read them later.
 */
package com.evdalio.ble;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.alibaba.fastjson.JSON;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.view.CircularProgressView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.Callback;

import ui.ConfirmDialog;
import ui.PictureAdapter;
import ui.PictureItem;

import app.ble.support.BitmapUtils;
import app.ble.support.BytesFileWriter;
import app.ble.support.ZipUtil;
import app.ble.support.FileTransferClient;
import app.ble.support.TextFileUtil;
import app.ble.support.ToastUtils;

import tech.dratera.watchface.R;

public class PictureActivity extends BaseActivity {
    // Views
    public Button pickButton;
    public Button makeButton;
    public TextView textView;
    public ListView listView;
    public CircularProgressView progressView;

    public int imageRequestCode = 1000;
    /**
     * Sent with the gallery pick intent; onActivityResult matches it to tell which request a
     * result belongs to.
     */
    public int pickRequestCode = 2001;
    public boolean loading = false;
    public final List<PictureItem> pictures = new ArrayList<>();
    public final List<String> names = new ArrayList<>();
    public PictureAdapter pictureSource;
    public PictureAdapter pictureAdapter;
    public static final String lastSelectFolderKey = "LAST_SELECT_FOLDER";
    /**
     * Set once in onCreate. makePictureBook zips the finished folder here and passes the path to
     * the BLE activity as the "filepath" extra.
     */
    public String outputPath;
    /**
     * Written true or false when a build finishes, and false on setup or render failure.
     */
    public boolean succeeded = false;
    public String mode = "1";
    /**
     * Static name of the working folder under the app's external files directory; it is deleted
     * and recreated on every build.
     */
    public static String folderName = "pictureapp";
    /**
     * Defaults to true to match the default protocol choice; it decides which BLE activity the
     * success callback starts.
     */
    public boolean useMi7 = true;

    /**
     * Overwritten in onCreate from the launching intent and forwarded unchanged to the BLE
     * activity.
     */
    public String limitMac = "";
    /**
     * Target render size, 192x480 by default; radioGroup3 switches between 600x600 and 192x480.
     * The worker thread reads width and height anew for each image.
     */
    public int width = 192;
    public int height = 480;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.picture_app);
        
        // 获取传递进来的limitMac参数
        Intent intent = getIntent();
        // getStringExtra returns null when the caller sent no "limitMac", replacing the ""
        // default.
        limitMac = intent.getStringExtra("limitMac");
        
        // Computed once here; every build writes to this same file.
        this.outputPath = getContext().getExternalFilesDir(null)+ File.separator+"picture.bin";
        this.pickButton = (Button)this.findViewById(R.id.button);
        this.makeButton = (Button)this.findViewById(R.id.button2);

        pickButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, pickRequestCode);
                    }
                }
        );

        makeButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        PictureActivity.this.makePictureBook();
                    }
                }
        );

        //传输协议选择
        RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only radioButton3 and radioButton4 change useMi7; any other checked id leaves
                // the previous value.
                if (group.getCheckedRadioButtonId() == R.id.radioButton3) {
                    useMi7 = true;
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton4) {
                    useMi7 = false;
                }
            }
        });

        //分辨率选择
        RadioGroup radioGroup3 = (RadioGroup) findViewById(R.id.radioGroup3);
        radioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only radioButton7 and radioButton8 change the size; width and height are always
                // set together.
                if (group.getCheckedRadioButtonId() == R.id.radioButton7) {
                    width = 600;
                    height = 600;
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton8) {
                    width = 192;
                    height = 480;
                }
            }
        });

        this.pictureAdapter = new PictureAdapter(this);
        GridView gridView = (GridView)findViewById(R.id.gridView1);

        gridView.setNumColumns(3);
        gridView.setAdapter(this.pictureAdapter);
        // 点击删除
        gridView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is taken from the cell view's tag rather than from position, so
                        // the adapter must tag each cell view with its PictureItem.
                        final PictureItem picture = (PictureItem) view.getTag();
                        showRemoveDialog(picture);
                        return;
                    }
                }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads a whole file into one array sized by available(). Any exception is printed rather than
     * thrown, and null is returned when the file can't be opened or read.
     */
    public final byte[] readFileBytes(String path){
        FileInputStream fis = null;
        byte[] bytes = null;
        try {
            fis = new FileInputStream(path);
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            bytes = buffer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    public final void writeBytesToFile(byte[] data, String path){
        // Wraps the array in a stream and leaves the actual write to
        // FileTransferClient.copyToFile.
        FileTransferClient.copyToFile(new ByteArrayInputStream(data), new File(path));
    }

    public final void setSucceeded(boolean succeed) {
        this.succeeded = succeed;
    }

    /**
     * 添加一张图片
     */
    public final void addPicture(Bitmap bmp, Uri fileUri) {
        PictureItem picture=new PictureItem();
        picture.bitmap=bmp;
        // The display name comes from resolveFileName and may be null. It later becomes the "name"
        // field in images.txt.
        picture.name=resolveFileName(getContext(), fileUri);
        pictureAdapter.add(picture);
    }

    // 删除
    public final void showRemoveDialog(final PictureItem picture){
        // The picture is removed only when the user confirms; removal passes the same PictureItem
        // object the tapped cell carried.
        ConfirmDialog confirmDialog = new ConfirmDialog(this, R.style.dialogs, "确定要移除这张图片吗？",
                new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirmed) {
                        if (confirmed) {
                            dialog.dismiss();
                            pictureAdapter.remove(picture);
                        }
                    }
                }).setNegativeText("取消").setPositiveText("确定");
        confirmDialog.show();
    }

    public SharedPreferences getDeviceSettings(String deviceName){
        // Returns null for a null or empty name; otherwise it returns private preferences named
        // "devicesettings_" followed by the name.
        if (deviceName == null || deviceName.isEmpty())
            return null;
        return getSharedPreferences("devicesettings_"+deviceName, Context.MODE_PRIVATE);
    }

    /**
     * These static helpers just forward to the instance. The anonymous classes in makePictureBook
     * use them to reach fields and methods. The setters return the value they stored.
     */
    public static void makePictureBookOf(PictureActivity sender){
        sender.makePictureBook();
    }

    public static int getWidth(PictureActivity sender){
        return sender.width;
    }

    public static int setWidthOf(PictureActivity sender, int width){
        sender.width = width;
        return width;
    }

    public static int getHeight(PictureActivity sender){
        return sender.height;
    }

    public static int setHeightOf(PictureActivity sender, int height){
        sender.height = height;
        return height;
    }

    public static void showRemoveDialogOf(PictureActivity sender, PictureItem picture){
        sender.showRemoveDialog(picture);
    }

    public static PictureAdapter getPictureAdapter(PictureActivity sender){
        return sender.pictureAdapter;
    }
    public static void setSucceededOf(PictureActivity sender, boolean succeeded) {
        sender.setSucceeded(succeeded);
    }

    public static Context contextOf(PictureActivity sender) {
        return sender.getContext();
    }

    public static String getLimitMac(PictureActivity sender) {
        return sender.limitMac;
    }
    public static byte[] renderPictureOf(PictureActivity sender, PictureItem picture, int width, int height) {
        return sender.renderPicture(picture, width, height);
    }

    public static void writeFileOf(PictureActivity sender, byte[] bmp, String path) {
        sender.writeBytesToFile(bmp, path);

    }

    /**
     * 删除某个目录及目录下的所有子目录和文件
     * @param filePath 要删除的目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String filePath) {
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            // Normalising the trailing separator lets callers pass paths with or without it.
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        // Returns false without deleting anything when the path is missing or is a plain file.
        // makePictureBook ignores the result, so a first build with no old folder still goes on.
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("文件夹删除失败，文件夹不存在" + filePath);
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        // Deletes children one by one and stops at the first failure. The folder itself is only
        // deleted once all its children are gone, because File.delete fails on a non-empty
        // directory.
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } //删除子目录
            else {
                // Subdirectories are emptied recursively, and each removes itself before the
                // parent's delete is tried.
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 删除单个文件
     * @param filePath 要删除的文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteSingleFile(String filePath) {
        File file = new File(filePath);
        // Returns true when the path is an existing regular file, and false for directories or
        // missing paths.
        if (file.isFile() && file.exists()) {
            file.delete();
            System.out.println("删除文件成功：" + filePath);
            return true;
        } else {
            System.out.println("删除文件失败：" + filePath);
            return false;
        }
    }

    public static String resolveFileName(Context context, Uri uri) {
        // Returns null when either argument is null.
        if (null == context || null == uri) {
            return null;
        }
        try{
            // First tries the document's display name. It returns straight away, even with a null
            // name, unless DocumentFile throws, which falls back to the _data query.
            DocumentFile file = DocumentFile.fromSingleUri(context, uri);
            if (file == null) {
                return null;
            }
            return file.getName();
        }
        catch (Exception ex){
            // fall back to the "_data" column below
        }
        String filePath = null;
        Cursor cursor = null;
        // Asks only for the MediaStore _data column and reads the first row. The cursor is closed
        // in finally, even when the lookup throws.
        String[] projection = {MediaStore.Images.Media.DATA};
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            filePath = cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    public final void addLog(String log){
        Log.d("tag", log);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == imageRequestCode) {

            } else if (requestCode == pickRequestCode) {
                try {
                    // A multi-select result arrives as ClipData and a single pick as getData.
                    // ClipData is checked first so a multi-select result is not handled twice.
                    if (data.getClipData() != null) {
                        for (int i=0; i<data.getClipData().getItemCount();i++) {
                            // Each URI is decoded into a full Bitmap. An IOException on one image
                            // ends the loop, but images added before it stay in the grid.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getClipData().getItemAt(i).getUri());
                            // Logs only the decoded width, as a quick check that decoding worked.
                            addLog(bitmap.getWidth() + "");
                            PictureActivity.this.addPicture(bitmap, data.getClipData().getItemAt(i).getUri());
                        }
                    } else if (data.getData() != null) {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        addLog(bitmap.getWidth() + "");
                        PictureActivity.this.addPicture(bitmap, data.getData());
                    }
                }catch(IOException e){
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(), "图片处理失败");
                }
            }
        }
    }

    public final void makePictureBook(){
        try {
            // With an empty grid the method warns and returns before any file is touched.
            if (this.pictureAdapter.getCount() <= 0){
                ToastUtils.showToast(getContext(), "请先选择一张图片");
                return;
            }
            File file = getContext().getExternalFilesDir(null);
            if(!file.exists()){
                file.mkdirs();
            }
            //clear old folder
            deleteDirectory(file.getAbsolutePath()+File.separator+folderName);
            // create output path
            File outputFolder = new File(file.getAbsolutePath()+File.separator+folderName);
            outputFolder.mkdir();
            // Unzip
            if (!ZipUtil.unzip(BytesFileWriter.readAsset(getContext(), "ebook/picture.bin"), outputFolder.getAbsolutePath())){
                ToastUtils.showToast(getContext(), "解压失败");
                return;
            }
            // write index file
            String jsonFile = outputFolder.getAbsoluteFile() + File.separator + "assets/images.txt";
            // render
            ToastUtils.showToast(getContext(), "图片处理中，请稍候");
            // Shown here and hidden by whichever callback runs.
            super.showLoading("图片处理中，请稍候...");
            // Runs on the worker thread, so it posts to the main looper before touching views or
            // starting an activity.
            final Callback successCallback = new Callback() {
                @Override
                public void callback(Object result) {
                    new Handler(PictureActivity.contextOf(PictureActivity.this).getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            PictureActivity.setSucceededOf(PictureActivity.this,true);
                            PictureActivity.this.hideLoading();
                            ToastUtils.showToast(PictureActivity.contextOf(PictureActivity.this), "制作完成，等待安装小程序");
                            // useMi7 is read when the build finishes, so a protocol change made
                            // during the build decides the target activity.
                            if (useMi7) {
                                Intent intent = new Intent(PictureActivity.this, BLEActivityMi7.class);
                                intent.putExtra("filepath", PictureActivity.this.outputPath);
                                intent.putExtra("limitMac", PictureActivity.getLimitMac(PictureActivity.this));
                                PictureActivity.this.startActivity(intent);
                            }else {
                                Intent intent = new Intent(PictureActivity.this, BLEActivity.class);
                                intent.putExtra("filepath", PictureActivity.this.outputPath);
                                intent.putExtra("limitMac", PictureActivity.getLimitMac(PictureActivity.this));
                                PictureActivity.this.startActivity(intent);
                            }
                        }
                    });
                }
            };

            // Also posts to the main looper. It marks the build failed, hides the loading dialog
            // and leaves the user on this screen.
            final Callback failureCallback = new Callback() {
                @Override
                public void callback(Object result) {
                    new Handler(PictureActivity.contextOf(PictureActivity.this).getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            PictureActivity.setSucceededOf(PictureActivity.this,false);
                            PictureActivity.this.hideLoading();
                            ToastUtils.showToast(PictureActivity.contextOf(PictureActivity.this), "制作失败，请重新选择重试");
                        }
                    });
                }
            };

            // Rendering and zipping run off the main thread. Every outcome ends in exactly one of
            // the two callbacks, because any exception thrown inside is routed to failureCallback.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Map<String, String>> imagesJson = new ArrayList<>();

                        // Files are named by grid position. For example the third picture, i=2,
                        // becomes assets/pic/2.png with thumbnail assets/pic/p2.png.
                        for (int i=0; i<PictureActivity.getPictureAdapter(PictureActivity.this).getCount();i++){
                            String imagePath = outputFolder.getAbsoluteFile()+File.separator+"assets/pic/"+i+".png";
                            String thumbImagePath = outputFolder.getAbsoluteFile()+File.separator+"assets/pic/p" + i + ".png";
                            PictureItem picture = (PictureItem) PictureActivity.getPictureAdapter(PictureActivity.this).getItem(i);
                            byte[] buffer = PictureActivity.renderPictureOf(PictureActivity.this, picture, PictureActivity.getWidth(PictureActivity.this), PictureActivity.getHeight(PictureActivity.this));
                            // A null full-size render aborts the whole build through the exception
                            // and the catch below. Only the full-size result is checked here.
                            if (buffer == null) {
                                PictureActivity.setSucceededOf(PictureActivity.this, false);
                                throw new Exception("图片转换失败");
                            }
                            byte[] thumbBuffer = PictureActivity.renderPictureOf(PictureActivity.this, picture, 80, 80);
                            PictureActivity.writeFileOf(PictureActivity.this, buffer, imagePath);
                            PictureActivity.writeFileOf(PictureActivity.this, thumbBuffer, thumbImagePath);
                            // One index entry per picture, with paths relative to assets. For i=0
                            // it is {"name": picture name, "src": "pic/p0.png", "rsrc":
                            // "pic/0.png"}, so src is the thumbnail and rsrc the full image.
                            Map<String, String> tmp = new HashMap<>();
                            tmp.put("name", picture.name);
                            tmp.put("src", "pic/p" + i + ".png");
                            tmp.put("rsrc", "pic/" + i + ".png");
                            imagesJson.add(tmp);
                        }
                        String imagesStr = JSON.toJSONString(imagesJson);
                        // The list is serialized with fastjson and written through TextFileUtil
                        // with the "Unicode" encoding name.
                        TextFileUtil.writeUnicodeFile(jsonFile, imagesStr, "Unicode");
                        // Packs the whole working folder, including template files and the new
                        // images, into outputPath.
                        ZipUtil.zip(outputFolder.getAbsolutePath(), PictureActivity.this.outputPath);
                        successCallback.callback(null);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        failureCallback.callback(null);
                    }
                }
            }).start();

        }
        catch (Exception ex){
            ex.printStackTrace();
            ToastUtils.showToast(getContext(), "制作失败，请重新选择重试");
            PictureActivity.setSucceededOf(PictureActivity.this,false);
        }
    }

    public final byte[] renderPicture(PictureItem picture, int width, int height) {
        // Scales to the requested size and encodes lossless PNG; the quality value 100 has no
        // effect on PNG. The bytes are handed to uploadStream as "tmp.png". The method returns
        // httpResult.data when the call reports true and the data is non-empty, and otherwise
        // shows a toast and returns null.
        Bitmap b = BitmapUtils.scaleBitmap(picture.bitmap, width, height);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] tmp = baos.toByteArray();
        ByteArrayInputStream is = new ByteArrayInputStream(tmp);
        FileTransferClient.HttpResult httpResult = new FileTransferClient.HttpResult();
        FileTransferClient fileTransferClient = new FileTransferClient();
        if (fileTransferClient.uploadStream("tmp.png", is, httpResult)){
            byte[] data = httpResult.data;
            if (data != null && data.length != 0) {
                return data;
            }
        }
        ToastUtils.showToast(getContext(), "图片转换失败");
        return null;
    }

    public final Context getContext() {
        // The activity is its own Context; the static contextOf helper exposes it to the
        // callbacks.
        return this;
    }
}
