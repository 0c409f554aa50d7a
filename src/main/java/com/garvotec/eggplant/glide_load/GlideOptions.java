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
 * Subclass of RequestOptions whose instance methods only call the superclass and cast the result
 * back, so a chain of calls keeps the GlideOptions type. Each cast holds only while the superclass
 * returns an object of this runtime class. Any other type fails with a ClassCastException at the
 * call.
 */
public final class GlideOptions extends RequestOptions
        implements Cloneable {
    /**
     * These six fields are filled on the first call to their getter and then returned unchanged,
     * so every later caller shares one instance. The getters take no lock.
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
        // A null field is the only sign that the instance has not been built yet. Once set, the
        // field is never cleared, so the two chained calls run only on a fresh GlideOptions.
        if (optionalCenterCropOptions == null) {
            optionalCenterCropOptions = new GlideOptions().g().a();
        }
        return optionalCenterCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getDontAnimateOptions() {
        if (dontAnimateOptions == null) {
            dontAnimateOptions = new GlideOptions().f().a();
        }
        return dontAnimateOptions;
    }


    @CheckResult
    @NonNull
    public static GlideOptions getCenterCropOptions() {
        if (centerCropOptions == null) {
            centerCropOptions = new GlideOptions().h().a();
        }
        return centerCropOptions;
    }

    @CheckResult
    @NonNull
    public static GlideOptions getFitCenterOptions() {
        if (fitCenterOptions == null) {
            fitCenterOptions = new GlideOptions().b().a();
        }
        return fitCenterOptions;
    }


    @CheckResult
    @NonNull
    public static GlideOptions getDontTransformOptions() {
        if (dontTransformOptions == null) {
            dontTransformOptions = new GlideOptions().d().a();
        }
        return dontTransformOptions;
    }


    @CheckResult
    @NonNull
    public static GlideOptions getOptionalCenterInsideOptions() {
        if (optionalCenterInsideOptions == null) {
            optionalCenterInsideOptions = new GlideOptions().c().a();
        }
        return optionalCenterInsideOptions;
    }


    /**
     * The annotation limits the multiplier to the range 0.0 to 1.0. With 0.5, a 200 by 100 target
     * is loaded at 100 by 50.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofSizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return new GlideOptions().sizeMultiplier(sizeMultiplier);
    }

    /**
     * The annotations allow zero as the lowest value for either side.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofOverride(@IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        return new GlideOptions().override(width, height);
    }

    /**
     * Glide reads the frame position in microseconds, so 1000000 selects the frame at one second.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofFrame(@IntRange(from = 0) long value) {
        return new GlideOptions().frame(value);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofEncodeFormat(@NonNull Bitmap.CompressFormat format) {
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
        return new GlideOptions().format(format);
    }

    @CheckResult
    @NonNull
    public static <T> GlideOptions ofOption(@NonNull Option<T> option, @NonNull T value) {
        return new GlideOptions().set(option, value);
    }

    /**
     * The key given here is stored through signature().
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofTransformation(@NonNull Key transformation) {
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
        return new GlideOptions().downsample(strategy);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofResourceClass(@NonNull Class<?> resource) {
        return new GlideOptions().decode(resource);
    }

    /**
     * The transformation is passed to the b(Transformation) overload, not a(Transformation). Both
     * overloads exist further down.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofTransform(@NonNull Transformation<Bitmap> bitmap) {
        return new GlideOptions().b(bitmap);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofPlaceholder(@Nullable Drawable drawable) {
        return new GlideOptions().a(drawable);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofSkipMemoryCache(boolean skip) {
        return new GlideOptions().b(skip);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofError(@Nullable Drawable drawable) {
        return new GlideOptions().c(drawable);
    }

    /**
     * The annotation limits quality to the range 0 to 100, as Bitmap.compress reads it. Lossless
     * PNG output ignores the value.
     */
    @CheckResult
    @NonNull
    public static GlideOptions ofQuality(@IntRange(from = 0, to = 100) int quality) {
        return new GlideOptions().a(quality);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofPlaceholderResource(@DrawableRes int resourceId) {
        return new GlideOptions().b(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofTimeout(@IntRange(from = 0) int timeout) {
        return new GlideOptions().d(timeout);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofErrorResource(@DrawableRes int resourceId) {
        return new GlideOptions().e(resourceId);
    }

    @CheckResult
    @NonNull
    public static GlideOptions ofDurationMs(@IntRange(from = 0) int durationMs) {
        return new GlideOptions().f(durationMs);
    }

    /**
     * Unlike most overrides here, M() and a() carry no CheckResult, so lint does not flag a call
     * to them whose result is dropped.
     */
    @NonNull
    @Override
    public GlideOptions M() {
        return (GlideOptions) super.M();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions N() {
        return (GlideOptions) super.N();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions O() {
        return (GlideOptions) super.O();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions P() {
        return (GlideOptions) super.P();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions Q() {
        return (GlideOptions) super.Q();
    }

    @NonNull
    @Override
    public GlideOptions a() {
        return (GlideOptions) super.a();
    }

    /**
     * CheckResult on these overrides makes lint warn when the returned options are ignored.
     */
    @CheckResult
    @NonNull
    @Override
    public GlideOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions a(@IntRange(from = 0, to = 100) int quality) {
        return (GlideOptions) super.a(quality);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions override(int width, int height) {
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
    public GlideOptions a(@Nullable Drawable placeholder) {
        return (GlideOptions) super.a(placeholder);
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
    public GlideOptions a(@NonNull Transformation<Bitmap> transform) {
        return (GlideOptions) super.a(transform);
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
    public <Y> GlideOptions a(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transform) {
        return (GlideOptions) super.a(resourceClass, transform);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions a(boolean onlyRetrieveFromCache) {
        return (GlideOptions) super.a(onlyRetrieveFromCache);
    }

    /**
     * SafeVarargs is only allowed on methods that cannot be overridden, which is why this overload
     * and the varargs b overload are declared final.
     */
    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions a(@NonNull Transformation<Bitmap>... transforms) {
        return (GlideOptions) super.a(transforms);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions b(@DrawableRes int resourceId) {
        return (GlideOptions) super.b(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions b(@Nullable Drawable drawable) {
        return (GlideOptions) super.b(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions b(@NonNull Transformation<Bitmap> transform) {
        return (GlideOptions) super.b(transform);
    }

    @CheckResult
    @NonNull
    @Override
    public <Y> GlideOptions b(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transform) {
        return (GlideOptions) super.b(resourceClass, transform);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions b(boolean skipMemoryCache) {
        return (GlideOptions) super.b(skipMemoryCache);
    }

    /**
     * Because this overload is marked deprecated, callers get a warning when they pass several
     * bitmap transformations to b.
     */
    @Deprecated
    @SafeVarargs
    @CheckResult
    @NonNull
    @Override
    public final GlideOptions b(@NonNull Transformation<Bitmap>... transforms) {
        return (GlideOptions) super.b(transforms);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions c() {
        return (GlideOptions) super.c();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions c(@DrawableRes int resourceId) {
        return (GlideOptions) super.c(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions c(@Nullable Drawable drawable) {
        return (GlideOptions) super.c(drawable);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions c(boolean useAnimationPool) {
        return (GlideOptions) super.c(useAnimationPool);
    }

    /**
     * This covariant override lets a copy keep the GlideOptions type. Unlike the other overrides,
     * its return is not marked NonNull.
     */
    @CheckResult
    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions d() {
        return (GlideOptions) super.d();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions d(int timeout) {
        return (GlideOptions) super.d(timeout);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions d(boolean onlyRetrieveFromCache) {
        return (GlideOptions) super.d(onlyRetrieveFromCache);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions e() {
        return (GlideOptions) super.e();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions e(@DrawableRes int resourceId) {
        return (GlideOptions) super.e(resourceId);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions f() {
        return (GlideOptions) super.f();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions f(@IntRange(from = 0) int durationMs) {
        return (GlideOptions) super.f(durationMs);
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions g() {
        return (GlideOptions) super.g();
    }

    @CheckResult
    @NonNull
    @Override
    public GlideOptions h() {
        return (GlideOptions) super.h();
    }

}
