/*
 * An activity that lets the user pick gallery images, shows them in a three-column grid, and turns
 * them into a package for a watch. On build, each image is scaled to the chosen size and written
 * as a PNG into a staging folder, together with a config.json that lists every image's name and
 * size. The folder is zipped to binPath and uploaded to the url passed in the intent, and the
 * server's reply is saved to rpkPath. That file path is then handed to one of two BLE activities,
 * chosen by a radio button. The size choice, the BLE choice, url and limitMac are fields that the
 * listeners set and the build reads.
 */
package com.evdalio.ble;

import android.app.Dialog;
import android.content.ContentResolver;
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

import app.ble.support.BitmapUtils;
import app.ble.support.BytesFileWriter;
import app.ble.support.ZipUtil;
import app.ble.support.FileTransferClient;
import app.ble.support.TextFileUtil;
import app.ble.support.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.Callback;
import ui.ConfirmDialog;
import ui.PictureAdapter;
import ui.PictureItem;

import tech.dratera.watchface.R;

public class PicsActivityMi8Pro extends BaseActivity  {
    public CircularProgressView progressView;
    /**
     * Both request codes are public and mutable. onActivityResult treats a result as a gallery
     * pick only when its code equals pickRequestCode and differs from this one.
     */
    public int reservedRequestCode = 1000;
    public int pickRequestCode = 2001;
    public Button addButton;
    public Button buildButton;
    public boolean busy = false;
    public final List<PictureItem> imageItems = new ArrayList<PictureItem>();
    public final List<String> tempNames = new ArrayList<String>();
    public static final String lastSelectFolderKey = "LAST_SELECT_FOLDER";
    /**
     * Name of the staging folder under the app's external files directory. generatePackage deletes
     * and recreates it on every build, so images from an earlier build are never zipped again.
     */
    public static String folderName = "pictureappmi8";
    public RemoveCallback itemRemover;
    public TextView hintView;
    public ListView listView;
    public PictureAdapter gridAdapter;
    /**
     * Both paths are set in onCreate. binPath receives the local zip, and rpkPath receives the
     * bytes returned by the server, which is the file passed on as "filepath".
     */
    public String binPath;
    public String rpkPath;
    /**
     * Set true only by the success callback on the main thread, and false on every failure path of
     * generatePackage.
     */
    public boolean packDone = false;
    public final void setPackDone(boolean val){
        packDone = val;
    }
    /**
     * Scales the bitmap with BitmapUtils and encodes it as PNG. It stores the scaled bitmap's real
     * width and height back on the item, because the config entries later read item.width and
     * item.height rather than the requested size.
     */
    public final byte[] renderBitmapToPng(PictureItem item, int width, int height){
        Bitmap bitmap = BitmapUtils.scaleBitmap(item.bitmap, width, height);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] bytes = bos.toByteArray();
        item.width = bitmap.getWidth();
        item.height = bitmap.getHeight();
        return bytes;
    }
    public String deviceVersion = "1";
    /**
     * Uploads the bytes as "tmp.png" to url and returns the response body. A null result means the
     * upload reported failure or the body was null or empty, and in that case a toast is shown as
     * well.
     */
    public final byte[] remotePack(byte[] data, String url){
        InputStream input = new ByteArrayInputStream(data);
        FileTransferClient.HttpResult rt = new FileTransferClient.HttpResult();
        if(new FileTransferClient().uploadStreamTo("tmp.png",url,input,rt) && rt.data != null && rt.data.length != 0){
            return rt.data;
        }
        ToastUtils.showToast(getContext(),"远程打包失败");
        return null;
    }
    /**
     * Copies the byte array to the given path through FileTransferClient, wrapping it in an
     * in-memory stream.
     */
    public final void writeFile(byte[] data, String path){
        InputStream is = new ByteArrayInputStream(data);
        FileTransferClient.copyToFile(is,new File(path));
    }

    public final void addLog(String msg) {
        Log.d("tag",msg);
    }
    /**
     * Chooses the next screen after a successful build: true opens BLEActivityMi8Pro and false
     * opens BLEActivityMi8BleNew. radioButton3 sets it to true and radioButton4 sets it to false.
     */
    public boolean useMainBle = true;
    /**
     * Read from the launching intent and forwarded unchanged to the BLE activity.
     */
    public String limitMac = "";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode != reservedRequestCode && requestCode == pickRequestCode) {
                // Gallery Picker
                try {

                    // A multi-select result carries ClipData, which is checked first, while a
                    // single pick comes through getData. If an IOException occurs on one item, the
                    // loop stops there: images already added stay in the grid and the rest are
                    // skipped.
                    if(data.getClipData()!=null){
                        for(int i=0;i<data.getClipData().getItemCount();i++){
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getClipData().getItemAt(i).getUri());
                            addLog(bitmap.getWidth()+"");
                            addImage(bitmap,data.getClipData().getItemAt(i).getUri());
                        }
                    }else if(data.getData()!=null){
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
                        addLog(bitmap.getWidth()+"");
                        addImage(bitmap,data.getData());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getContext(),"图片处理失败");
                }

            }
        }
    }
    public String url = "";
    /**
     * Target size for rendered images, read only when a build runs. The default is 336x480,
     * radioButton7 switches it to 600x900, and radioButton8 switches it back.
     */
    public int imageWidth = 336,imageHeight= 480;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_appmi8pro);
        // Either extra may be null when the launching intent lacks it. url goes straight to the
        // upload, and limitMac is forwarded as is.
        this.url = getIntent().getStringExtra("url");
        this.limitMac = getIntent().getStringExtra("limitMac");
        binPath = getContext().getExternalFilesDir(null) + File.separator+"picturemi8pro.bin";
        rpkPath = getContext().getExternalFilesDir(null) + File.separator+"picturemi8pro.rpk";

        this.addButton = (Button) this.findViewById(R.id.button);
        this.buildButton = (Button) this.findViewById(R.id.button2);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, pickRequestCode);
            }
        });

        buildButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                generatePackage();

            }
        });
        // Both radio groups check the group's current checked id instead of the checkedId
        // argument. An id matching neither button leaves the fields unchanged.
        final RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup2);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取用户选中的单选按钮
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton3) {
                    useMainBle = true;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton4) {
                    useMainBle = false;
                }
            }
        });
        final RadioGroup sizeGroup = (RadioGroup) this.findViewById(R.id.radioGroup3);
        sizeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // 获取用户选中的单选按钮
                if (sizeGroup.getCheckedRadioButtonId() == R.id.radioButton7) {
                    imageWidth = 600;
                    imageHeight = 900;
                } else if (sizeGroup.getCheckedRadioButtonId() == R.id.radioButton8) {
                    imageWidth = 336;
                    imageHeight = 480;
                }
            }
        });
        // make the list adapter etc.
        this.gridAdapter = new PictureAdapter(this);


        // The adapter is the only list of images. The build loop reads the items from it in grid
        // order.
        GridView grid = (GridView) this.findViewById(R.id.gridView1);
        grid.setNumColumns(3);
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id)
            {
                PictureItem item = (PictureItem)view.getTag();
                // The clicked PictureItem is taken from the view tag rather than from the position.
                promptRemove(item);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }




    public final Context getContext() {
        return this;
    }
    /**
     * The name shown in the grid also becomes the file name inside the package, with ".png"
     * appended.
     */
    public final void addImage(Bitmap bitmap,Uri uri) {

        PictureItem item = new PictureItem();
        item.bitmap = bitmap;
        item.name = getFileName(getContext(),uri);
        this.gridAdapter.add(item);
    }
    /**
     * Returns null for a null context or uri, or when DocumentFile yields no file. If DocumentFile
     * throws, it falls back to querying the MediaStore DATA column and returns whatever that
     * column holds for the first row.
     */
    public static String getFileName(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        try {
            DocumentFile file = DocumentFile.fromSingleUri(context, uri);
            return file == null ? null : file.getName();
        }catch (Exception e){
            Cursor cursor = null;
            try {
                ContentResolver resolver = context.getContentResolver();
                String[] projection = {MediaStore.Images.Media.DATA};
                cursor = resolver.query(uri, projection, null, null, null);

                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The cursor must be moved to its first row before getString can read a value. The
                // finally block closes the cursor on both the return path and the exception path.
                cursor.moveToFirst();
                return cursor.getString(columnIndex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * Only a confirm dismisses the dialog and removes the item from the adapter, which takes it
     * out of the next build. Cancel handling is left to ConfirmDialog.
     */
    public final void promptRemove(final PictureItem data) {
        ConfirmDialog dlg = new ConfirmDialog(
                this,
                R.style.dialogs,
                "确定要移除这张图片吗？",
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        if (confirm) {
                            dialog.dismiss();
                            gridAdapter.remove(data);
                        }
                    }
                });
        dlg.setNegativeText("取消");
        dlg.setPositiveText("确定");
        dlg.show();
    }

    /**
     * Deletes a directory tree depth first and stops at the first child that fails, returning
     * false. A trailing separator is added before the File is created, so "/a/b" and "/a/b/"
     * behave the same. It also returns false when the path is missing or is not a directory.
     */
    public static boolean deleteDirectory(String directory) {
        // 如果 directory 不以文件分隔符结尾，自动添加文件分隔符
        if (!directory.endsWith(File.separator)) {
            directory = directory + File.separator;
        }
        File file = new File(directory);
        // 如果 dir 对应的文件不存在，或者不是一个目录，则退出
        if (!file.exists() || !file.isDirectory()) {
            System.out.println("文件夹删除失败，文件夹不存在" + directory);
            return false;
        }
        boolean flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) break;
            } // 删除子目录
            else {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前目录
        if (file.delete()) {
            return true;
        } else {
            return false;
        }
    }

    // 删除单个文件
    public static boolean deleteSingleFile(String fileName) {
        File file = new File(fileName);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.isFile() && file.exists()) {
            file.delete();
            System.out.println("删除文件成功：" + fileName);
            return true;
        } else {
            System.out.println("删除文件失败：" + fileName);
            return false;
        }
    }
    /**
     * An empty or null MAC gives no preferences object. Each MAC gets its own preferences file,
     * private to the app.
     */
    public SharedPreferences getDeviceSharedPrefs(String mac) {
        if (mac != null && !mac.isEmpty()) {
            String prefName = "devicesettings_" + mac;
            return this.getSharedPreferences(prefName, MODE_PRIVATE);
        } else {
            return null;
        }
    }
    /**
     * Checks that at least one image is present, resets the staging folder and shows the loading
     * view on the calling thread. The rendering, zipping and upload then run on a new thread,
     * which reports through onSuccess or onFailed.
     */
    public final void generatePackage(){
        try{
            if(gridAdapter.getCount()<=0){
                ToastUtils.showToast(getContext(),"请先选择一张图片");
                return;
            }

            final File dir = getContext().getExternalFilesDir(null);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The return value is ignored, so a missing folder, as on the first build, is not an
            // error here.
            deleteDirectory(dir.getAbsolutePath()+File.separator+folderName);
            final File folder = new File(dir.getAbsolutePath()+File.separator+folderName);
            folder.mkdir();
            final String configPath = folder.getAbsoluteFile() + File.separator  + "config.json";
            ToastUtils.showToast(getContext(),"图片处理中，请稍候");

            // Both callbacks are invoked from the worker thread. They post to the main looper
            // because they touch the loading view, show toasts and start activities.
            Callback onSuccess = new Callback() {
                @Override
                public void callback(Object obj) {
                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setPackDone(true);
                            hideLoading();
                            ToastUtils.showToast(getContext(),"制作完成，等待安装小程序");
                            if(useMainBle) {
                                Intent intent = new Intent(PicsActivityMi8Pro.this, BLEActivityMi8Pro.class);
                                intent.putExtra("filepath", rpkPath);
                                intent.putExtra("limitMac", limitMac);
                                intent.putExtra("deviceType", "mi8pro");
                                startActivity(intent);
                            }else {
                                Intent intent = new Intent(PicsActivityMi8Pro.this, BLEActivityMi8BleNew.class);
                                intent.putExtra("filepath", rpkPath);
                                intent.putExtra("limitMac", limitMac);
                                intent.putExtra("deviceType", "mi8pro");
                                startActivity(intent);
                            }
                        }
                    });
                }
            };
            Callback onFailed = new Callback() {
                @Override
                public void callback(Object obj) {
                    new Handler(getContext().getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setPackDone(false);
                            hideLoading();
                            ToastUtils.showToast(getContext(),"制作失败，请重新选择重试");
                        }
                    });

                }
            };
            // The loading view is shown before the thread starts, and every outcome of the thread
            // reaches hideLoading through one of the two callbacks.
            super.showLoading("图片处理中，请稍候...");
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<PictureItem> datas = new ArrayList<PictureItem>();

                        List<Map<String,Object>> replaces = new ArrayList<>();
                        // mkdir does not create parents, so "common" has to exist before
                        // "common/diy" can be made.
                        new File(folder.getAbsoluteFile() + File.separator + "common").mkdir();
                        new File(folder.getAbsoluteFile() + File.separator + "common/diy").mkdir();
                        for(int i = 0;i<gridAdapter.getCount();i++){
                            PictureItem item = (PictureItem) gridAdapter.getItem(i);
                            // An item named "a.jpg" is written as common/diy/a.jpg.png. Two items
                            // with the same name write the same file, and the later one wins.
                            String path = folder.getAbsoluteFile()+File.separator+"common/diy/"+item.name+".png";

                            byte[] rendered = renderBitmapToPng(item, imageWidth, imageHeight);
                            if (rendered == null) {
                                setPackDone(false);
                                throw new Exception("图片转换失败");
                            }
                            writeFile(rendered,path);
                            // One entry per image: the file name as written plus the scaled size,
                            // for example name "a.jpg.png", w 336, h 480.
                            Map<String,Object> replace = new HashMap<>();
                            replace.put("name",item.name+".png");
                            replace.put("w",item.width);
                            replace.put("h",item.height);
                            replaces.add(replace);
                        }
                        Map<String,Object> config = new HashMap<>();
                        List<Map<String,Object>> replace_configs = new ArrayList<>();
                        Map<String,Object> replaceTemp = new HashMap<>();
                        replaceTemp.put("path","pages/index/index.js");
                        replaceTemp.put("key","#{{REPLACE_KEY}}");
                        replaceTemp.put("value",JSON.toJSONString(replaces));
                        replace_configs.add(replaceTemp);
                        config.put("replaces",replace_configs);
                        config.put("basepath","com.evdalio.pics");
                        TextFileUtil.writeUnicodeFile(configPath,JSON.toJSONString(config),"utf8");
                        // The whole staging folder is zipped, including config.json and
                        // common/diy, so the config has to be written before this step.
                        ZipUtil.zip(folder.getAbsolutePath(),binPath);

                        byte[] fileBuffer = BytesFileWriter.readBytes(binPath);
                        // The zip read back from binPath is sent to the server, and only a
                        // non-empty reply is accepted as the package.
                        byte[] zip = remotePack(fileBuffer,url);
                        if(zip == null){
                            setPackDone(false);
                            throw new Exception("应用打包请求失败");
                        }
                        // The reply is written to rpkPath before onSuccess runs, so the BLE
                        // activity receives a path whose file already exists.
                        BytesFileWriter.writeBytes(zip,rpkPath);
                        onSuccess.callback(null);
                    }catch (Exception e){
                        e.printStackTrace();
                        onFailed.callback(null);
                    }
                }
            });
            t.start();
        }catch (Exception e){
            e.printStackTrace();
            ToastUtils.showToast(getContext(),"制作失败，请重新选择重试");
            setPackDone(false);
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. It returns null on any
     * exception, and the stream is closed in every case.
     */
    public final byte[] readFileBytes(String path){
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            return buffer;
        } catch (FileNotFoundException e) {
            // 捕捉文件不存在的异常
            e.printStackTrace();
        } catch (IOException e) {
            // 捕捉读取异常
            e.printStackTrace();
        } catch (Exception e) {
            // 捕捉其他异常
            e.printStackTrace();
        }finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
