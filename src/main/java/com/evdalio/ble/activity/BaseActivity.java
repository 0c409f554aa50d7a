/*
 * Base activity for other screens. onCreate checks the CRC32 of a bundled asset and finishes on a
 * mismatch. Otherwise it opens the "bt" preferences, stores the external files directory in
 * basePath, and registers a ShizukuShell permission listener that onDestroy removes. Write access
 * to a watch model's Android/data folder is tested through DocumentFile, with ShizukuShell as the
 * fallback, and useShizu records which route applies. Loading dialog, help prompt, keep-alive
 * service and preference helpers are shared here. The instance preference methods need onCreate to
 * have passed the CRC check, since mSharedPreferences is set only after it.
 */
package com.evdalio.ble.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.documentfile.provider.DocumentFile;

import com.evdalio.ble.HelpActivity;
import com.evdalio.ble.service.ForegroundService;

import help.HelpInfo;

import shell.ShizukuShell;

import app.ble.support.BytesFileWriter;
import app.ble.support.Crc32Util;
import app.ble.support.ToastUtils;

import tech.dratera.watchface.R;

import ui.ConfirmDialog;

import widget.LoadingDialog;

public class BaseActivity extends Activity {

    /**
     * Preference key name exposed for subclasses.
     */
    public static String HELP_NOT_TIP = "HELP_NOT_TIP";
    private SharedPreferences mSharedPreferences;
    /**
     * Request code under which the document-tree picker result comes back to onActivityResult.
     */
    public int REQUEST_CODE_FOR_DIR = 1235;
    /**
     * Set by checkShizukuState, showHelpInfo and requestDataPermission.
     */
    public boolean useShizu = false;
    LoadingDialog shapeLoadingDialog;

    /**
     * One stored method reference, so that onDestroy removes the same listener instance that
     * onCreate added.
     */
    private final ShizukuShell.PermissionResultListener REQUEST_PERMISSION_RESULT_LISTENER =
        this::onPermissionResult;

    public final void onPermissionResult(int requestCode, int grantResult) {

    }

    /**
     * Static, so every activity shares it; it stays "" until some onCreate gets past the CRC
     * check.
     */
    public static String basePath = "";
    public static boolean blackMode = false;

    // CRC32 of the bundled app-service.js; the activity closes if it differs
    public static int expectedCrc = 117628807;

    /**
     * Result codes: -1 when Shizuku is unsupported, permission was denied, or any call throws; 1
     * when already granted; 2 after a permission request has been issued with code, whose answer
     * arrives later through the listener.
     */
    public static int checkShizukuPermission(int code) {
        try {
            if (ShizukuShell.isUnsupported()) {
                return -1;
            }
            if (ShizukuShell.getPermissionState() == PackageManager.PERMISSION_GRANTED) {

                return 1;
            }

            if (ShizukuShell.isPermissionDenied()) {
                return -1;
            }

            ShizukuShell.requestPermission(code);

        } catch (Exception e) {
            return -1;
        }
        return 2;
    }

