/*
 * Opens CustomScannerActivity through a zxing scan intent, decodes a generated QR image with the
 * decoder the activity's barcode view would create, and posts that result to the view's private
 * result handler the way its decoder thread does. Once the main looper runs, the activity must be
 * finishing with RESULT_OK and a result intent that ScanIntentResult reads back as the same text
 * and format.
 */
package com.evdalio.ble.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.ScanIntentResult;
import com.journeyapps.barcodescanner.ScanOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The scan Intent opens CustomScannerActivity; a code that zxing's own decoder of the screen's
 * barcode view reads from an image goes back to the caller as the scan result.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomScannerActivityTest {

    @Test
    public void decodedCodeGoesBackToTheCaller() throws Exception {
        // Grants the camera permission before setup, so the activity is created with it already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // setCaptureActivity makes the intent open CustomScannerActivity; the beep is turned off
        // for the result.
        Intent scan = new ScanOptions().setCaptureActivity(CustomScannerActivity.class).setBeepEnabled(false)
                .createScanIntent(RuntimeEnvironment.getApplication());
        CustomScannerActivity activity = Robolectric.buildActivity(CustomScannerActivity.class, scan).setup().get();

        // Encodes the text as a 120 x 120 QR bit matrix, the same size as the pixel buffer below.
        BitMatrix matrix = new QRCodeWriter().encode("rsId:1024", BarcodeFormat.QR_CODE, 120, 120);
        int[] pixels = new int[120 * 120];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major: index i is column i % 120, row i / 120, so i = 241 is column 1
            // of row 2; set modules become opaque black and the rest opaque white.
            pixels[i] = matrix.get(i % 120, i / 120) ? 0xFF000000 : 0xFFFFFFFF;
        }
        BarcodeView view = activity.barcodeView.getBarcodeView();
        // Uses the view's own decoder factory, so formats and hints match what a live scan would
        // use.
        Result result = view.getDecoderFactory().createDecoder(Collections.emptyMap())
                .decode(new RGBLuminanceSource(120, 120, pixels));
        // The decoder thread hands its result to the view the same way.
        Field field = BarcodeView.class.getDeclaredField("resultHandler");
        // resultHandler is private, so reflection with setAccessible is needed to reach it.
        field.setAccessible(true);
        ((Handler) field.get(view)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(result, null)).sendToTarget();
        // Runs the posted decode-succeeded message, which delivers the result and finishes the
        // activity.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ScanIntentResult back = ScanIntentResult.parseActivityResult(Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals("rsId:1024", back.getContents());
        assertEquals("QR_CODE", back.getFormatName());
    }
}
