/*
 * Provides Glide request options through a subclass whose builder methods all return GlideOptions,
 * so chained calls keep this type instead of dropping back to RequestOptions. Static of* factories
 * each start from a fresh instance and set one option. The get*Options methods build six common
 * presets once, store them in static fields and hand back that same shared object on later calls.
 * Each instance override forwards to the superclass method and casts the result, and both the
 * factories and the presets rely on those overrides to come back typed as GlideOptions.
 */
package com.garvotec.eggplant.glide_load;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Declared final, so no subclass can override the builder methods again. The casts in them hold
 * because the superclass returns either this object or a copy of it, which keeps the runtime class
 * GlideOptions.
 */
public final class GlideOptions extends RequestOptions
        implements Cloneable {
    /**
     * Preset caches, each null until its getter first runs. After that, each holds one autoCloned
     * instance shared by every caller of that getter.
     */
    private static GlideOptions centerCropOptions;
    private static GlideOptions optionalCenterInsideOptions;
    private static GlideOptions fitCenterOptions;
    private static GlideOptions dontTransformOptions;
    private static GlideOptions optionalCenterCropOptions;
    private static GlideOptions dontAnimateOptions;


    @CheckResult
    @NonNull
    public static GlideOptions getOptionalCenterCropOptions() {
        // Builds the preset only on the first call. Because of autoClone, a caller who chains a
        // further option onto the returned object gets a modified copy, and the cached preset
        // stays as it was.
        if (optionalCenterCropOptions == null) {
            optionalCenterCropOptions = new GlideOptions().optionalCenterCrop().autoClone();
        }
        return optionalCenterCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getDontAnimateOptions() {
        // autoClone is applied last, after dontAnimate. An option set after autoClone would go to
        // a copy rather than into the stored instance.
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new GlideOptions().dontAnimate().autoClone();
        }
        return dontAnimateOptions;
    }


    @CheckResult
    @NonNull
    public static GlideOptions getCenterCropOptions() {
        // Uses the non-optional centerCrop, so unlike the optionalCenterCrop preset the
        // transformation is marked as required.
        if (centerCropOptions == null) {
            centerCropOptions = new GlideOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getFitCenterOptions() {
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }


    @CheckResult
    @NonNull
    public static GlideOptions getDontTransformOptions() {
        // The dontTransform preset carries no transformation at all.
        if (dontTransformOptions == null) {
            dontTransformOptions = new GlideOptions().dontTransform().autoClone();
        }
        return dontTransformOptions;
    }


    @CheckResult
    @NonNull
    public static GlideOptions getOptionalCenterInsideOptions() {
        if (optionalCenterInsideOptions == null) {
            optionalCenterInsideOptions = new GlideOptions().optionalCenterInside().autoClone();
        }
        return optionalCenterInsideOptions;
    }


    @CheckResult
    @NonNull
    public static GlideOptions ofSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        // Unlike the presets, every of* factory returns a new, unlocked instance on each call, so
        // chaining onto it changes that instance in place. For example, a multiplier of 0.5 turns
        // a 400 by 300 target into 200 by 150.
        return new GlideOptions().sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofOverride(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        // Fixes the target size in pixels, for example 200 wide by 100 high, instead of taking it
        // from the view.
        return new GlideOptions().override(width, height);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofFrame(@IntRange(from = 0) long value) {
        // The value is a frame time in microseconds, so 1000000 selects the frame at one second.
        return new GlideOptions().frame(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofEncodeFormat(@NonNull Bitmap.CompressFormat format) {
        // The format applies when Glide encodes transformed bitmaps, for example into its disk
        // cache.
        return new GlideOptions().encodeFormat(format);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofPriority(@NonNull Priority priority) {
        return new GlideOptions().priority(priority);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofDecodeFormat(@NonNull DecodeFormat format) {
        // A DecodeFormat goes to format(), which sets the bitmap configuration preferred when
        // decoding.
        return new GlideOptions().format(format);
    }

    @CheckResult
    @NonNull
    public static <T> GlideOptions ofOption(@NonNull Option<T> option, @NonNull T value) {
        // Works for any typed Option. The type parameter ties the value to the option, so a
        // mismatched pair does not compile.
        return new GlideOptions().set(option, value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofTransformation(@NonNull Key transformation) {
        // The given key goes to signature(), so it changes the cache key under which results are
        // stored. It adds no pixel transformation.
        return new GlideOptions().signature(transformation);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return new GlideOptions().diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofDownsample(@NonNull DownsampleStrategy strategy) {
        // The strategy decides how the source is scaled down when it is decoded larger than the
        // target.
        return new GlideOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofResourceClass(@NonNull Class<?> resource) {
        // Asks the load to decode into the given resource class.
        return new GlideOptions().decode(resource);
    }

    /**
     * The transformation is passed to the transform(Transformation) overload, not
     * optionalTransform(Transformation). Both overloads exist further down.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofTransform(@NonNull Transformation<Bitmap> bitmap) {
        return new GlideOptions().transform(bitmap);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofPlaceholder(@Nullable Drawable drawable) {
        // A null drawable is accepted, as the Nullable annotation allows.
        return new GlideOptions().placeholder(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofSkipMemoryCache(boolean skip) {
        return new GlideOptions().skipMemoryCache(skip);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofError(@Nullable Drawable drawable) {
        return new GlideOptions().error(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofQuality(@IntRange(from = 0, to = 100) int quality) {
        // Quality runs from 0 to 100 and takes effect only for lossy encode formats.
        return new GlideOptions().encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofPlaceholderResource(@DrawableRes int resourceId) {
        return new GlideOptions().placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofOverride(@IntRange(from = 0) int size) {
        // A single size is used for both dimensions, so 150 becomes a 150 by 150 target.
        return new GlideOptions().override(size);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofErrorResource(@DrawableRes int resourceId) {
        return new GlideOptions().error(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofTimeout(@IntRange(from = 0) int timeoutMs) {
        // The timeout is in milliseconds, so 5000 means five seconds.
        return new GlideOptions().timeout(timeoutMs);
    }

    /**
     * Unlike most overrides here, lock() and autoClone() carry no CheckResult, so lint does not
     * flag a call to them whose result is dropped.
     */
    @NonNull
    @Override
    public GlideOptions lock() {
        // After lock, further builder calls on this instance throw instead of changing it.
        return (GlideOptions) super.lock();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions disallowHardwareConfig() {
        return (GlideOptions) super.disallowHardwareConfig();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions centerInside() {
        return (GlideOptions) super.centerInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalCircleCrop() {
        return (GlideOptions) super.optionalCircleCrop();
    }

    @NonNull
    @Override
    public GlideOptions autoClone() {
        // After autoClone, builder calls return a changed copy rather than altering this instance.
        // The static presets depend on this.
        return (GlideOptions) super.autoClone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (GlideOptions) super.encodeQuality(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions override(int width, int height) {
        // Width and height are in pixels. The superclass also accepts its own sentinel for the
        // original size, which is why no IntRange annotation appears here.
        return (GlideOptions) super.override(width, height);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions frame(@IntRange(from = 0) long value) {
        return (GlideOptions) super.frame(value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions theme(@Nullable Resources.Theme theme) {
        // A null theme is passed on unchanged, as the Nullable annotation allows.
        return (GlideOptions) super.theme(theme);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideOptions) super.encodeFormat(format);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions placeholder(@Nullable Drawable placeholder) {
        return (GlideOptions) super.placeholder(placeholder);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions priority(@NonNull Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions format(@NonNull DecodeFormat format) {
        return (GlideOptions) super.format(format);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        // Shares one type parameter between the option and the value, as the static ofOption does.
        return (GlideOptions) super.set(option, value);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions signature(@NonNull Key transformation) {
        return (GlideOptions) super.signature(transformation);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideOptions) super.diskCacheStrategy(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalTransform(@NonNull Transformation<Bitmap> transform) {
        return (GlideOptions) super.optionalTransform(transform);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideOptions) super.downsample(strategy);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies the options that are set on the argument into this object. The wildcard type lets
        // any options subclass be merged, and the result is still cast back to GlideOptions.
        return (GlideOptions) super.apply(options);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions decode(@NonNull Class<?> resourceClass) {
        return (GlideOptions) super.decode(resourceClass);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transform) {
        // The transformation applies only to resources of the given class and is optional, so
        // loads of other types are not failed by it.
        return (GlideOptions) super.optionalTransform(resourceClass, transform);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        // The flag is passed straight to the superclass, which picks the thread pool that runs
        // source loads.
        return (GlideOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    /**
     * SafeVarargs is only allowed on methods that cannot be overridden, which is why this overload
     * and the varargs transforms overload are declared final.
     */
    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions transform(@NonNull Transformation<Bitmap>... transforms) {
        return (GlideOptions) super.transform(transforms);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions fitCenter() {
        return (GlideOptions) super.fitCenter();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions placeholder(@DrawableRes int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions fallback(@Nullable Drawable drawable) {
        // The fallback drawable is shown when the model being loaded is null, as opposed to the
        // error drawable for failed loads.
        return (GlideOptions) super.fallback(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions transform(@NonNull Transformation<Bitmap> transform) {
        // The single-transformation overload has no varargs, so it needs neither SafeVarargs nor
        // final.
        return (GlideOptions) super.transform(transform);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transform) {
        // A required transformation for the given resource class. A load whose resource cannot
        // take it fails instead of skipping it.
        return (GlideOptions) super.transform(resourceClass, transform);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        // Passing true keeps the result out of the memory cache for this load.
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    /**
     * Because this overload is marked deprecated, callers get a warning when they pass several
     * bitmap transformations to transforms.
     */
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions transforms(@NonNull Transformation<Bitmap>... transforms) {
        return (GlideOptions) super.transforms(transforms);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions fallback(@DrawableRes int resourceId) {
        // The resource id form of fallback, the counterpart of fallback(Drawable) above.
        return (GlideOptions) super.fallback(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions error(@Nullable Drawable drawable) {
        return (GlideOptions) super.error(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions useAnimationPool(boolean useAnimationPool) {
        // The flag is passed straight to the superclass, which picks the executor used for
        // animated resources.
        return (GlideOptions) super.useAnimationPool(useAnimationPool);
    }

    @CheckResult
    @Override
    public GlideOptions clone() {
        // The copy comes back unlocked and without autoClone, so it can be changed even when this
        // instance is a locked or shared preset.
        return (GlideOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions dontTransform() {
        return (GlideOptions) super.dontTransform();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions override(int size) {
        // Same size for both sides, for example 64 gives a 64 by 64 target.
        return (GlideOptions) super.override(size);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // With true, a load whose resource is not already cached fails instead of fetching from
        // the source.
        return (GlideOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions circleCrop() {
        // circleCrop is a required transformation, like centerCrop further down.
        return (GlideOptions) super.circleCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions error(@DrawableRes int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions dontAnimate() {
        // Turns off transition animations for loads that use these options.
        return (GlideOptions) super.dontAnimate();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions timeout(@IntRange(from = 0) int timeoutMs) {
        // Milliseconds again, matching ofTimeout, which forwards here.
        return (GlideOptions) super.timeout(timeoutMs);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions optionalCenterCrop() {
        // The optional variant: resource types that cannot be center-cropped are passed through
        // unchanged.
        return (GlideOptions) super.optionalCenterCrop();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions centerCrop() {
        // The required variant that the centerCrop preset near the top builds on.
        return (GlideOptions) super.centerCrop();
    }

}
