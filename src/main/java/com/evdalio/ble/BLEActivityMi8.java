/*
 * onCreate reads the "filepath" and "deviceType" extras, resolves the device profile once, and
 * prepares the status text and progress ring, after which the button calls install. install checks
 * the profile, then the file, then access to the companion app's data folder before writing, and
 * reports the outcome through the status text, a toast and the ring. When requestDataPermission
 * returns false the attempt simply ends, and a folder grant that comes back in onActivityResult
 * runs install again from the start.
 */
package com.evdalio.ble;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.evdalio.ble.activity.BaseActivity;
import com.evdalio.ble.activity.StorageFileHelper;
import com.evdalio.ble.device.DeviceConnection;
import com.evdalio.ble.view.CircularProgressView;
import com.evdalio.ble.view.CustomTitleBar;

import java.io.File;
import java.security.MessageDigest;
import java.util.Locale;

import app.ble.support.ByteHexDump;
import app.ble.support.BytesFileWriter;
import app.ble.support.ToastUtils;
import app.devices.MiBand10Device;
import app.devices.MiBand10ProDevice;
import app.devices.MiBand11Device;
import app.devices.MiBand8Device;
import app.devices.MiBand8ProDevice;
import app.devices.MiBand9Device;
import app.devices.MiBand9ProDevice;
import app.devices.RedmiWatch4Device;
import app.devices.RedmiWatch5Device;
import app.devices.RedmiWatch6Device;
import app.devices.XiaomiWatchS3Device;
import app.devices.XiaomiWatchS4Device;
import app.devices.XiaomiWatchS4SportDevice;
import app.devices.XiaomiWatchS5Device;
import storage.StorageTarget;
import tech.dratera.watchface.R;

/**
 * Installs the file in "filepath" for the device of "deviceType" (a code of
 * DeviceConnection.resolveModelId, default "mi8") through the companion app's folder: the file is
 * written into Mi Fitness's files/WatchFace folder by StorageFileHelper, over the granted document
 * tree or the Shizuku shell, and Mi Fitness then syncs it to the band.
 */
public class BLEActivityMi8 extends BaseActivity {
    public static final String COMPANION_PACKAGE = "com.mi.health";
    public static final String FACE_FOLDER = "files/WatchFace/";

    public String filePath;
    public String deviceType;
    public DeviceConnection profile;
    public TextView statusText;
    public CircularProgressView progressView;
    public boolean installed = false;

    /** The codes the makers pass as deviceType, in DeviceConnection.resolveModelId's order. */
    public static DeviceConnection profileFor(String deviceType) {
        // codes and profiles are parallel arrays: the code at index i selects the profile at index
        // i, so a new model needs an entry at the same position in both. Matching is exact and
        // case-sensitive, so "mi8" finds MiBand8Device while "MI8" finds nothing.
        String[] codes = {"mi8pro", "ws3", "rw4", "mi8", "N66", "N67", "ws4s", "O62", "o65", "o66", "p65", "P62",
                "P67", "q66"};
        DeviceConnection[] profiles = {new MiBand8ProDevice(), new XiaomiWatchS3Device(), new RedmiWatch4Device(),
                new MiBand8Device(), new MiBand9Device(), new MiBand9ProDevice(), new XiaomiWatchS4SportDevice(),
                new XiaomiWatchS4Device(), new RedmiWatch5Device(), new MiBand10Device(), new RedmiWatch6Device(),
                new XiaomiWatchS5Device(), new MiBand10ProDevice(), new MiBand11Device()};
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(deviceType)) {
                return profiles[i];
            }
        }
        // An unknown code gives null, and so does a null deviceType, since equals is called on the
        // array entry rather than on the argument.
        return null;
    }

    /** MD5 of bs as 32 lower-case hex digits. */
    public static String md5(byte[] bs) {
        try {
            // Locale.ROOT keeps the lower-casing independent of the phone's language, and the
            // checked exception is rethrown unchecked so callers need not declare it.
            return ByteHexDump.toHex(MessageDigest.getInstance("MD5").digest(bs)).toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Subclasses override this, as BLEActivityMi8Pro does with "mi8pro" when the intent carries no
     * deviceType.
     */
    public String defaultDeviceType() {
        return "mi8";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_ble_mi8);
        ((CustomTitleBar) findViewById(R.id.titlebar)).setLeftIconOnClickListener(v -> finish());
        filePath = getIntent().getStringExtra("filepath");
        deviceType = getIntent().getStringExtra("deviceType");
        // An empty extra counts as missing and falls back to the default.
        if (deviceType == null || "".equals(deviceType)) {
            deviceType = defaultDeviceType();
        }
        StorageFileHelper.init(this);
        checkShizukuState(false);
        profile = profileFor(deviceType);
        statusText = findViewById(R.id.textView6);
        progressView = findViewById(R.id.progress_bar);
        showProgress(0);
        TextView versionText = findViewById(R.id.versionText);
        // A null profile still leaves the button active; install repeats the check and shows a
        // toast instead of writing.
        if (profile == null) {
            statusText.setText("不支持的设备类型：" + deviceType);
        } else {
            versionText.setText(profile.getDeviceName() + " (" + DeviceConnection.resolveModelId(deviceType) + ")");
            statusText.setText("请点击开始安装按钮");
        }
        ((Button) findViewById(R.id.button)).setOnClickListener(v -> install());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The granted Android/data tree is kept, and the install goes on with it.
        if (requestCode == REQUEST_CODE_FOR_DIR && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Persisting the grant keeps it after a restart, and HelpActivity.getHelpInfo reads it
            // back as fileOk.
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            install();
        }
    }

    public void showProgress(int percent) {
        progressView.setProgress(percent);
        progressView.setText(percent + "%");
    }

    /**
     * Copies the file into the companion folder. The folder must exist (Mi Fitness made it when
     * the band was bound); the file itself is created or overwritten.
     */
    public void install() {
        if (profile == null) {
            ToastUtils.showToast(this, "不支持的设备类型：" + deviceType);
            return;
        }
        // isFile rejects both a missing path and a directory, so only an existing regular file is
        // read.
        if (filePath == null || !new File(filePath).isFile()) {
            ToastUtils.showToast(this, "安装文件不存在");
            return;
        }
        // A false result ends this attempt without touching the status; a folder grant returning
        // under REQUEST_CODE_FOR_DIR starts install again.
        if (!requestDataPermission(COMPANION_PACKAGE)) {
            return;
        }
        try {
            // The target keeps the local file's name: "/sdcard/x/face.bin" becomes
            // "files/WatchFace/face.bin" under com.mi.health.
            StorageTarget target = StorageFileHelper.getOrCreateDocument(COMPANION_PACKAGE,
                    FACE_FOLDER + new File(filePath).getName());
            // The ring only steps through 0, 50 and 100; the write itself reports no progress.
            showProgress(50);
            StorageFileHelper.writeTarget(BytesFileWriter.readBytes(filePath), target);
        } catch (Exception e) {
            // Any failure of the lookup, read or write ends here, with the ring left at 0 or 50
            // and installed still false.
            e.printStackTrace();
            statusText.setText("请使用小米运动健康 APP绑定" + profile.getDeviceName() + "后再安装");
            ToastUtils.showToast(this, "安装失败：" + e.getMessage());
            return;
        }
        // installed is set only after the write returned without an exception.
        installed = true;
        showProgress(100);
        statusText.setText("安装完成，请在小米运动健康 APP中同步到" + profile.getDeviceName());
        ToastUtils.showToast(this, "安装完成");
    }
}
