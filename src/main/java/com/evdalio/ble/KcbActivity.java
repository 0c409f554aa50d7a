/*
 * Builds a package from a bundled zip asset and hands it to a Bluetooth transfer screen.
 * makeKcbAndLaunch clears and recreates a "kcb" work folder under the app's external files
 * directory, then unzips "ebook/kcb.zip" into it. It then overwrites assets/pages.txt with a JSON
 * array built from 28 text fields, zips the folder into kcb.bin and starts BLEActivityMi7 or
 * BLEActivity. The radio group chooses which of the two screens is started. The "filepath" and
 * "limitMac" extras carry the result onward. deleteFolder and deleteSingleFile do the recursive
 * cleanup, and getDevicePrefs gives per-address preferences.
 */
package com.evdalio.ble;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.view.CircularProgressView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.DeviceAdapter;
import ui.ListItem;
import app.ble.support.BytesFileWriter;
import app.ble.support.ZipUtil;
import app.ble.support.TextFileUtil;
import app.ble.support.ToastUtils;

import tech.dratera.watchface.R;

public class KcbActivity extends BaseActivity {
    public int timeoutMillis = 1000;
    public boolean inited = false;
    public final List<ListItem> items = new ArrayList<ListItem>();
    public final List<String> names = new ArrayList<String>();
    public TextView statusText;
    public Button startButton;
    public CircularProgressView progressView;
    public ListView listView;
    public DeviceAdapter adapter;
    /**
     * Output path of the rebuilt zip, set in onCreate to kcb.bin under the external files
     * directory and passed on as the "filepath" extra.
     */
    public String filePath;
    /**
     * Set to true once kcb.bin has been zipped, and to false when any step of the build throws.
     */
    public boolean made = false;
    /**
     * Work folder name under the external files directory; it is deleted and recreated on every
     * build.
     */
    public static String kcbFolderName = "kcb";
    public static final String LAST_SELECT_FOLDER_KEY = "LAST_SELECT_FOLDER";
    public String type = "1";
    /**
     * Chooses the launch target in makeKcbAndLaunch: true starts BLEActivityMi7, false starts
     * BLEActivity.
     */
    public boolean useMi7 = true;
    /**
     * Replaced in onCreate by the caller's "limitMac" extra, which is null when the extra is
     * absent, and forwarded unchanged to the BLE screen.
     */
    public String limitMac = "";

    public final void addLog(String msg) {
        Log.d("tag", msg);
    }

    /**
     * Each device address gets its own preferences file, e.g. address "X" maps to
     * "devicesettings_X". A null or empty address returns null, so callers must check the result.
     */
    public SharedPreferences getDevicePrefs(String address) {
        SharedPreferences sharedPrefs;
        if (address != null && !address.isEmpty()) {
            sharedPrefs = getSharedPreferences("devicesettings_" + address, MODE_PRIVATE);
        } else {
            sharedPrefs = null;
        }
        return sharedPrefs;
    }
    
