package image.anim;

import android.net.Uri;

import com.facebook.cache.common.CacheKey;
import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

@Nullsafe(Nullsafe.Mode.STRICT)
public class AnimatedImageSource implements CacheKey {
    public static final String ANIM_SCHEME = "anim://";
    public final String uriPrefix;
    public final boolean valueEquality;

    /**
     * Defaults to identity equality, so two keys built for the same id are not equal.
     */
    public AnimatedImageSource(int imageId) {
        this(imageId, false);
    }

    public AnimatedImageSource(int imageId, boolean deepEquals) {
        this.uriPrefix = ANIM_SCHEME + imageId;
        this.valueEquality = deepEquals;
    }

    @Override
    public String getUriString() {
        return uriPrefix;
    }

    @Override
    public boolean containsUri(Uri uri) {
        return uri.toString().startsWith(this.uriPrefix);
    }

    @Override
    public boolean isResourceIdForDebugging() {
        return false;
    }

    // Compares by URI only when value equality was requested, otherwise by identity.
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!valueEquality) {
            return super.equals(obj);
        }
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return uriPrefix.equals(((AnimatedImageSource) obj).uriPrefix);
    }

    @Override
    public int hashCode() {
        if (!valueEquality) {
            // hashCode follows the same choice as equals, so keys that are equal also hash alike.
            return super.hashCode();
        }
        return uriPrefix.hashCode();
    }
}
