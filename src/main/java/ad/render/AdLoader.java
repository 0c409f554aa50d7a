/*
 * Wraps a NativeAdLoaderImpl built once in the constructor from an optional AdRequestConfig's
 * placement id and timeout, plus the listener, and forwards loading, status queries, reporting and
 * user data to it. Every forwarding method checks the delegate for null first and answers null or
 * false instead. reportExtras and reportEvent also skip null maps and setUserData skips empty
 * text, while submitData passes its map through unchecked.
 */
package ad.render;

import android.content.Context;
import android.text.TextUtils;

import com.dalrilor.fusion.NativeAdLoaderImpl;

import java.util.Map;

public class AdLoader
{

    private NativeAdLoaderImpl delegate;
    private String placementId = null;
    /**
     * Used only when no config is given; a config always replaces it, so a config built without
     * calling timeout() yields a 0 ms timeout.
     */
    private int timeoutMillis = 5000;

    public AdLoader(Context context, AdRequestConfig config, NativeAdListener listener)
    {
        // With a null config the delegate is still created, with a null placement id and the 5000
        // ms default.
        if (config != null)
        {
            this.placementId = config.getPlacementId();
            this.timeoutMillis = config.getTimeout();
        }
        this.delegate = new NativeAdLoaderImpl(context, this.placementId, this.timeoutMillis, listener);
    }

    /**
     * start load ad.
     */
    public void start()
    {
        if (this.delegate == null)
        {
            return;
        }

        this.delegate.loadAd();
    }

    /**
     * get creative id.
     *
     * @return creative id
     */
    public String getCreativeId()
    {
        if (this.delegate == null)
        {
            return null;
        }
        return this.delegate.getCreativeId();
    }

    /**
     * get request id.
     *
     * @return request id
     */
    public String getRequestId()
    {
        if (this.delegate == null)
        {
            return null;
        }
        return this.delegate.getRequestId();
    }

    /**
     * 是否已获得广告数据.
     *
     * @return 是否已获得广告数据
     */
    public boolean isLoaded()
    {
        if (delegate != null)
        {
            return this.delegate.isLoaded();
        }
        return false;
    }

    /**
     * 判断广告数据是否有效.
     *
     * @return 是否有效
     */
    public boolean isReady()
    {
        if (this.delegate == null)
        {
            return false;
        }
        return this.delegate.isReady();
    }

    /**
     * release loader
     */
    public void destroy()
    {
        if (this.delegate != null)
        {
            this.delegate.destroy();
        }
    }

    /**
     * 上报extras.
     *
     * @param extras map参数
     */
    public void reportExtras(Map extras)
    {
        if (this.delegate != null && extras != null)
        {
            this.delegate.reportExtras(extras);
        }
    }

    /**
     * @param extras map参数
     */
    public void reportEvent(Map extras)
    {
        if (this.delegate != null && extras != null)
        {
            this.delegate.reportEvent(extras);
        }
    }

    /**
     * user attributes
     */

    public void setUserData(String userData)
    {
        // TextUtils.isEmpty is true for null and for "", so neither reaches the delegate and user
        // data can't be cleared this way.
        if (this.delegate != null && !TextUtils.isEmpty(userData))
        {
            this.delegate.setUserData(userData);
        }
    }

    public void submitData(Map< String, Object > map)
    {
        if (this.delegate == null)
        {
            return;
        }
        // Unlike the report methods, a null map is passed straight to the delegate.
        this.delegate.submitData(map);
    }

}
