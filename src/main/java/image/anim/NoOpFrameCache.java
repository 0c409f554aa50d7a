/*
 * Implements BitmapFrameCache without storing anything: the size is always 0, every lookup returns
 * null, contains is always false, and frame events and the listener are ignored.
 */
package image.anim;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.fresco.animation.bitmap.BitmapFrameCache;
import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

@Nullsafe(Nullsafe.Mode.STRICT)
public class NoOpFrameCache implements BitmapFrameCache {
    @Override
    public int getSizeInBytes() {
        return 0;
    }

    @Override
    @Nullable
    public CloseableReference<Bitmap> getCachedFrame(int frameNumber) {
        return null;
    }

    @Override
    public void clear() {
    }

    @Override
    public void onFramePrepared(int frameNumber, CloseableReference<Bitmap> bitmapReference, int frameType) {
    }

    @Override
    @Nullable
    public CloseableReference<Bitmap> getFallbackFrame(int frameNumber) {
        return null;
    }

    @Override
    @Nullable
    public CloseableReference<Bitmap> getBitmapToReuseForFrame(int frameNumber, int width, int height) {
        return null;
    }

    @Override
    public boolean contains(int frameNumber) {
        return false;
    }

    /**
     * The listener is dropped, so no frame-cached or frame-evicted callbacks ever fire.
     */
    @Override
    public void setFrameCacheListener(BitmapFrameCache.FrameCacheListener frameCacheListener) {
    }

    /**
     * The passed reference is neither cloned nor kept, so the cache holds no references and clear
     * has nothing to release.
     */
    @Override
    public void onFrameRendered(int frameNumber, CloseableReference<Bitmap> bitmapReference, int frameType) {
    }
}
