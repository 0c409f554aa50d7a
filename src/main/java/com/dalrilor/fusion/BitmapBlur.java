/*
 * Produces a darkened, blurred copy of a bitmap. It shrinks the source, blurs it with
 * RenderScript's intrinsic blur, then draws a translucent black layer over the result.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public abstract class BitmapBlur {
    /***
     * @param context 上下文
     * @param source 需要虚化的原图
     * @param radius 虚化程度
     * @return 虚化后的图
     */
    public static Bitmap blurBitmap(Context context, Bitmap source, float radius) {
        // Blurring at 40% size cuts the pixel work. A 1000x500 source is blurred at 400x200, so
        // the same radius spreads wider relative to the picture.
        float scaleFactor = 0.4f;
        Bitmap inputBitmap = Bitmap.createScaledBitmap(source, Math.round(source.getWidth()*scaleFactor),
                Math.round(source.getHeight()*scaleFactor), false);
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        // ScriptIntrinsicBlur accepts radii only in the range (0, 25].
        intrinsicBlur.setRadius(radius);
        intrinsicBlur.setInput(tmpIn);
        intrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        // The RenderScript objects are released only after copyTo has moved the blurred pixels
        // into outputBitmap.
        tmpIn.destroy();
        tmpOut.destroy();
        intrinsicBlur.destroy();
        rs.destroy();
        // 设置透明度及背景色（半透明黑色）
        int blurBgColor = Color.parseColor("#33000000");
        Bitmap bkg = Bitmap.createBitmap(
                outputBitmap.getWidth(), outputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bkg);
        canvas.drawColor(blurBgColor);
        // 叠加图片和背景色
        Bitmap overlay =  Bitmap.createBitmap(outputBitmap.getWidth(), outputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas overlayCanvas = new Canvas(overlay);
        overlayCanvas.drawBitmap(outputBitmap, 0, 0, null);
        overlayCanvas.drawBitmap(bkg, 0, 0, null);

        // The result keeps the reduced size (400x200 in the example above), not the size of the
        // source.
        return overlay;
    }
}
