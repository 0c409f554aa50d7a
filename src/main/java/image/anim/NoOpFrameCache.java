package image.anim;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

import cache.FrameCache;

@Nullsafe(Nullsafe.Mode.STRICT)
public class NoOpFrameCache implements FrameCache {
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
    public CloseableReference<Bitmap> getFrameIfCurrent(int frameNumber) {
        return null;
    }

    @Override
    @Nullable
    public CloseableReference<Bitmap> getFallbackFrame(int frameNumber, int width, int height) {
        return null;
    }

    @Override
    public boolean containsFrame(int frameNumber) {
        return false;
    }

    @Override
    public void setListener(FrameCache.Listener frameCacheListener) {
    }

    @Override
    public void onFrameRendered(int frameNumber, CloseableReference<Bitmap> bitmapReference, int frameType) {
    }
}
