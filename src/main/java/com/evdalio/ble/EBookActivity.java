/*
 * Lets the user pick up to ten .txt books, one per picker round, lists them, and turns them into
 * an installable package. When not yet packed, the install button unzips a bundled template chosen
 * by the book-type radio group into a work folder, copies each book into its assets folder, writes
 * their names to pages.txt and zips everything to binPath. The packed flag records whether binPath
 * matches the current selection and type; adding or removing a book or changing the type clears
 * it, which switches the button label and action back to building. Once packed, the button starts
 * one of two BLE activities with binPath and limitMac.
 */
package com.evdalio.ble;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.view.CircularProgressView;
import com.leon.lfilepickerlibrary.LFilePicker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import adapter.FileItem;
import adapter.FileListAdapter;
import app.ble.support.BytesFileWriter;
import app.ble.support.ZipUtil;
import app.ble.support.TextFileUtil;
import app.ble.support.ToastUtils;

import tech.dratera.watchface.R;

public class EBookActivity extends BaseActivity {

    /**
     * Preference key holding the parent folder of the last picked file, reused as the picker's
     * start folder.
     */
    public static final String LAST_SELECT_FOLDER = "LAST_SELECT_FOLDER";

    /**
     * Tags the file picker launch so onActivityResult can tell its result apart.
     */
    public int requestCode = 1000;
    public CircularProgressView progressView;
    public boolean busy = false;
    public Button selectButton;
    public Button installButton;
    public TextView tipText;
    public ListView fileList;
    /**
     * Kept in step with selectedPaths: addFile and removeFile change both lists together, one
     * FileItem per selected path.
     */
    public final List<FileItem> items = new ArrayList<>();
    public FileListAdapter fileAdapter;
    /**
     * Output of buildPackage and the file handed to the BLE activity; it is also shown to the user
     * for manual installation.
     */
    public String binPath;
    public final List<String> selectedPaths = new ArrayList<>();
    /**
     * Work subfolder of the external files dir; it is deleted and recreated on every build.
     */
    public static String folderName = "eBook";
    /**
     * True only after a successful build with no later change to the books or type.
     */
    public boolean packed = false;
    /**
     * Selects the template asset: "2" and "3" pick their own template, anything else the default
     * one.
     */
    public String bookType = "1";
    /**
     * Chooses BLEActivityMi7 when true, BLEActivity otherwise; changing it does not clear packed.
     */
    public boolean useMi7 = true;

