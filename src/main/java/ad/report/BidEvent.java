/*
 * Holds one bid event's fields, read from the JSON keys named in the @JsonField annotations, and
 * turns it into a BidEventRecord for reporting. The static getters each return one field of a
 * given model. The record constructor calls them one by one after the EventReportRecord
 * constructor has copied the shared event fields. Every scalar field is kept as the String it
 * arrived as, so nothing is parsed into numbers here. The ad_info list is the only field that is
 * reshaped, with each NativeAd becoming a NativeAdMaterial.
 */
package ad.report;

import com.dalrilor.fusion.JsonField;
import com.dalrilor.fusion.ReportRecords;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BidEvent extends AuctionEvent {
    @JsonField(key = "s_app_id")
    public String appId;

    @JsonField(key = "s_space_id")
    public String spaceId;

    @JsonField(key = "seat_id")
    public String seatId;

    @JsonField(key = "s_time_out")
    public String timeOut;

    @JsonField(key = "bid_type")
    public String bidType;

    @JsonField(key = "load_type")
    public String loadType;

    @JsonField(key = "is_hit_auction")
    public String isHitAuction;

    @JsonField(key = "is_last_look")
    public String isLastLook;

    @JsonField(key = "notice_price")
    public String noticePrice;

    @JsonField(key = "loss_reason")
    public String lossReason;

    @JsonField(key = "real_price")
    public String realPrice;

    @JsonField(key = "bid_seat_id")
    public String bidSeatId;

    @JsonField(key = "bid_space_id")
    public String bidSpaceId;

    @JsonField(key = "minor")
    public String minor;

    @JsonField(key = "ecpm")
    public String ecpm;

    @JsonField(key = "first_order_price")
    public String firstOrderPrice;

    @JsonField(key = "second_order_price")
    public String secondOrderPrice;

    @JsonField(key = "floor_price")
    public String floorPrice;

    @JsonField(key = "s_custom_data")
    public String customData;

    @JsonField(key = "is_peak")
    public String isPeak;

    @JsonField(key = "peak_space_id")
    public String peakSpaceId;

    @JsonField(key = "browse_time")
    public String browseTime;

    @JsonField(key = "entry_price")
    public String entryPrice;

    @JsonField(key = "request_uuid")
    public String requestUuid;

    @JsonField(key = "ad_view_request_id")
    public String adViewRequestId;

    /**
     * When this is null, BidEventRecord leaves its own adInfo null instead of writing an empty
     * list.
     */
    @JsonField(key = "ad_info")
    public List<NativeAd> adInfo;


    public BidEvent(JSONObject json) {
        super(json);
    }

    /**
     * The static getters take the model as an argument so the nested record's constructor can call
     * them unqualified. Each one returns its field as is, null included.
     */
    public static String getAppId(BidEvent model) {
        return model.appId;
    }

    public static String getSpaceId(BidEvent model) {
        return model.spaceId;
    }

    public static String getSeatId(BidEvent model) {
        return model.seatId;
    }

    public static String getTimeOut(BidEvent model) {
        return model.timeOut;
    }

    public static String getBidType(BidEvent model) {
        return model.bidType;
    }

    public static String getLoadType(BidEvent model) {
        return model.loadType;
    }

    public static String getIsHitAuction(BidEvent model) {
        return model.isHitAuction;
    }

    public static String getIsLastLook(BidEvent model) {
        return model.isLastLook;
    }

    public static String getNoticePrice(BidEvent model) {
        return model.noticePrice;
    }

    public static String getLossReason(BidEvent model) {
        return model.lossReason;
    }

    public static String getRealPrice(BidEvent model) {
        return model.realPrice;
    }

    public static String getBidSeatId(BidEvent model) {
        return model.bidSeatId;
    }

    public static String getBidSpaceId(BidEvent model) {
        return model.bidSpaceId;
    }

    public static String getMinor(BidEvent model) {
        return model.minor;
    }

    public static String getEcpm(BidEvent model) {
        return model.ecpm;
    }

    public static String getFirstOrderPrice(BidEvent model) {
        return model.firstOrderPrice;
    }

    public static String getSecondOrderPrice(BidEvent model) {
        return model.secondOrderPrice;
    }

    public static String getFloorPrice(BidEvent model) {
        return model.floorPrice;
    }

    public static String getCustomData(BidEvent model) {
        return model.customData;
    }

    public static String getIsPeak(BidEvent model) {
        return model.isPeak;
    }

    public static String getPeakSpaceId(BidEvent model) {
        return model.peakSpaceId;
    }

    public static String getBrowseTime(BidEvent model) {
        return model.browseTime;
    }

    public static String getEntryPrice(BidEvent model) {
        return model.entryPrice;
    }

    public static String getRequestUuid(BidEvent model) {
        return model.requestUuid;
    }

    public static String getAdViewRequestId(BidEvent model) {
        return model.adViewRequestId;
    }

    /**
     * Returns a raw List, which the record constructor assigns to a List<NativeAd> without a
     * check. Every element must therefore be a NativeAd, or the conversion loop throws a
     * ClassCastException.
     */
    public static List getAdInfo(BidEvent model) {
        return model.adInfo;
    }

    /**
     * Reached through AuctionEvent.toRecord. Each call builds a new record from the field values
     * current at that moment.
     */
    @Override
    public ReportRecords.Item createRecord() {
        return new BidEventRecord(this);
    }

    /**
     * Mirrors the model's JSON keys, so a bid event's values appear under the same names in the
     * report record as in its source JSON.
     */
    public static class BidEventRecord extends EventReportRecord implements ReportRecords.Item {
        @JsonField(key = "s_app_id")
        public String appId;

        @JsonField(key = "s_space_id")
        public String spaceId;

        @JsonField(key = "seat_id")
        public String seatId;

        @JsonField(key = "s_time_out")
        public String timeOut;

        @JsonField(key = "bid_type")
        public String bidType;

        @JsonField(key = "load_type")
        public String loadType;

        @JsonField(key = "is_hit_auction")
        public String isHitAuction;

        @JsonField(key = "is_last_look")
        public String isLastLook;

        @JsonField(key = "notice_price")
        public String noticePrice;

        @JsonField(key = "loss_reason")
        public String lossReason;

        @JsonField(key = "real_price")
        public String realPrice;

        @JsonField(key = "bid_seat_id")
        public String bidSeatId;

        @JsonField(key = "bid_space_id")
        public String bidSpaceId;

        @JsonField(key = "minor")
        public String minor;

        @JsonField(key = "ecpm")
        public String ecpm;

        @JsonField(key = "first_order_price")
        public String firstOrderPrice;

        @JsonField(key = "second_order_price")
        public String secondOrderPrice;

        @JsonField(key = "floor_price")
        public String floorPrice;

        @JsonField(key = "s_custom_data")
        public String customData;

        @JsonField(key = "is_peak")
        public String isPeak;

        @JsonField(key = "peak_space_id")
        public String peakSpaceId;

        @JsonField(key = "browse_time")
        public String browseTime;

        @JsonField(key = "entry_price")
        public String entryPrice;

        @JsonField(key = "request_uuid")
        public String requestUuid;

        @JsonField(key = "ad_view_request_id")
        public String adViewRequestId;

        /**
         * Holds converted materials rather than NativeAd models, and stays null when the source
         * list is null.
         */
        @JsonField(key = "ad_info")
        public List<NativeAd.NativeAdMaterial> adInfo;

        /**
         * Values are copied once, at construction. Reassigning a model field afterwards therefore
         * does not change a record that already exists.
         */
        public BidEventRecord(BidEvent model) {
            // EventReportRecord copies the common fields first: event id, code, time, cost time,
            // error code, error info, sample and beta hits.
            super(model);
            appId = getAppId(model);
            spaceId = getSpaceId(model);
            seatId = getSeatId(model);
            timeOut = getTimeOut(model);
            bidType = getBidType(model);
            loadType = getLoadType(model);
            isHitAuction = getIsHitAuction(model);
            isLastLook = getIsLastLook(model);
            noticePrice = getNoticePrice(model);
            lossReason = getLossReason(model);
            realPrice = getRealPrice(model);
            bidSeatId = getBidSeatId(model);
            bidSpaceId = getBidSpaceId(model);
            minor = getMinor(model);
            ecpm = getEcpm(model);
            firstOrderPrice = getFirstOrderPrice(model);
            secondOrderPrice = getSecondOrderPrice(model);
            floorPrice = getFloorPrice(model);
            customData = getCustomData(model);
            isPeak = getIsPeak(model);
            peakSpaceId = getPeakSpaceId(model);
            browseTime = getBrowseTime(model);
            entryPrice = getEntryPrice(model);
            requestUuid = getRequestUuid(model);
            adViewRequestId = getAdViewRequestId(model);
            List<NativeAd> models = getAdInfo(model);
            // An empty source list produces an empty materials list, while a null one leaves
            // adInfo null.
            if (models != null) {
                List<NativeAd.NativeAdMaterial> materials = new ArrayList<>();
                for (NativeAd nativeAd : models) {
                    // Materials are added in the same order as the source list. A null element
                    // throws a NullPointerException at this call.
                    materials.add(nativeAd.toMaterial());
                }
                adInfo = materials;
            }
        }
    }
}
