/*
 * Runs a one-shot file pick and returns a local file path to the caller. onCreate reads the picker
 * settings from the JSON "data" extra into picker. requestPermission then either opens the picker
 * or, on Android R and later without all-files access, sends the user to the settings screen
 * first. onActivityResult handles both request codes: after the settings screen it opens the
 * picker, and after a pick it checks the size, resolves the Uri through checkFile and finishes
 * with the path or RESULT_CANCELED.
 */
package com.leon.lfilepickerlibrary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.evdalio.ble.activity.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import app.ble.support.BytesFileWriter;
import app.ble.support.ToastUtils;

import pathutil.UriPathHelper;
import pathutil.FileUtils;

import tech.dratera.watchface.R;

public class LFilePickerActivity extends BaseActivity {
    public static final int FILE_SELECT_REQUESTCODE_FROM_ACTIVITY = 9001;
    public static final int PERMISSION_REQUESTCODE_FROM_ACTIVITY = 9002;
    /**
     * Set once in onCreate from JSON and read by openDialog and the size check, so both depend on
     * onCreate having parsed it.
     */
    LFilePicker picker = null;

    /**
     * Keeps everything after the last slash, so "/a/b/c.txt" gives "c.txt"; with no slash
     * lastIndexOf returns -1 and the whole string comes back.
     */
    public static String getFileName(String pathandname){
        int start=pathandname.lastIndexOf("/");
        return pathandname.substring(start+1);
    }

