/*
 * Collects 28 text values in seven groups of four, stores each in shared preferences, writes them
 * into a config.json inside a freshly emptied working folder, zips that folder, uploads the zip to
 * the URL passed in the launching intent, and saves the returned bytes as an .rpk file. onCreate
 * restores the saved field values and wires the radio group and the submit button. The button
 * leads through startBuild to buildPackage. The upload runs on a background thread, and its
 * success or failure callback posts back to the main looper to clear the working flag and the
 * loading state. On success the chosen radio option decides which BLE activity receives the .rpk
 * path.
 */
package com.evdalio.ble;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import callback.Callback;
import adapter.FileItem;
import adapter.FileListAdapter;
import app.ble.support.BytesFileWriter;
import app.ble.support.ZipUtil;
import app.ble.support.FileTransferClient;
import app.ble.support.TextFileUtil;
import app.ble.support.ToastUtils;

import tech.dratera.watchface.R;

public class KcbActivityMi8Pro extends BaseActivity
{
    public String initialMode = "1";
    public boolean isRunning = false;

    public CircularProgressView progressView;
    /**
     * Set by the radio group to "1", "2" or "3" and read in the success callback to choose which
     * BLE activity to start; it starts at "1", so a build done without touching the radio group
     * goes to BLEActivityMi8Pro.
     */
    public String deviceMode = "1";
    public ListView listView;
    public FileListAdapter pickerHelper;
    public final List<FileItem> pendingItems = new ArrayList<>();
    public TextView statusText;
    public int delayMillis = 1000;
    /**
     * Passed unchanged as the limitMac extra to the BLE activity; nothing in this class assigns
     * it, so it stays empty.
     */
    public String limitMac = "";

