/*
 * Keeps at most one rendered frame, as a cloned bitmap reference together with its frame index,
 * and replaces it when a different bitmap is rendered. Lookups hand out new clones that the caller
 * must close. releaseFrame closes the cache's own reference and resets the index. Replacing and
 * releasing both report evictions, and replacing also reports caching, to an optional listener.
 * Every method that reads or changes the held frame synchronizes on the instance.
 */
package image.anim;

import android.graphics.Bitmap;

import com.facebook.common.references.CloseableReference;
import com.facebook.fresco.animation.bitmap.BitmapFrameCache;
import com.facebook.imageutils.BitmapUtil;
import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SingleBitmapFrameCache implements BitmapFrameCache {
    /**
     * This sentinel index means no frame is held; releaseFrame restores it, and eviction callbacks
     * are skipped while it is set.
     */
    public static final int NO_FRAME_INDEX = -1;
    @Nullable
    @GuardedBy("this")
    public CloseableReference<Bitmap> cachedBitmap;
    public int cachedFrameIndex = NO_FRAME_INDEX;
    @Nullable
    public BitmapFrameCache.FrameCacheListener listener;

    @Override
    public synchronized void clear() {
        releaseFrame();
    }

    @Override
    public void onFramePrepared(int frameNumber, CloseableReference<Bitmap> bitmapReference, int frameType) {
    }

    @Override
    @Nullable
    public synchronized CloseableReference<Bitmap> getCachedFrame(int frameNumber) {
        if (frameNumber == this.cachedFrameIndex) {
            // A clone is returned so the caller owns a separate reference; cloneOrNull yields null
            // when nothing valid is held.
            return CloseableReference.cloneOrNull(cachedBitmap);
        }
        return null;
    }

    @Override
    @Nullable
    public synchronized CloseableReference<Bitmap> getFallbackFrame(int frameNumber) {
        if (frameNumber == this.cachedFrameIndex) {
            return CloseableReference.cloneOrNull(this.cachedBitmap);
        }
        return null;
    }

    @Override
    @Nullable
    public synchronized CloseableReference<Bitmap> getBitmapToReuseForFrame(int frameNumber, int width, int height) {
        // Hands out the held bitmap whatever frame or size is asked for. The clone is taken before
        // finally releases the cache's own reference, so the returned clone stays open while the
        // cache ends up empty.
        try {
            return CloseableReference.cloneOrNull(this.cachedBitmap);
        } finally {
            releaseFrame();
        }
    }

    @Override
    public synchronized boolean contains(int frameNumber) {
        // The index can match while no valid bitmap is held, for example after a null reference
        // was rendered, so validity is checked as well.
        return frameNumber == this.cachedFrameIndex && CloseableReference.isValid(this.cachedBitmap);
    }

    @Override
    public void setFrameCacheListener(BitmapFrameCache.FrameCacheListener frameCacheListener) {
        this.listener = frameCacheListener;
    }

    @Override
    public synchronized void onFrameRendered(int frameNumber, CloseableReference<Bitmap> bitmapReference, int frameType) {
        // Replace the cached frame unless the same bitmap is already held
        if (bitmapReference == null || this.cachedBitmap == null || !bitmapReference.get().equals(this.cachedBitmap.get())) {
            // Example: with frame 3 held and frame 4 rendered from another bitmap, the old
            // reference is closed, onFrameEvicted(3) and then onFrameCached(4) fire, and the index
            // becomes 4. If frame 4 renders the very bitmap already held, nothing changes and the
            // index stays 3.
            CloseableReference.closeSafely(this.cachedBitmap);
            if (this.listener != null && this.cachedFrameIndex != NO_FRAME_INDEX) {
                this.listener.onFrameEvicted(this, this.cachedFrameIndex);
            }
            // The reference is cloned so that closing the caller's reference does not close the
            // cached one.
            this.cachedBitmap = CloseableReference.cloneOrNull(bitmapReference);
            if (this.listener != null) {
                this.listener.onFrameCached(this, frameNumber);
            }
            this.cachedFrameIndex = frameNumber;
        }
    }

    @Override
    public synchronized int getSizeInBytes() {
        return this.cachedBitmap == null ? 0 : BitmapUtil.getSizeInBytes(this.cachedBitmap.get());
    }

    /**
     * The eviction callback runs before the reference is closed. With no frame held, only the
     * close and reset happen, and closeSafely accepts null.
     */
    public final synchronized void releaseFrame() {
        if (this.listener != null && this.cachedFrameIndex != NO_FRAME_INDEX) {
            this.listener.onFrameEvicted(this, this.cachedFrameIndex);
        }
        CloseableReference.closeSafely(this.cachedBitmap);
        this.cachedBitmap = null;
        this.cachedFrameIndex = NO_FRAME_INDEX;
    }
}
