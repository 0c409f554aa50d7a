/*
 * Compile-time build settings; as constant fields, they are inlined into classes that reference
 * them.
 */
package app.config;

/**
 * Build configuration constants.
 */
public final class AppBuildConstants {

    public static final boolean DEBUG = false;

    public static final String BUILD_TYPE = "release";

    public static final String NATIVE_FILTERS_PACKAGE = "com.facebook.nativefilters";
}
