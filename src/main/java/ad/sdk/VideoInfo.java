/*
 * Empty type returned by NativeAd.getVideoInfo; it holds no data.
 */
package ad.sdk;

public class VideoInfo {
}
