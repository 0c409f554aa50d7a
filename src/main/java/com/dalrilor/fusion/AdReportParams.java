/*
 * Gathers the parameters for one ad report into a single object. The constructor fixes a uuid, a
 * request id and the creation time, and optional groups for ad, package, network, device,
 * identity, session, config and tag data are attached through setters. Each group is a nested
 * class that reads its values in its constructor and turns numbers and flags into strings. copy()
 * builds a new report with its own ids and time but carries over the attached groups, so data
 * gathered once can seed several reports.
 */
package com.dalrilor.fusion;

import android.content.Context;

public class AdReportParams extends ReportModel.Params {

    public final String empty = "";

    public AdInfo adInfo;
    public PackageInfo packageInfo;
    public NetworkInfo networkInfo;
    public DeviceInfo deviceInfo;
    public IdentityInfo identityInfo;
    public SessionInfo sessionInfo;
    public ConfigInfo configInfo;
    /**
     * Computed once per instance by createUuid, and computed again for every copy.
     */
    public final String uuid;
    public final String sdkName;

    /**
     * Construction time in epoch milliseconds as a decimal string; startTime begins equal to it.
     */
    public final String createTime;
    public final String startTime;
    public final String requestId;
    public TagInfo tagInfo;

    /**
     * Only the per-report fields are filled here; every group stays null until a setter or copy()
     * attaches it, so code reading a report has to handle null groups.
     */
    public AdReportParams(ReportModel.Pid pid) {
        super(pid);


        uuid = createUuid();
        sdkName = "NSDK";
        createTime = "" + System.currentTimeMillis();
        startTime = createTime;
        requestId = IdUtil.createRequestId();
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public void setPackageInfo(PackageInfo pi) {
        this.packageInfo = pi;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
    }

    public void setIdentityInfo(IdentityInfo identityInfo) {
        this.identityInfo = identityInfo;
    }

    public void setSessionInfo(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setConfigInfo(ConfigInfo configInfo) {
        this.configInfo = configInfo;
    }

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

    @Override
    public AdReportParams copy() {
        AdReportParams adReportParams = new AdReportParams(pid);

        if (identityInfo != null) {
            adReportParams.setIdentityInfo(identityInfo);
        }
        if (packageInfo != null) {
            adReportParams.setPackageInfo(packageInfo);
        }
        if (networkInfo != null) {
            adReportParams.setNetworkInfo(networkInfo);
        }
        if (deviceInfo != null) {
            adReportParams.setDeviceInfo(deviceInfo);
        }
        if (configInfo != null) {
            adReportParams.configInfo = configInfo.copy();
        }
        if (adInfo != null) {
            adReportParams.adInfo = adInfo.copy();
        }
        if (sessionInfo != null) {
            adReportParams.sessionInfo = sessionInfo.copy();
        }
        if (tagInfo != null) {
            adReportParams.setTagInfo(tagInfo);
        }
        return adReportParams;
    }

    /**
     * Snapshot of an ad request's fields, all held as strings.
     */
    public static final class AdInfo extends ParamsBase implements Reportable {
        public final String adId;
        public final String traceId;
        public final String position;
        public final String extra;
        public final String sourceLabel;
        public final String title;
        public final String viewHeight;
        public final String materialId;
        public final String dealId;
        public final String bidPrice;
        public final String bidFloor;
        public final String style;
        public final String templateId;
        public final String creativeId;
        public final String count;
        public final String sourceName;
        public final String platform;
        public final String requestId;
        public final String adType;
        public final String height;
        public final String width;
        public final String appId;
        public final String slotId;

        /**
         * Reads each field from the request once; numbers become decimal strings, so a width of
         * 320 becomes "320". viewHeight repeats height and sourceLabel repeats sourceName, because
         * each pair reads the same getter.
         */
        public AdInfo(AdRequest.Info request) {
            slotId = request.getSlotId();
            appId = request.getAppId();
            width = "" + request.getWidth();

            height = "" + request.getHeight();
            adType = request.getAdType();
            requestId = request.getRequestId();
            platform = request.getPlatform();
            sourceName = request.getSource().getName();
            count = "" + request.getCount();
            creativeId = request.getCreativeId();
            templateId = request.getTemplateId();
            style = request.getStyle();

            // A bid floor of -1 marks "no floor" and becomes an empty string; any other value is
            // written in its default string form.
            bidFloor = request.getBidFloor() != -1 ? "" + request.getBidFloor() : "";

            // Same -1 convention as the bid floor, written with the comparison the other way
            // round.
            bidPrice = request.getBidPrice() == -1 ? "" : "" + request.getBidPrice();
            dealId = request.getDealId();
            materialId = request.getMaterialId();
            viewHeight = "" + request.getHeight();
            title = request.getTitle();
            sourceLabel = request.getSource().getName();
            extra = request.getExtra();
            position = "" + request.getPosition();
            adId = request.getAdId();
            traceId = request.getTraceId();
        }

        /**
         * Goes through the copy constructor below, which carries every field over unchanged.
         */
        public AdInfo copy() {
            return new AdInfo(this);
        }

        public AdInfo(AdInfo adInfo) {
            this.adId = adInfo.adId;
            this.traceId = adInfo.traceId;
            this.position = adInfo.position;
            this.extra = adInfo.extra;
            this.sourceLabel = adInfo.sourceLabel;
            this.title = adInfo.title;
            this.viewHeight = adInfo.viewHeight;
            this.materialId = adInfo.materialId;
            this.dealId = adInfo.dealId;
            this.bidPrice = adInfo.bidPrice;
            this.bidFloor = adInfo.bidFloor;
            this.style = adInfo.style;
            this.templateId = adInfo.templateId;
            this.creativeId = adInfo.creativeId;
            this.count = adInfo.count;
            this.sourceName = adInfo.sourceName;
            this.platform = adInfo.platform;
            this.requestId = adInfo.requestId;
            this.adType = adInfo.adType;
            this.height = adInfo.height;
            this.width = adInfo.width;
            this.appId = adInfo.appId;
            this.slotId = adInfo.slotId;
        }


    }

    /**
     * Name, version, package name and target SDK of the host app, read once from the given
     * Context; the version code and target SDK are stored as decimal strings.
     */
    public static final class PackageInfo extends ParamsBase {
        public final String appName;
        public final String versionName;
        public final String packageName;
        public final String versionCode;
        public final String targetSdkVersion;

        public PackageInfo(Context context) {

            appName = PackageUtil.getAppName(context);
            versionName = PackageUtil.getVersionName(context);
            packageName = context.getPackageName();
            versionCode = "" + PackageUtil.getVersionCode(context);
            targetSdkVersion = "" + PackageUtil.getTargetSdkVersion(context);
        }

    }

    /**
     * Snapshot of a NetworkState taken when the object is built.
     */
    public static final class NetworkInfo extends ParamsBase {
        public final String networkType;
        public final String carrierName;
        public final String carrierCode;
        public final String connectState;
        public final String details;
        public final String ip;


        public NetworkInfo(NetworkState networkState) {

            networkType = networkState.getNetworkType();

            boolean connected = networkState.isConnected();
            carrierName = networkState.getCarrierName();
            carrierCode = networkState.getCarrierCode();
            // "1" when connected and "0" otherwise.
            connectState = "" + (connected == true ? 1 : 0);

            // Holds the network details after StringUtil.encode, not the raw text.
            details = formatNetwork(networkState);

            ip = networkState.getIp();

        }

        public String formatNetwork(NetworkState networkState) {
            return StringUtil.encode(networkState.getDetails());
        }
    }


    /**
     * Screen size and build properties read through DeviceInfoUtil; only the screen size needs the
     * Context. osVersion and systemVersion both come from getOsVersion.
     */
    public static final class DeviceInfo extends ParamsBase {
        public final String screenSize;
        public final String brand;
        public final String model;
        public final String osVersion;
        public final String manufacturer;
        public final String cpuAbi;
        public final String language;
        public final String systemVersion;

        public DeviceInfo(Context context) {

            screenSize = DeviceInfoUtil.getScreenSize(context);
            brand = DeviceInfoUtil.getBrand();
            model = DeviceInfoUtil.getModel();
            osVersion = DeviceInfoUtil.getOsVersion();
            manufacturer = DeviceInfoUtil.getManufacturer();
            cpuAbi = DeviceInfoUtil.getCpuAbi();
            language = DeviceInfoUtil.getLanguage();
            systemVersion = DeviceInfoUtil.getOsVersion();
        }

    }

    /**
     * Pair of error and detail strings; copy() makes a new instance holding the same two values.
     */
    public final static class ConfigInfo extends ParamsBase implements Reportable {
        public final String error;
        public final String detail;

        public ConfigInfo(String err, String detail) {
            error = err;
            this.detail = detail;
        }

        public ConfigInfo copy() {
            return new ConfigInfo(this.error, this.detail);
        }
    }

    /**
     * Session id, page name and scene taken from a session. tag starts empty, and extraData is the
     * only field that can change later, through setExtraData.
     */
    public static final class SessionInfo extends ParamsBase implements Reportable {
        public final String sessionId;
        public final String pageName;
        public String extraData;
        public final String tag;
        public final String scene;

        /**
         * extraData stays null until setExtraData is called.
         */
        public SessionInfo(SessionModel.Session session) {
            this.sessionId = session.getSessionId();
            this.pageName = session.getPageName();
            this.tag = "";
            this.scene = session.getScene();
        }

        public SessionInfo copy() {
            return new SessionInfo(this);
        }

        public void setExtraData(String extraData) {
            this.extraData = extraData;
        }

        /**
         * Used by copy(); extraData is carried over, so a copied report keeps the source's extra
         * data until its own setter runs.
         */
        public SessionInfo(SessionInfo o) {
            this.sessionId = o.sessionId;
            this.pageName = o.pageName;

            this.extraData = o.extraData;
            this.tag = o.tag;
            this.scene = o.scene;
        }
    }

    public abstract static class BaseInfo extends ParamsBase {
    }

    /**
     * Holds one tag string exactly as given, null included.
     */
    public static final class TagInfo extends ParamsBase {
        public final String tag;

        public TagInfo(String s) {
            tag = s;
        }
    }


    /**
     * Device and user identifiers, permission flags and location, read once from a ConfigProvider.
     * Boolean flags become the strings "true" or "false". oaidCopy and vaidCopy read the same
     * getters as oaid and vaid, so each pair holds the results of two separate calls.
     */
    public static final class IdentityInfo extends ParamsBase {

        public final String oaid;
        public final String vaid;
        public final String oaidCopy;
        public final String vaidCopy;
        public final String imei;
        public final String imeiEnabled;
        public final String androidId;
        public final String macAddress;
        public final String serialNumber;
        public final String imsi;
        public final String iccid;
        public final String locationEnabled;
        public final String phoneStateEnabled;
        public final String wifiStateEnabled;
        public final String androidIdEnabled;
        public final String macEnabled;
        public final String latitude;
        public final String longitude;
        public final String customId;
        public final String userId;
        public final String appChannel;
        public final String installId;
        public final String uaid;
        public final String bootMark;
        public final String personalized;
        public final String updateMark;

        public IdentityInfo(ConfigProvider config) {
            oaid = config.getOAID();
            vaid = config.getVaid();
            oaidCopy = config.getOAID();
            vaidCopy = config.getVaid();
            imei = config.getImei();
            imeiEnabled = "" + config.isImeiEnabled();
            androidId = config.getAndroidId();
            macAddress = config.getMacAddress();
            serialNumber = config.getSerialNumber();
            imsi = config.getImsi();
            iccid = config.getIccid();
            locationEnabled = "" + config.isLocationEnabled();
            phoneStateEnabled = "" + config.isPhoneStateEnabled();
            wifiStateEnabled = "" + config.isWifiStateEnabled();
            androidIdEnabled = "" + config.isAndroidIdEnabled();
            macEnabled = "" + config.isMacEnabled();
            latitude = config.getLatitude();
            longitude = config.getLongitude();
            customId = config.getCustomId();
            userId = config.getUserId();
            appChannel = config.getAppChannel();
            installId = config.getInstallId();
            uaid = config.getUaid();
            bootMark = config.getBootMark();
            personalized = "" + config.isPersonalized();
            updateMark = config.getUpdateMark();
        }
    }

}
