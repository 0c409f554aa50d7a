/*
 * Implementations report through canHandle whether they accept a given CloseableImage, and build a
 * Drawable for it in getDrawable, which may return null.
 */
package image.drawable;

import android.graphics.drawable.Drawable;

import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Nullsafe(Nullsafe.Mode.STRICT)
public interface DrawableFactory {
    boolean canHandle(@Nonnull CloseableImage image);

    @Nullable
    Drawable getDrawable(@Nonnull CloseableImage image);
}
