/*
 * Holds one parsed ad: annotated public fields carry bid, creative, native, reward, notify and
 * report data under key strings, and the constructor stamps the parse time for getExpiredTime.
 * Events, bind data, native info and notify can be replaced afterwards through the static setters
 * or through the AdObjectUpdater methods that call them. The event name has no key; getEventName
 * derives it from the raw "event" array and caches it.
 */
package ad.data;

import android.text.TextUtils;

import com.dalrilor.fusion.dm_2;
import com.dalrilor.fusion.if__2;
import com.dalrilor.fusion.nh_2;

import java.util.List;

import ad.model.JsonModel;
import ad.bid.BidInfo;
import ad.creative.CreativeInfo;
import ad.event.EventInfo;
import ad.notify.NotifyInfo;
import ad.nativead.NativeInfo;
import ad.report.ReportInfo;
import ad.reward.RewardInfo2;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdObject extends JsonModel {

    public static final String EVENT_KEY = "event";
    public static final String DEFAULT_EVENT_NAME = "DEFAULT_EVENT";

    @if__2(key = "renderType")
    public int renderType;
    @if__2(key = "dspId")
    public String dspId;
    @if__2(key = "orderId")
    public String orderId;
    @if__2(key = "reqId")
    public String requestId;
    @if__2(key = "bidId")
    public String bidId;
    @if__2(key = "exp")
    public long expireTime;
    // 用来计算缓存过期时间
    @if__2(key = "parseTime")
    public long parseTime = 0L;

    @if__2(key = "event")
    public List<EventInfo> events;
    public String eventName;

    @if__2(key = "cur")
    public String currency;
    @if__2(key = "bid")
    public BidInfo bidInfo;

    @if__2(key = "bindId")
    public String bindId;

    @if__2(key = "category")
    public String category;


    @if__2(key = "childAds")
    public List<AdObject> childAds;

    @if__2(key = "native")
    public NativeInfo nativeInfo;

    @if__2(key = "creative")
    public CreativeInfo creative;
    @if__2(key = "rw")
    public RewardInfo2 reward;
    @if__2(key = "notify")
    public NotifyInfo notify;
    @if__2(key = "report")
    public ReportInfo report;

    public AdObject(JSONObject json) {
        super(json);
        parseTime = System.currentTimeMillis();
    }

    /**
     * Lets callers replace parts of an already built ad; each method forwards to a static setter
     * with this as the target.
     */
    public static class AdObjectUpdater extends AdObject {
        public AdObjectUpdater(JSONObject json) {
            super(json);
        }

        public void updateEvents(List<EventInfo> events) {
            AdObject.setEvents(this, events);
        }

        public void updateBindInfo(String bindId, String category) {
            AdObject.setBindId(this, bindId);
            AdObject.setCategory(this, category);
        }

        public void updateNativeInfo(NativeInfo nativeInfo) {
            AdObject.setNativeInfo(this, nativeInfo);
        }

        public void updateNotify(NotifyInfo notify) {
            AdObject.setNotify(this, notify);
        }
    }

    /**
     * Each static setter assigns the field on the given ad and returns the same argument for
     * inline use; a null ad throws NullPointerException.
     */
    public static NativeInfo setNativeInfo(AdObject ad, NativeInfo nativeInfo) {
        ad.nativeInfo = nativeInfo;
        return nativeInfo;
    }

    public static List<EventInfo> setEvents(AdObject ad, List<EventInfo> events) {
        ad.events = events;
        return events;
    }

    public static NotifyInfo setNotify(AdObject ad, NotifyInfo notify) {
        ad.notify = notify;
        return notify;
    }

    public static String setBindId(AdObject ad, String bindId) {
        ad.bindId = bindId;
        return bindId;
    }

    public static String setCategory(AdObject ad, String category) {
        ad.category = category;
        return category;
    }

    public List<EventInfo> getEvents() {
        return events;
    }

    /**
     * Sums exp and the parse stamp: exp 30000 with parseTime 500000 gives 530000; with exp unset
     * it equals parseTime.
     */
    public long getExpiredTime() {
        return expireTime + parseTime;
    }

    public NativeInfo getNativeInfo() {
        return nativeInfo;
    }

    public NotifyInfo getNotify() {
        return notify;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getRenderType() {
        return renderType;
    }

    public ReportInfo getReport() {
        return report;
    }

    public String getRequestId() {
        return requestId;
    }

    public RewardInfo2 getReward() {
        return reward;
    }

    /**
     * True only when native info exists and its contents list is non-null and non-empty.
     */
    public boolean hasNativeContent() {
        return nativeInfo != null && nativeInfo.getContents() != null && !nativeInfo.getContents().isEmpty();
    }


    /**
     * Reads the raw source JSON, not the events field: a non-null "event" array from nh_2.l goes
     * to dm_2.a as JSON text, otherwise DEFAULT_EVENT_NAME does, so updateEvents never changes the
     * result.
     */
    public final String computeEventName() {
        String name;
        JSONObject json = mMyJson;
        if (json != null) {
            JSONArray value = nh_2.l(json, "event");
            if (value != null) {
                name = dm_2.a(value.toString());
                return name;
            }
        }
        name = dm_2.a(DEFAULT_EVENT_NAME);
        return name;
    }

    /**
     * Only a null or empty eventName triggers computation, so an empty result is recomputed on
     * each call, and a non-empty value, even one set directly, is returned unchanged.
     */
    public String getEventName() {
        if (TextUtils.isEmpty(eventName)) {
            eventName = computeEventName();
        }
        return eventName;
    }

    public String getBidId() {
        return bidId;
    }

    public BidInfo getBid() {
        return bidInfo;
    }

    public String getBindId() {
        return bindId;
    }

    public String getCategory() {
        return category;
    }

    public List<AdObject> getChildAds() {
        return childAds;
    }

    public CreativeInfo getCreative() {
        return creative;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDspId() {
        return dspId;
    }
}
