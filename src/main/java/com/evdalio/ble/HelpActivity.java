/*
 * getHelpInfo gathers three checks into a HelpInfo, and onCreate shows each as available or not:
 * the Bluetooth flag passed by the caller, a persisted write grant on an Android/data tree, and
 * Shizuku permission.
 */
package com.evdalio.ble;

import android.content.Context;
import android.content.UriPermission;
import android.os.Bundle;
import android.widget.TextView;

import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.view.CustomTitleBar;

import help.HelpInfo;

import shell.ShizukuShell;

import tech.dratera.watchface.R;

/**
 * Shows which install methods work on this phone (extra "bleFlag": Bluetooth is usable).
 */
public class HelpActivity extends BaseActivity {

    public static HelpInfo getHelpInfo(boolean bleOk, Context context) {
        HelpInfo info = new HelpInfo();
        info.bleOk = bleOk;
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            // Tree URIs carry the path percent-encoded, so the slash in Android/data appears as
            // %2F; one matching write grant is enough.
            if (permission.isWritePermission() && permission.getUri().toString().contains("Android%2Fdata")) {
                info.fileOk = true;
            }
        }
        try {
            // A failing Shizuku query leaves shizukuOk false instead of ending the screen.
            info.shizukuOk = ShizukuShell.isPermissionGranted();
        } catch (Exception ignored) {
        }
        // Shizuku is only the fallback: a document-tree write grant takes precedence over it.
        info.useShizuku = !info.fileOk && info.shizukuOk;
        return info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.help_ble);
        ((CustomTitleBar) findViewById(R.id.titlebar)).setLeftIconOnClickListener(v -> finish());
        HelpInfo info = getHelpInfo(getIntent().getBooleanExtra("bleFlag", false), this);
        showState(R.id.keystate, info.bleOk);
        showState(R.id.filestate, info.fileOk);
        showState(R.id.shizukustate, info.shizukuOk);
    }

    public void showState(int id, boolean ok) {
        ((TextView) findViewById(id)).setText(ok ? "可用" : "不可用");
    }
}