    /**
     * imgFlag chooses the gallery picker for images or the system document picker for any type.
     * Both allow one item and share a request code, so onActivityResult handles them the same way.
     */
    private void openDialog() {
        if (picker.imgFlag) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            startActivityForResult(intent, FILE_SELECT_REQUESTCODE_FROM_ACTIVITY);
        } else {
            //调用系统文件管理器
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, FILE_SELECT_REQUESTCODE_FROM_ACTIVITY);
        }
    }


    /**
     * Reads the whole stream into memory and writes a copy into the app's external files directory
     * under the last segment of path, replacing any file of that name. Returns the copy's absolute
     * path, or null on a missing file or I/O error. Any other exception reaches the caller.
     */
    public static String readUriFile(Context context, Uri contentUri, String path) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver()
                    .openInputStream(contentUri);
            byte[] data = BytesFileWriter.read(inputStream);
            inputStream.close();

            File filesDir = context.getExternalFilesDir(null);

            File newFile = new File(filesDir.getAbsolutePath() + File.separator + getFileName(path));
            FileOutputStream fileOutputStream = new FileOutputStream(newFile);
            fileOutputStream.write(data);
            fileOutputStream.close();
            return newFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries four strategies in order and returns the first path found: the path resolved by
     * FileUtils; the Uri's own path when a UriPathHelper lookup succeeds; a copy when the path
     * contains "Android/data"; and finally a copy of any Uri. It returns null for a null Uri or
     * when every strategy fails.
     */
    public String checkFile(Uri uri) {
        if (uri != null) {
            try {
                String realPath = FileUtils.getPath(this, uri);
                if (realPath != null) {
                    if (new File(realPath).exists())
                        return realPath;
                    else if (realPath.contains("Android/data")) {
                        String copiedPath = readUriFile(getApplicationContext(), uri, realPath);
                        if (copiedPath != null) {
                            return copiedPath;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String scheme = uri.getScheme();
                System.out.println(scheme);
                String authority = uri.getHost();
                System.out.println(authority);
                String port = uri.getPort() + "";
                System.out.println(port);
                String path = uri.getPath();
                System.out.println(path);
                String query = uri.getQuery();
                System.out.println(query);
                // The helper's result only gates this branch; the path that is tested and returned
                // is uri.getPath(). A null host throws here, and the empty catch moves on to the
                // next strategy.
                if ((authority.equals("media")
                        ? UriPathHelper.getMediaPath(this, uri)
                        : UriPathHelper.getDocumentPath(this, uri)) != null) {
                    if (new File(path).exists()) {
                        return path;
                    } else if (path.contains("Android/data")) {
                        String copiedPath = readUriFile(getApplicationContext(), uri, path);
                        if (copiedPath != null) {
                            return copiedPath;
                        }
                    }
                }
            } catch (Exception ex) {
            }
            try {
                if (uri.getPath().contains("Android/data")) {
                    String copiedPath = readUriFile(getApplicationContext(), uri, uri.getPath());
                    if (copiedPath != null) {
                        return copiedPath;
                    }
                }
            } catch (Exception e) {
            }
            // Last resort: copies the content whatever its path, so a readable Uri still yields a
            // local file.
            try {
                String copiedPath = readUriFile(getApplicationContext(), uri, uri.getPath());
                if (copiedPath != null) {
                    return copiedPath;
                }
            } catch (Exception e) {
            }

        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_SELECT_REQUESTCODE_FROM_ACTIVITY) {

            if (resultCode == RESULT_OK) {
                // Get the Uri of the selected file
                Uri uri = data.getData();

                try {
                    // default limit: 30 MB
                    long maxSize = picker.fileSize > 0 ? picker.fileSize : 31457280L;

                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    // available() reports the bytes readable without blocking, and that number is
                    // used as the file size.
                    long fileSize = inputStream.available();
                    inputStream.close();

                    if (fileSize > maxSize) {
                        String size = "";
                        // Limits above 400 KB are shown in megabytes, others in kilobytes, rounded
                        // half up to two decimals. For example, 10485760 shows as "10.00M" and
                        // 204800 as "200.00K".
                        if (maxSize > 400 * 1024) {
                            size = new BigDecimal(maxSize).divide(new BigDecimal(1024 * 1024), 2, RoundingMode.HALF_UP) + "M";
                        } else {
                            size = new BigDecimal(maxSize).divide(new BigDecimal(1024), 2, RoundingMode.HALF_UP) + "K";
                        }
                        ToastUtils.showToast(getApplicationContext(), "文件不得大于" + size);
                        setResult(RESULT_CANCELED);
                        finish();
                        return;
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                String filePath = checkFile(uri);
                System.out.println("filePath = " + filePath);
                // On success the caller gets the same path both as a one-item "paths" list and as
                // "path".
                if (filePath != null && !"".equals(filePath)) {
                    List<String> list = new ArrayList<>();
                    list.add(filePath);

                    Intent result = new Intent();

                    result.putStringArrayListExtra("paths", (ArrayList<String>) list);
                    result.putExtra("path", filePath);
                    setResult(RESULT_OK, result);
                    finish();
                } else {
                    ToastUtils.showToast(getApplicationContext(), "文件读取异常");
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                // A cancelled or failed pick closes the activity so the caller sees
                // RESULT_CANCELED.
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (requestCode == PERMISSION_REQUESTCODE_FROM_ACTIVITY) {

            //授权回调处理
            // The settings screen answers RESULT_CANCELED even after a grant, so the grant itself
            // is checked. Without it this activity stays open without a picker.
            if (Environment.isExternalStorageManager()) {
                openDialog();
            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout only shows a shimmering placeholder while the picker or settings screen is in
        // front.
        setContentView(R.layout.empty_flow);

        ShimmerFrameLayout shimmerLayout = findViewById(R.id.shimmerLayout);
        shimmerLayout.startShimmer();

        Intent intent = getIntent();
        String data = intent.getStringExtra("data");

        picker = JSON.parseObject(data, LFilePicker.class);
        requestPermission();
    }

    public void requestPermission() {
        // All-files access exists only from Android R; older versions go straight to the picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                openDialog();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                // The answer comes back to onActivityResult under
                // PERMISSION_REQUESTCODE_FROM_ACTIVITY, which reopens the picker once access is
                // granted.
                startActivityForResult(intent, PERMISSION_REQUESTCODE_FROM_ACTIVITY);
            }
        } else {
            openDialog();
        }
    }
}