    public String limitMac = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook);
        // getStringExtra yields null when the extra is absent, so limitMac can be null despite its
        // "" default; it is only forwarded.
        this.limitMac = this.getIntent().getStringExtra("limitMac");
        binPath = this.getContext().getExternalFilesDir(null) + File.separator + "ebook.bin";
        selectButton = findViewById(R.id.button);
        installButton = findViewById(R.id.button2);
        tipText = findViewById(R.id.textView6);
        tipText.setText("如果文件选择不到txt文件，请先返回点击表盘/小程序安装赋权\n" +
                "如果本软件无法安装小程序，请制作后在下面目录中找到bin文件手动安装\n" +
                binPath);
        fileList = findViewById(R.id.deviceList);
        // The remove callback receives the row's path as an Object, hence the cast before removal.
        fileAdapter = new FileListAdapter(getContext(), R.layout.listview_item_ebook, items, null, new RemoveCallback() {
            @Override
            public void onRemove(Object data) {
                removeFileFromAdapter(EBookActivity.this, (String) data);
            }
        });
        fileList.setAdapter(fileAdapter);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit of ten is checked before the picker opens, so an eleventh book can
                // never be chosen.
                if (selectedPaths.size() >= 10) {
                    ToastUtils.showToast(contextOf(EBookActivity.this), "最多选择10本电子书");
                } else {
                    //选择文件
                    LFilePicker picker = new LFilePicker()
                            .withActivity(EBookActivity.this)
                            .withTitle("选择安装文件")
                            .withRequestCode(requestCode)
                            .withMaxNum(1)
                            .withIsGreater(false)
                            .withFileSize(1024 * 1024 * 8)
                            .withMutilyMode(false);
                    // The last folder is used only while it still exists as a directory; otherwise
                    // the picker keeps its own default start.
                    String lastSelect = readSharedPref(EBookActivity.this, LAST_SELECT_FOLDER);
                    if (lastSelect != null && !"".equals(lastSelect) && new File(lastSelect).exists() && new File(lastSelect).isDirectory()) {
                        picker.withStartPath(lastSelect);
                    }
                    picker.start();
                }
            }
        });
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Packed means binPath already reflects the current books, so this click installs
                // instead of building.
                if (isPacked(EBookActivity.this)) {
                    //直接安装bin
                    if (useMi7) {
                        Intent intent = new Intent(EBookActivity.this, BLEActivityMi7.class);
                        intent.putExtra("filepath", binPath);
                        intent.putExtra("limitMac", getLimitMac(EBookActivity.this));
                        EBookActivity.this.startActivity(intent);
                    } else {
                        Intent intent = new Intent(EBookActivity.this, BLEActivity.class);
                        intent.putExtra("filepath", binPath);
                        intent.putExtra("limitMac", getLimitMac(EBookActivity.this));
                        EBookActivity.this.startActivity(intent);
                    }
                } else {
                    // With no book selected nothing is built, and packed stays false.
                    if (selectedPaths.size() == 0) {
                        ToastUtils.showToast(contextOf(EBookActivity.this), "请选择至少一本电子书");
                    } else {
                        buildPackageFrom(EBookActivity.this);
                    }
                }
            }
        });
        RadioGroup radioGroup = this.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the three radio buttons to types "1", "2" and "3"; each change also marks
                // the package stale through setBookType.
                if (group.getCheckedRadioButtonId() == R.id.radioButton1) {
                    bookType = setBookType(EBookActivity.this, "1");
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton2) {
                    bookType = setBookType(EBookActivity.this, "2");
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton6) {
                    bookType = setBookType(EBookActivity.this, "3");
                }
            }
        });
        RadioGroup radioGroup2 = this.findViewById(R.id.radioGroup2);
        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.radioButton3) {
                    useMi7 = true;
                } else if (group.getCheckedRadioButtonId() == R.id.radioButton4) {
                    useMi7 = false;
                }
            }
        });
    }

    /**
     * Does nothing for a path that is not selected. Because addFile rejects duplicates, at most
     * one item matches the path.
     */
    public final void removeFile(String path) {
        if (selectedPaths.contains(path)) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getPath().equals(path)) {
                    items.remove(i);
                }
            }
            selectedPaths.remove(path);
            // The adapter refresh is posted to the main looper so the list redraws on the UI
            // thread.
            Handler mainThread = new Handler(getContext().getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    fileAdapter.notifyDataSetChanged();
                }
            });
            setPacked(false);
        }
    }

    /**
     * Rejects a path already selected with a toast; otherwise it appends the item checked with an
     * empty description and marks the package stale.
     */
    public final void addFile(String path) {
        if (selectedPaths.contains(path)) {
            ToastUtils.showToast(getContext(), "已选择过该文件");
        } else {
            FileItem item = new FileItem();
            item.setPath(path);
            item.setChecked(true);
            item.setDescription("");
            items.add(item);
            selectedPaths.add(path);
            Handler mainThread = new Handler(getContext().getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    fileAdapter.notifyDataSetChanged();
                }
            });
            setPacked(false);
        }
    }

    /**
     * Each device gets its own private preferences file named after its MAC; a null or empty MAC
     * yields null.
     */
    public SharedPreferences getDeviceSettings(String mac) {
        if (mac != null && !mac.isEmpty()) {
            return getSharedPreferences("devicesettings_" + mac, MODE_PRIVATE);
        }
        return null;
    }

    // Reads the whole file; returns null if it cannot be read.
    public final byte[] readFileBytes(String path) {
        FileInputStream stream = null;
        try {
            stream = new FileInputStream(path);
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally runs on both the success and the failure path.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results for this picker's request code are handled; the picker returns
        // its choice under "paths".
        if (resultCode == RESULT_OK) {
            if (requestCode == this.requestCode) {
                List<String> list = data.getStringArrayListExtra("paths");
                if (list.size() > 0) {
                    // The picker is limited to one file, so only the first entry is used.
                    String path = list.get(0);
                    // The folder is remembered even when the chosen file is rejected for not
                    // ending in .txt.
                    setSharePre(LAST_SELECT_FOLDER, new File(path).getParent());
                    if (path.endsWith(".txt")) {
                        if (selectedPaths.contains(path)) {
                            ToastUtils.showToast(getContext(), "已选择过该文件");
                        } else {
                            addFile(path);
                        }
                    } else {
                        ToastUtils.showToast(getContext(), "请选择.txt文件");
                    }
                }
            }
        }
    }

    public final Context getContext() {
        return this;
    }

    /**
     * The label always names what the next click will do: install when packed, build otherwise.
     */
    public final void setPacked(boolean packed) {
        this.packed = packed;
        if (this.packed) {
            this.installButton.setText("安装小程序");
        } else {
            this.installButton.setText("制作小程序包");
        }
    }

    // Unpacks the template for the chosen type, adds the selected books and packs it into binPath.
    public final void buildPackage() {
        try {
            File temp = getContext().getExternalFilesDir(null);
            if (!temp.exists()) {
                temp.mkdirs();
            }
            // Clearing the old work folder keeps books and files from a previous build out of the
            // new package.
            BytesFileWriter.deleteDir(temp.getAbsolutePath() + File.separator + folderName);
            File ebookFolder = new File(temp.getAbsolutePath() + File.separator + folderName);
            ebookFolder.mkdir();
            byte[] data;
            if (this.bookType == "2") {
                data = BytesFileWriter.readAsset(this.getContext(), "ebook/ebook2.bin");
            } else if (this.bookType == "3") {
                data = BytesFileWriter.readAsset(this.getContext(), "ebook/ebook3.bin");
            } else {
                data = BytesFileWriter.readAsset(this.getContext(), "ebook/ebook.bin");
            }
            // If unzipping fails, nothing is written, binPath is left as it was and packed is
            // unchanged.
            if (ZipUtil.unzip(data, ebookFolder.getAbsolutePath())) {
                String pagesFile = ebookFolder.getAbsoluteFile() + File.separator + "assets/pages.txt";
                String content = "";
                // Builds a comma-separated list of file names in selection order; for example,
                // /a/x.txt then /b/y.txt gives "x.txt,y.txt", with no trailing comma.
                for (int i = 0; i < selectedPaths.size(); i++) {
                    String sourceFilePath = selectedPaths.get(i);
                    File file = new File(sourceFilePath);
                    content += file.getName();
                    if (i < selectedPaths.size() - 1) {
                        content+=",";
                    }
                    String txt = TextFileUtil.readFileText(sourceFilePath);
                    // Each book is read from its source and written back into assets under its own
                    // file name, using the "Unicode" encoding, the same as pages.txt.
                    TextFileUtil.writeUnicodeFile(ebookFolder.getAbsoluteFile() + File.separator + "assets/" + file.getName(), txt, "Unicode");
                }
                TextFileUtil.writeUnicodeFile(pagesFile, content, "Unicode");
                // The whole work folder, including the template files, is zipped to binPath before
                // the package is marked ready.
                ZipUtil.zip(ebookFolder.getAbsolutePath(), binPath);
                setPacked(true);
                ToastUtils.showToast(getContext(), "制作完成，请点击安装小程序按钮");
            } else {
                ToastUtils.showToast(getContext(), "解压失败");
            }
        } catch (Exception e) {
            // Any exception during the build clears packed, so the next click tries building
            // again.
            e.printStackTrace();
            ToastUtils.showToast(getContext(), "制作失败，请重新选择重试");
            setPacked(false);
        }
    }

    /**
     * These static helpers just forward to the instance, giving the anonymous listeners in
     * onCreate access to its state and methods.
     */
    public static void removeFileFromAdapter(EBookActivity ba, String data) {
        ba.removeFile(data);
    }

    public static Context contextOf(EBookActivity ba) {
        return ba.getContext();
    }

    public static String readSharedPref(EBookActivity ba, String name) {
        return ba.getSharedPre(name);
    }

    public static boolean isPacked(EBookActivity ba) {
        return ba.packed;
    }

    public static String getLimitMac(EBookActivity ba) {
        return ba.limitMac;
    }

    public static void buildPackageFrom(EBookActivity ba) {
        ba.buildPackage();
    }

    /**
     * Stores and returns the new type, and marks the package stale so the next click builds it
     * from that type's template.
     */
    public static String setBookType(EBookActivity ba, String bookType) {
        // Clearing packed first means the next install click rebuilds using the new template.
        ba.setPacked(false);
        return ba.bookType = bookType;
    }

    /**
     * Writes to the debug log under the fixed tag "tag".
     */
    public final void addLog(String s) {
        Log.d("tag", s);
    }
}
