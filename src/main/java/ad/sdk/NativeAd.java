package ad.sdk;

import java.util.List;

public interface NativeAd {

    // 图标
    ImageInfo getIcon();
    // 背景
    ImageInfo getCover();
    // 品牌名称
    String getBrandName();

    // 广告标题
    String getTitle();

    // 广告描述
    String getDesc();
    // 获取按钮文本
    String getButtonText();
    // logo图片
    ImageInfo getLogo();

    // 视频素材
    VideoInfo getVideoInfo();

    int getAdType();

    int getInteractionType();

    // 图片素材
    List<ImageInfo> getImageList();

    // deep_link
    String getDeepLink();

    // 落地地址
    String getLandingUrl();

    // 应用包名
    String getPackageName();

    AppInfo getAppInfo();

    /**
     * An int, so it cannot carry fractional values.
     */
    int getEcpm();

    // 广告来源
    String getAdSource();
}
