/*
 * Wraps one v5_2 instance built in the constructor from an AdSlot and a callback, and forwards
 * load, view binding, touch data, parameters and teardown to it. Every method checks the public
 * loader field for null first, so calls made after it is cleared do nothing or return null or
 * false.
 */
package ad.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.dalrilor.fusion.v5_2;

import java.util.List;
import java.util.Map;

public class AdLoader {

    public v5_2 loader;

    public String slotId = null;

    public int timeout = 5000;

    public int priority = 0;


    public AdLoader( Context context, final AdSlot adSlot,
                             final NativeAdCallback callBack ) {
        // With a null slot, v5_2 gets slotId null, timeout 5000 and priority 0; otherwise all
        // three values come from the slot.
        if( adSlot != null ) {
            slotId = adSlot.getSlotId();
            timeout = adSlot.getSlotType();
            priority = adSlot.getPriority();
        }
        loader = new v5_2( context, slotId, timeout, priority, callBack );
    }

    public void setTouchInfo(final TouchInfo touchInfo) {
        if (loader == null) {
            return;
        }
        this.loader.v1(touchInfo);
    }

    public void load() {
        if (loader == null) {
            return;
        }
        this.loader.s1();
    }

    public String getAdToken() {
        return loader == null ? null : loader.k1();
    }

    /**
     * False when the loader is missing, in which case j is never called.
     */
    public boolean isReady() {
        return loader != null && loader.j();
    }

    public void destroy() {
        if( loader != null ) {
            loader.t1();
        }
    }

    public void setLoadMode(int loadMode) {
        if (loader == null) {
            return;
        }
        loader.w1(loadMode);
    }

    public void bindViews(final ViewGroup container, final List< View > clickList ) {
        if (loader == null) {
            return;
        }
        loader.u1(container, clickList);
    }

    /**
     * Null maps are dropped here rather than forwarded; setParams does the same, and setUserId
     * also skips empty strings.
     */
    public void setExtras(Map extras) {
        if (loader != null && extras != null) {
            loader.g0(extras);
        }
    }

    public void setParams( Map params ) {
        if( loader != null && params != null ) {
            loader.u0( params );
        }
    }

    public void setUserId( String userId ) {
        if( loader != null && !TextUtils.isEmpty( userId ) ) {
            loader.e1(userId);
        }
    }

    public void setOptions( Map< String, Object > options ) {
        if (loader == null) {
            return;
        }
        loader.z0(options);
    }

}