    /**
     * Name of the working folder under the app's external files dir; buildPackage deletes and
     * recreates it on every run, so nothing stored there outlives a build.
     */
    public static String outputDirName = "kcbmi8";
    public static final String LAST_SELECT_FOLDER_KEY = "LAST_SELECT_FOLDER";
    /**
     * Set true when an upload starts and set false by both callbacks or on a build error; this
     * class only writes it.
     */
    public boolean working = false;
    /**
     * Zip of the working folder, rebuilt by each buildPackage run and read back as the upload
     * body.
     */
    public String binPath;
    /**
     * Where the server's response bytes are written, and the path handed to the BLE activity as
     * the filepath extra.
     */
    public String rpkPath;
    public final List<String> itemNames = new ArrayList<>();
    /**
     * Upload endpoint taken from the launching intent's url extra; getStringExtra gives null when
     * that extra is absent.
     */
    public String sourceUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kcbmi8p);

        Intent intent = getIntent();
        sourceUrl = intent.getStringExtra("url");

        submitButton = findViewById(R.id.button2);

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Goes through the static helper so the anonymous listener calls buildPackage on
                // the outer activity.
                startBuild(KcbActivityMi8Pro.this);
            }
        });

        //获取切换按钮
        RadioGroup group = this.findViewById(R.id.radioGroup2);

        // Both paths sit in the app-specific external files dir, the same base that buildPackage
        // uses for its working folder.
        binPath = getContext().getExternalFilesDir(null) + File.separator + "kcbmi8pro.bin";
        rpkPath = getContext().getExternalFilesDir(null) + File.separator + "kcbmi8pro.rpk";

        // Maps the three radio buttons to the mode strings; any other checked id leaves deviceMode
        // as it was.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                //判断选择的是哪个按钮
                if (group.getCheckedRadioButtonId() == R.id.radioButton3)
                {
                    deviceMode = "1";
                }
                else if (group.getCheckedRadioButtonId() == R.id.radioButton4)
                {
                    deviceMode = "2";
                }
                else if (group.getCheckedRadioButtonId() == R.id.radioButton5)
                {
                    deviceMode = "3";
                }
            }
        });

        // Refills all 28 inputs from the values saveField stored on earlier builds, so the form
        // keeps its content when the screen is reopened.
        restoreField(R.id.editText1);
        restoreField(R.id.editText2);
        restoreField(R.id.editText3);
        restoreField(R.id.editText4);
        restoreField(R.id.editText5);
        restoreField(R.id.editText6);
        restoreField(R.id.editText7);
        restoreField(R.id.editText8);
        restoreField(R.id.editText9);
        restoreField(R.id.editText10);
        restoreField(R.id.editText11);
        restoreField(R.id.editText12);
        restoreField(R.id.editText13);
        restoreField(R.id.editText14);
        restoreField(R.id.editText15);
        restoreField(R.id.editText16);
        restoreField(R.id.editText17);
        restoreField(R.id.editText18);
        restoreField(R.id.editText19);
        restoreField(R.id.editText20);
        restoreField(R.id.editText21);
        restoreField(R.id.editText22);
        restoreField(R.id.editText23);
        restoreField(R.id.editText24);
        restoreField(R.id.editText25);
        restoreField(R.id.editText26);
        restoreField(R.id.editText27);
        restoreField(R.id.editText28);

    }


    /**
     * Writes the message to logcat at debug level under the tag "tag".
     */
    public final void addLog(String message)
    {
        Log.d("tag", message);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }


    /**
     * Sizes the buffer from available() and fills it with a single read call, returning the bytes,
     * or null when opening or reading throws; the stream is closed in finally on both paths.
     */
    public final byte[] readFileBytes(final String filePath)
    {
        FileInputStream fin = null;
        byte[] bytes = null;
        try
        {
            fin = new FileInputStream(filePath);
            bytes = new byte[fin.available()];
            fin.read(bytes);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            if (fin != null)
            {
                try
                {
                    fin.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    public Button submitButton;

    public final void setWorking(boolean working)
    {
        this.working = working;
    }

    /**
     * Reads the field's current text, stores it under "KCB_MI8PRO_" plus the view id, and returns
     * it, so buildPackage can save and use each value in one call.
     */
    public final String saveField(final int id)
    {
        EditText editText = findViewById(id);
        String value = editText.getText().toString();
        super.setSharePre("KCB_MI8PRO_" + id, value);
        return value;
    }

    /**
     * Counterpart of saveField with the same key scheme; when nothing is stored the field keeps
     * the text the layout gave it.
     */
    public final void restoreField(final int id)
    {
        final String value = super.getSharedPre("KCB_MI8PRO_" + id);
        if (value != null)
        {
            EditText editText = findViewById(id);
            editText.setText(value);
        }
    }

    /**
     * These static forwarders are used from the anonymous inner classes below; each one simply
     * delegates to the matching instance member of the given activity.
     */
    public static void setWorkingState(KcbActivityMi8Pro activity, boolean working)
    {
        activity.setWorking(working);
    }

    public static Context getActivityContext(KcbActivityMi8Pro activity)
    {
        return activity.getContext();
    }

    public static String getLimitMac(KcbActivityMi8Pro activity)
    {
        return activity.limitMac;
    }

    public static String getSourceUrl(KcbActivityMi8Pro activity)
    {
        return activity.sourceUrl;
    }

    public static byte[] packRemotelyOf(KcbActivityMi8Pro activity, byte[] bytes, String url)
    {
        return activity.packRemotely(bytes, url);
    }

    public static void startBuild(KcbActivityMi8Pro activity)
    {
        activity.buildPackage();
    }

    /**
     * Runs on the main thread: it builds and zips the package synchronously, then hands the upload
     * to a worker thread. Any exception thrown before that thread starts is caught at the end,
     * shown as a toast, and clears working.
     */
    public final void buildPackage()
    {
        try
        {
            File outputBasePath = getContext().getExternalFilesDir(null);
            // Creates the base folder when it is missing, so the working folder can be created
            // inside it.
            if (!outputBasePath.exists())
            {
                outputBasePath.mkdirs();
            }
            File outputDir = new File(outputBasePath.getAbsolutePath() + File.separator + outputDirName);
            // Deleting first ensures the zip holds only the config.json written below.
            BytesFileWriter.deleteDir(outputDir.getAbsolutePath());
            outputDir.mkdir();
            String configPath = outputDir.getAbsoluteFile() + File.separator + "config.json";

            // Seven maps, one per group of four fields in order: fields 1-4 feed the first map,
            // 5-8 the second, and so on up to 25-28 for the seventh. Each map uses the keys PAM,
            // AM, PM and NT, and saveField stores every value as it is read.
            List<Map<String, String>> datas = new ArrayList<>();

            Map<String, String> data1 = new HashMap<>();
            data1.put("PAM", saveField(R.id.editText1));
            data1.put("AM", saveField(R.id.editText2));
            data1.put("PM", saveField(R.id.editText3));
            data1.put("NT", saveField(R.id.editText4));
            datas.add(data1);

            Map<String, String> data2 = new HashMap<>();
            data2.put("PAM", saveField(R.id.editText5));
            data2.put("AM", saveField(R.id.editText6));
            data2.put("PM", saveField(R.id.editText7));
            data2.put("NT", saveField(R.id.editText8));
            datas.add(data2);

            Map<String, String> data3 = new HashMap<>();
            data3.put("PAM", saveField(R.id.editText9));
            data3.put("AM", saveField(R.id.editText10));
            data3.put("PM", saveField(R.id.editText11));
            data3.put("NT", saveField(R.id.editText12));
            datas.add(data3);

            Map<String, String> data4 = new HashMap<>();
            data4.put("PAM", saveField(R.id.editText13));
            data4.put("AM", saveField(R.id.editText14));
            data4.put("PM", saveField(R.id.editText15));
            data4.put("NT", saveField(R.id.editText16));
            datas.add(data4);

            Map<String, String> data5 = new HashMap<>();
            data5.put("PAM", saveField(R.id.editText17));
            data5.put("AM", saveField(R.id.editText18));
            data5.put("PM", saveField(R.id.editText19));
            data5.put("NT", saveField(R.id.editText20));
            datas.add(data5);

            Map<String, String> data6 = new HashMap<>();
            data6.put("PAM", saveField(R.id.editText21));
            data6.put("AM", saveField(R.id.editText22));
            data6.put("PM", saveField(R.id.editText23));
            data6.put("NT", saveField(R.id.editText24));
            datas.add(data6);

            Map<String, String> data7 = new HashMap<>();
            data7.put("PAM", saveField(R.id.editText25));
            data7.put("AM", saveField(R.id.editText26));
            data7.put("PM", saveField(R.id.editText27));
            data7.put("NT", saveField(R.id.editText28));
            datas.add(data7);

            // The config lists one replacement. The JSON text of the seven maps, such as
            // [{"PAM":"..","AM":"..","PM":"..","NT":".."},...], becomes the value for the key
            // #{{REPLACE_KEY}} in pages/index/index.js. Being a string, it is escaped inside
            // config.json.
            Map<String, Object> config = new HashMap<>();
            List<Map<String, String>> replaces = new ArrayList<>();
            String data = JSON.toJSONString(datas);
            Map<String, String> replace = new HashMap<>();
            replace.put("path", "pages/index/index.js");
            replace.put("key", "#{{REPLACE_KEY}}");
            replace.put("value", data);
            replaces.add(replace);
            config.put("replaces", replaces);
            config.put("basepath", "com.evdalio.kcb");

            TextFileUtil.writeUnicodeFile(configPath, JSON.toJSONString(config), "utf8");
            // Zips the working folder into binPath, replacing the previous build's zip; these
            // bytes are what gets uploaded.
            ZipUtil.zip(outputDir.getAbsolutePath(), binPath);

            final byte[] fileBytes = BytesFileWriter.readBytes(binPath);
            // Marks the build as busy and shows the loading dialog before the worker starts; both
            // callbacks undo this.
            setWorkingState(KcbActivityMi8Pro.this, true);
            ToastUtils.showToast(getContext(), "应用处理中，请稍候");
            super.showLoading("应用处理中，请稍候...");
            // Invoked from the worker thread, so all UI work is posted to the main looper.
            final Callback success = new Callback()
            {

                @Override
                public void callback(Object retMsg)
                {
                    new Handler(getActivityContext(KcbActivityMi8Pro.this).getMainLooper()).post(
                            new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    setWorkingState(KcbActivityMi8Pro.this, false);
                                    KcbActivityMi8Pro.this.hideLoading();
                                    ToastUtils.showToast(getActivityContext(
                                                                 KcbActivityMi8Pro.this), "制作完成，等待安装小程序");

                                    // All three branches pass the same extras and differ only in
                                    // the target activity; deviceType is "mi8pro" in each.
                                    if ("1".equals(deviceMode))
                                    {
                                        Intent intent = new Intent(KcbActivityMi8Pro.this, BLEActivityMi8Pro.class);
                                        intent.putExtra("filepath", rpkPath);
                                        intent.putExtra("limitMac", getLimitMac(KcbActivityMi8Pro.this));
                                        intent.putExtra("deviceType", "mi8pro");
                                        startActivity(intent);
                                    }
                                    else if ("2".equals(deviceMode))
                                    {
                                        Intent intent = new Intent(KcbActivityMi8Pro.this, BLEActivityMi8.class);
                                        intent.putExtra("filepath", rpkPath);
                                        intent.putExtra("limitMac", getLimitMac(KcbActivityMi8Pro.this));
                                        intent.putExtra("deviceType", "mi8pro");
                                        startActivity(intent);
                                    }
                                    else if ("3".equals(deviceMode))
                                    {
                                        Intent intent = new Intent(KcbActivityMi8Pro.this, BLEActivityMi8BleNew.class);
                                        intent.putExtra("filepath", rpkPath);
                                        intent.putExtra("limitMac", getLimitMac(KcbActivityMi8Pro.this));
                                        intent.putExtra("deviceType", "mi8pro");
                                        startActivity(intent);
                                    }
                                }
                            });
                }
            };

            // Clears the busy state and the loading dialog, then reports failure; reached when the
            // upload returns nothing or writing the .rpk throws.
            final Callback failed = new Callback()
            {

                @Override
                public void callback(Object retMsg)
                {
                    new Handler(getActivityContext(KcbActivityMi8Pro.this).getMainLooper()).post(
                            new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    setWorkingState(KcbActivityMi8Pro.this, false);
                                    KcbActivityMi8Pro.this.hideLoading();
                                    ToastUtils.showToast(getActivityContext(
                                                                 KcbActivityMi8Pro.this), "制作失败，请稍后重试");
                                }
                            });
                }
            };
            // The network upload and the file write happen off the main thread.
            new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        byte[] result = packRemotelyOf(KcbActivityMi8Pro.this, fileBytes, getSourceUrl(KcbActivityMi8Pro.this));
                        // A null result clears working here, and the throw sends control to the
                        // catch, which runs the failure callback.
                        if (result == null)
                        {
                            setWorkingState(KcbActivityMi8Pro.this, false);
                            throw new Exception("图片转换失败");
                        }

                        // The .rpk is written before success fires, so the BLE activity receives a
                        // path to the newly written file.
                        BytesFileWriter.writeBytes(result, rpkPath);
                        success.callback(null);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        failed.callback(null);
                    }
                }
            }).start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            ToastUtils.showToast(getContext(), "制作失败，请重新选择重试");
            setWorking(false);
        }
    }


    /**
     * Uploads the bytes as a stream named tmp.png to the given URL. It returns the response body
     * only when the upload reports success and the body is non-empty; otherwise it shows a toast
     * and returns null. buildPackage calls it from its worker thread.
     */
    public final byte[] packRemotely(byte[] data, String url)
    {
        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        FileTransferClient.HttpResult result = new FileTransferClient.HttpResult();
        if (new FileTransferClient().uploadStreamTo("tmp.png", url, stream, result))
        {
            byte[] packed = result.data;
            if (packed != null && packed.length != 0)
            {
                return packed;
            }
        }
        ToastUtils.showToast(getContext(), "远程打包失败");
        return null;
    }

    /**
     * Returns the activity itself, used wherever this class needs a Context.
     */
    public final Context getContext()
    {
        return this;
    }

}