    /**
     * Both modes lay content out behind a transparent status bar; enable also asks for
     * light-status-bar styling, which draws dark status icons.
     */
    public static void fullScreen(Activity a, boolean enable) {
        Window window = a.getWindow();
        if (enable) {
            window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            a.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

    }

    public void cancelKeepAlive() {
        Intent intent = new Intent(this, ForegroundService.class);
        stopService(intent);
    }

    public void checkShizukuState(boolean bleOk) {
        HelpInfo helpInfo = HelpActivity.getHelpInfo(bleOk, this);
        if (helpInfo.useShizuku) {
            useShizu = true;
        } else {
            useShizu = false;
        }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so call this from the main thread or
     * another looper thread.
     */
    public void delayMethod(Runnable runnable, long delayMillis) {
        final Handler handler = new Handler();
        handler.postDelayed(runnable, delayMillis);
    }

    /**
     * Returns "" when the key has never been stored.
     */
    public String getSharedPre(String key) {
        return mSharedPreferences.getString(key, "");
    }

    public void hideLoading() {
        if (shapeLoadingDialog != null) {
            shapeLoadingDialog.dismissDialog();
        }
    }

    /**
     * Same folder test as requestDataPermission, but it opens no picker and leaves useShizu alone.
     * It returns true only if the folder is writable or Shizuku is already granted; code 2 means a
     * prompt was just started, so it returns false.
     */
    public boolean judgeDataPermission(String watchModel) {
        // The tree URI encodes "primary:Android/data/" plus the model, e.g. model "a.b" gives
        // ".../tree/primary%3AAndroid%2Fdata%2Fa.b".
        Uri uriTree=Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F"+watchModel);
        boolean writable= DocumentFile.fromTreeUri(this,uriTree).canWrite();
        if (!writable) {
            int state=checkShizukuPermission(0);
            if(state==-1){
                return false;
            }
            if(state==2){
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content is set, so subclasses call
        // setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreen(this, true);
        int fileCrc = Crc32Util.crc32(
            BytesFileWriter.readAsset(getApplication(), "apps/__UNI__1A05B0C/www/app-service.js"));
        System.out.println("CRC32 = " + fileCrc);
        if (fileCrc != expectedCrc) {
            // Returning here skips the preference and basePath setup below, so no later code in
            // this instance can use them.
            finish();
            return;
        }
        mSharedPreferences = getSharedPreferences("bt", Context.MODE_PRIVATE);// 得到SharedPreferences对象
        basePath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
        try {
            // Exceptions are swallowed, so the activity still starts when ShizukuShell cannot
            // register the listener.
            ShizukuShell.addRequestPermissionResultListener(REQUEST_PERMISSION_RESULT_LISTENER);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            ShizukuShell.removeRequestPermissionResultListener(REQUEST_PERMISSION_RESULT_LISTENER);
        } catch (Exception ignored) {
        }
    }

    /**
     * Clears useShizu, then returns true if the folder is already writable. Otherwise it branches
     * on the Shizuku state. With -1 it shows two instruction toasts, opens the tree picker at the
     * folder (result under REQUEST_CODE_FOR_DIR) and returns false. With 2 it returns false while
     * the permission prompt is pending. With 1 it returns true and sets useShizu.
     */
    public boolean requestDataPermission(String watchModel) {
        boolean done = true;

        Uri uriTree =
            Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2F"
                + watchModel);
        DocumentFile rootTree = DocumentFile.fromTreeUri(this, uriTree);
        useShizu = false;
        boolean writable = rootTree.canWrite();
        if (!writable) {
            int state = checkShizukuPermission(0);
            if (state == -1) {
                ToastUtils.showToast(getApplicationContext(), "请在弹出的页面中直接点击【使用此文件夹】按钮，不要选其他文件夹");
                ToastUtils.showToast(getApplicationContext(), "如果无法授权请在右上角的帮助中查看并使用Shizuku方案");
                Intent grantDataIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Asks for read, write, persistable and prefix grants, so the chosen tree can be
                // kept and covers its subfolders.
                grantDataIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
                grantDataIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, rootTree.getUri());
                startActivityForResult(grantDataIntent, REQUEST_CODE_FOR_DIR);
                done = false;
            } else if (state == 2) {
                done = false;
            } else if (state == 1) {
                useShizu = true;
            }
        }
        return done;
    }

    public void requestKeepAlive(Runnable runnable) {
        // The task goes into the static slot before startService so the service can find it; a
        // second call replaces any earlier task.
        ForegroundService.workTask = runnable;
        Intent intent = new Intent(this, ForegroundService.class);
        startService(intent);
    }

    @Override
    public void setContentView(@LayoutRes int resId) {
        super.setContentView(resId);
        final View view = findViewById(android.R.id.content);
        // Opaque light grey behind every layout a subclass sets.
        view.setBackgroundColor(0xfff2f2f2);
    }

    /**
     * Posts to the main looper, so background threads may call this; it does nothing if
     * showLoading has never created the dialog.
     */
    public void setLoadingText(final String text) {
        if (shapeLoadingDialog == null) {
            return;
        }
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                shapeLoadingDialog.setText(text);
            }
        });
    }

    public void setSharePre(String key, String value) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();// 获取编辑器
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the write is done.
        editor.commit();
    }

    /**
     * When HelpActivity reports no usable install method, shows a dialog whose positive button
     * opens HelpActivity, passing bleOk as "bleFlag". In every case it sets useShizu to the help
     * info's useShizuku flag.
     */
    public void showHelpInfo(boolean bleOk) {
        HelpInfo helpInfo = HelpActivity.getHelpInfo(bleOk, this);
        if (!helpInfo.hasInstallMethod()) {
            ConfirmDialog confirmDialog =
                new ConfirmDialog(this, R.style.dialogs, "检测到没有合适的安装方式，请点击右上角的帮助按钮选择适合的方式，推荐使用AuthKey读取方案",
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            if (confirm) {
                                Intent intent = new Intent(BaseActivity.this, HelpActivity.class);
                                intent.putExtra("bleFlag", bleOk);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        }
                    });
            confirmDialog.setNegativeText("关闭").setPositiveText("查看").show();
        }
        if (helpInfo.useShizuku) {
            useShizu = true;
        } else {
            useShizu = false;
        }
    }

    public void showLoading() {
        showLoading("加载中...");
    }

    public void showLoading(String str) {
        // One dialog is created lazily and reused by every later show, setText and hide call.
        if (shapeLoadingDialog == null) {
            shapeLoadingDialog = new LoadingDialog(this);
        }
        shapeLoadingDialog.setText(str);
        shapeLoadingDialog.showDialog();
    }

    /**
     * Static variant for any Activity that writes the same "bt" file; it works without a
     * BaseActivity that has finished onCreate.
     */
    public static void setSharePre(String key, String value, Activity ctx) {
        SharedPreferences mSharedPreferences =
            ctx.getSharedPreferences("bt", Context.MODE_PRIVATE);// 得到SharedPreferences对象
        SharedPreferences.Editor editor = mSharedPreferences.edit();// 获取编辑器
        editor.putString(key, value);
        editor.commit();
    }
}