    /**
     * Deletes depth-first: files go through deleteSingleFile and subfolders through recursion. It
     * stops at the first failure and returns false without removing the directory itself. A
     * missing path or a plain file also returns false, which is the case on the first build, when
     * no kcb folder exists yet.
     */
    public static boolean deleteFolder(String sPath) {
        boolean flag = false;
        // 如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("文件夹删除失败，文件夹不存在" + sPath);
            return false;
        }
        // Starts as true so that an empty directory skips the loop and goes straight to its own
        // delete.
        flag = true;
        // 删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag)
                    break;
            } // 删除子目录
            else {
                flag = deleteFolder(files[i].getAbsolutePath());
                if (!flag)
                    break;
            }
        }
        if (!flag) {
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the path named an existing regular file on which delete() was called, and
     * false for directories or missing paths. The outcome is printed to standard output.
     */
    public static boolean deleteSingleFile(String sPath) {
        boolean flag = false;
        File file = new File(sPath);
        // 路径为文件且不为空则进行删除
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
            System.out.println("删除文件成功：" + sPath);
        } else {
            System.out.println("删除文件失败：" + sPath);
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kcb);
        // getStringExtra gives null when the launching intent has no "limitMac" extra.
        limitMac = getIntent().getStringExtra("limitMac");
        // Concatenating the File returned by getExternalFilesDir uses its path string.
        this.filePath = getContext().getExternalFilesDir(null) + File.separator + "kcb.bin";

        this.startButton = (Button) findViewById(R.id.button2);

        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KcbActivity.this.makeKcbAndLaunch();
            }
        });
        ((RadioGroup) findViewById(R.id.radioGroup2)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int rbId = group.getCheckedRadioButtonId();
                if (rbId == R.id.radioButton3) {
                    useMi7 = true;
                } else if (rbId == R.id.radioButton4) {
                    useMi7 = false;
                }
            }
        });
    }

    /**
     * The id must belong to an EditText in the kcb layout; otherwise the cast or the getText call
     * throws.
     */
    public final String getEditTextValue(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * The order of steps matters: clear, unzip, write pages.txt, zip, then launch. Zipping before
     * pages.txt is written would package the unmodified asset contents.
     */
    public final void makeKcbAndLaunch() {
        try {
            File dataPath = getContext().getExternalFilesDir(null);
            if (!dataPath.exists()) {
                dataPath.mkdirs();
            }
            // Removes output from an earlier build so it is not zipped again. The boolean result
            // is ignored, so the absence of the folder on a first run does no harm.
            deleteFolder(dataPath.getAbsolutePath() + File.separator + kcbFolderName);
            File tempFolder = new File(dataPath.getAbsolutePath() + File.separator + kcbFolderName);
            tempFolder.mkdir();
            // A false result from unzip shows a toast and returns early, leaving made unchanged
            // and starting no BLE screen.
            if (ZipUtil.unzip(BytesFileWriter.readAsset(getContext(), "ebook/kcb.zip"), tempFolder.getAbsolutePath())) {

            } else {
                ToastUtils.showToast(getContext(), "解压失败");
                return;
            }

            String pagePath = tempFolder.getAbsoluteFile() + File.separator + "assets/pages.txt";
            // Seven maps, one per page, each with keys PAM, AM, PM and NT. Page n reads
            // editText(4n-3) through editText(4n) in that key order; for example, page 3 takes
            // editText9, 10, 11 and 12.
            List<Map<String,String>> pageList = new ArrayList<>();
            Map<String,String> page1 = new HashMap<>();
            page1.put("PAM",getEditTextValue(R.id.editText1));
            page1.put("AM",getEditTextValue(R.id.editText2));
            page1.put("PM",getEditTextValue(R.id.editText3));
            page1.put("NT",getEditTextValue(R.id.editText4));
            pageList.add(page1);

            Map<String,String> page2 = new HashMap<>();
            page2.put("PAM",getEditTextValue(R.id.editText5));
            page2.put("AM",getEditTextValue(R.id.editText6));
            page2.put("PM",getEditTextValue(R.id.editText7));
            page2.put("NT",getEditTextValue(R.id.editText8));
            pageList.add(page2);

            Map<String,String> page3 = new HashMap<>();
            page3.put("PAM",getEditTextValue(R.id.editText9));
            page3.put("AM",getEditTextValue(R.id.editText10));
            page3.put("PM",getEditTextValue(R.id.editText11));
            page3.put("NT",getEditTextValue(R.id.editText12));
            pageList.add(page3);

            Map<String,String> page4 = new HashMap<>();
            page4.put("PAM",getEditTextValue(R.id.editText13));
            page4.put("AM",getEditTextValue(R.id.editText14));
            page4.put("PM",getEditTextValue(R.id.editText15));
            page4.put("NT",getEditTextValue(R.id.editText16));
            pageList.add(page4);

            Map<String,String> page5 = new HashMap<>();
            page5.put("PAM",getEditTextValue(R.id.editText17));
            page5.put("AM",getEditTextValue(R.id.editText18));
            page5.put("PM",getEditTextValue(R.id.editText19));
            page5.put("NT",getEditTextValue(R.id.editText20));
            pageList.add(page5);

            Map<String,String> page6 = new HashMap<>();
            page6.put("PAM",getEditTextValue(R.id.editText21));
            page6.put("AM",getEditTextValue(R.id.editText22));
            page6.put("PM",getEditTextValue(R.id.editText23));
            page6.put("NT",getEditTextValue(R.id.editText24));
            pageList.add(page6);

            Map<String,String> page7 = new HashMap<>();
            page7.put("PAM",getEditTextValue(R.id.editText25));
            page7.put("AM",getEditTextValue(R.id.editText26));
            page7.put("PM",getEditTextValue(R.id.editText27));
            page7.put("NT",getEditTextValue(R.id.editText28));
            pageList.add(page7);

            // fastjson serializes the list as a JSON array of seven objects. It is written through
            // TextFileUtil with the charset name "Unicode".
            TextFileUtil.writeUnicodeFile(pagePath,JSON.toJSONString(pageList),"Unicode");

            ZipUtil.zip(tempFolder.getAbsolutePath(),this.filePath);
            setMade(true);
            ToastUtils.showToast(getContext(), "制作完成，准备安装");
            // Both branches send the same two extras and differ only in the target activity class.
            if (useMi7) {
                Intent scanIntent = new Intent(KcbActivity.this, BLEActivityMi7.class);
                scanIntent.putExtra("filepath", this.filePath);
                scanIntent.putExtra("limitMac", this.limitMac);
                startActivity(scanIntent);
            } else {
                Intent scanIntent = new Intent(KcbActivity.this, BLEActivity.class);
                scanIntent.putExtra("filepath", this.filePath);
                scanIntent.putExtra("limitMac", this.limitMac);
                startActivity(scanIntent);
            }
        } catch (Exception err) {
            err.printStackTrace();
            ToastUtils.showToast(getContext(), "制作失败，请重新选择重试");
            setMade(false);
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read call. It returns null when
     * the file is missing or any exception occurs. The stream is closed in finally on both paths.
     */
    public final byte[] readFileBytes(String filePath) {

        FileInputStream fis = null;

        try {

            fis = new FileInputStream(filePath);

            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);

            return buffer;
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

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

    public final void setMade(boolean made) {

        this.made = made;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

    }


    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * The activity itself serves as the Context for the asset, file, toast and intent calls in
     * this class.
     */
    public final Context getContext() {

        return this;
    }

}
