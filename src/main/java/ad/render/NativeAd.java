package ad.render;

import android.content.Context;
import android.view.View;

import com.dalrilor.fusion.widget.DalriLorAdContainer;

import java.util.List;
import java.util.Map;

/**
 * One loaded ad as delivered to NativeAdListener.onAdReady.
 */
public interface NativeAd
{

    /**
     * 获取广告类型
     *
     * @return 广告类型
     */
    AdType getAdType();

    /**
     * 判断广告有效性.
     *
     * @return 是否有效
     */
    boolean isValid();

    /**
     * 获取广告标题
     *
     * @return 广告标题
     */
    String getTitle();

    /**
     * 获取广告描述
     *
     * @return 广告描述
     */
    String getDesc();

    int getECPM();

    /**
     * 获取广告渲染类型
     */
    int getAdPattern();

    /**
     * get the ad logo url
     */
    String getAdLogoUrl();

    /**
     * get the icon url
     */
    String getIconUrl();

    /**
     * get the ad owner name
     */
    String getAppName();

    Map< String, Object > getExtras();

    void setAdListener(AdStatusListener listener);

    /**
     * clickViews lists the views that should receive clicks inside the given container.
     */
    void renderAdView(Context context, DalriLorAdContainer container, List< View > clickViews);

    /**
     * 获取广告来源
     *
     * @return 广告来源
     */
    String getAdSource();
}
