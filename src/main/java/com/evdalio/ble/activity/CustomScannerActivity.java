/*
 * Hosts a barcode scanner screen. The layout's DecoratedBarcodeView is driven by a CaptureManager,
 * which takes scan options from the launching intent and starts decoding in onCreate. Each
 * lifecycle, key, permission and save-state callback is forwarded to the manager or the view.
 */
package com.evdalio.ble.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import tech.dratera.watchface.R;

@SuppressWarnings("deprecation") 
public class CustomScannerActivity extends Activity {
    public CaptureManager captureManager;
    public DecoratedBarcodeView barcodeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_scanner);

        barcodeView = findViewById(R.id.dbv_custom);

        captureManager = new CaptureManager(this, barcodeView);
        // Reads the intent's options and any saved state before decode() starts, so those settings
        // apply to the first scan.
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        captureManager.decode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view sees key presses first; a key it does not consume falls back to default
        // Activity handling.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        // Passes the camera permission answer on, so the manager can start the camera once access
        // is granted.
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The manager resumes the camera preview here and releases it in onPause, matching the
        // activity's visible lifetime.
        captureManager.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved state is handed back through savedInstanceState to initializeFromIntent after
        // recreation.
        captureManager.onSaveInstanceState(outState);
    }
}
