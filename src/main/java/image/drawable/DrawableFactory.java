package image.drawable;

import android.graphics.drawable.Drawable;

import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import images.DecodedImage;

@Nullsafe(Nullsafe.Mode.STRICT)
public interface DrawableFactory {
    boolean canHandle(@Nonnull DecodedImage image);

    @Nullable
    Drawable getDrawable(@Nonnull DecodedImage image);
}
