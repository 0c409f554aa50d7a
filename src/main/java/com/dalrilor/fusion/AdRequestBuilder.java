/*
 * Builds the JSON bid request for one ad slot from the slot config, the request state, the device
 * provider and the app's package metadata. The constructor looks up the device provider once, and
 * init must then supply the slot, state, format, id and tag before buildRequest is called.
 * buildRequest fans out into buildRequestBody (app, app config, network, geo, user) and
 * buildImpList (one impression with its ext and source info). Each builder reads the shared fields
 * set by init rather than taking parameters. BidRequest.toJson serializes the result.
 */
package com.dalrilor.fusion;

import android.content.Context;
import android.text.TextUtils;

import com.dalrilor.fusion.BidRequestModel.BidRequest;
import com.dalrilor.fusion.DeviceInfoModel.DeviceInfo;
import com.dalrilor.fusion.AppInstallRecordModel.AppInstallRecord;
import com.dalrilor.fusion.AppEntryModel.AppEntry;
import com.dalrilor.fusion.AppConfigModel.AppConfig;
import com.dalrilor.fusion.AppSdkInfoModel.AppSdkInfo;
import com.dalrilor.fusion.RequestBodyModel.RequestBody;
import com.dalrilor.fusion.NetworkInfoModel.NetworkInfo;
import com.dalrilor.fusion.GeoInfoModel.GeoInfo;
import com.dalrilor.fusion.UserInfoModel.UserInfo;
import com.dalrilor.fusion.SourceInfoModel.SourceInfo;
import com.dalrilor.fusion.ImpExtModel.ImpExt;
import com.dalrilor.fusion.ImpItemModel.ImpItem;
import com.dalrilor.fusion.NetworkDetailsWrapperModel.NetworkDetailsWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * No result is cached between calls, so each buildRequest reflects whatever the fields hold at
 * that moment.
 */
public class AdRequestBuilder implements RequestBuilder {
    public final Context context;
    public AdSlotConfig adSlot;
    public NetworkState requestConfig;
    /**
     * Stays null when no AdConfigHolder is registered for the context, and buildDeviceInfo then
     * returns null, so the request carries no device block.
     */
    public ConfigProvider deviceData;
    public String slotId;
    public AdFormat format;
    public String requestTag;

    public AdRequestBuilder(Context context) {
        this.context = context;
        // The holder is looked up only here for deviceData, so a holder registered after
        // construction is not picked up for device fields.
        AdConfigHolder provider = (AdConfigHolder) AdConfigProvider.getInstance().get(context);
        if (provider != null) {
            this.deviceData = provider.getManager();
        }
    }

    /**
     * Every field is overwritten, so one builder can be re-initialized for another slot before the
     * next buildRequest.
     */
    public void init(AdSlotConfig config, NetworkState requestConfig,
                     AdFormat format, String slotId, String requestTag) {
        this.adSlot = config;
        this.requestConfig = requestConfig;
        this.slotId = slotId;
        this.format = format;
        this.requestTag = requestTag;
    }

    @Override
    public String buildRequest() {
        // Without init, or with a null slot or state, no JSON is built and the empty string is
        // returned instead.
        if (adSlot == null || requestConfig == null) {
            return "";
        }
        BidRequest request = new BidRequest();
        // These constants do not follow the slot: a slot timeout of 3000 still sends tmax 5000,
        // while the impression carries 3000.
        request.setAt(1);
        request.setContext(buildRequestBody());
        request.setCur(requestConfig.getCur());
        request.setId(slotId);
        request.setItem(buildImpList());
        request.setCountry(requestConfig != null ? requestConfig.getCountry() : deviceData != null ? deviceData.getCountryType() : CountryType.COUNTRY_CHINA_TYPE.getValue());
        // Test is 1 only when the state reports test mode, otherwise 0.
        request.setTest(requestConfig != null && requestConfig.isTest() ? 1 : 0);
        request.setTmax(5000);
        return request.toJson();
    }

    public final RequestBody buildRequestBody() {
        RequestBody body = new RequestBody();
        body.setApp(buildAppSdkInfo());
        body.setAppConfig(buildAppConfig());
        body.setNetwork(buildNetworkInfo());
        body.setGeo(buildGeoInfo());
        body.setUser(buildUserInfo());
        return body;
    }

    public final AppSdkInfo buildAppSdkInfo() {
        AppSdkInfo info = new AppSdkInfo();
        info.setAppId(requestConfig != null ? requestConfig.getAppId() : "");
        // Package name, app name, version and build info are read from the context on every build.
        info.setPackageName(context.getPackageName());
        info.setAppName(PackageUtil.getAppName(context));
        info.setVersionName(PackageUtil.getVersionName(context));
        info.setVersionCode(PackageUtil.getVersionCode(context));
        info.setBuildInfo(PackageUtil.getBuildInfo(context));
        return info;
    }

    public final AppConfig buildAppConfig() {
        AppConfig config = new AppConfig();
        config.setAppList(buildAppList());
        SdkVersionInfo versionInfo = (SdkVersionInfo) SdkVersionHolder.getInstance().get(context);
        String version;
        // The assignment inside the condition only runs when versionInfo exists, so a missing
        // holder and an empty version both yield "0".
        if (versionInfo == null || TextUtils.isEmpty(version = versionInfo.getVersion())) {
            version = "0";
        }
        config.setVersion(version);
        return config;
    }

    public final NetworkInfo buildNetworkInfo() {
        // NetworkInfo receives the raw provider, which may be null, and the device block is built
        // separately from the same field.
        NetworkInfo info = new NetworkInfo(deviceData);
        info.setDevice(buildDeviceInfo(this.deviceData));
        NetworkDetails details = ((ExpressViewHolder) ExpressViewFactory.getInstance().get(context)).getDetails();
        if (details != null) {
            info.setNetworkDetails(new NetworkDetailsWrapper(details));
        }
        // Allowed is 0 only for a restricted state; a missing state counts as allowed (1).
        if (requestConfig != null && requestConfig.isRestricted()) {
            info.setAllowed(0);
        } else {
            info.setAllowed(1);
        }
        return info;
    }

    public final List<ImpItem> buildImpList() {
        List<ImpItem> items = new ArrayList<>();
        // At most one impression is produced. For example, a slot with timeout 3000 and count 2
        // gives one item with 3000 and 2; with no slot it gets 5000 and 1; with no state the list
        // is empty.
        if (requestConfig != null) {
            ImpItem imp = new ImpItem();
            imp.setType(1);
            imp.setTimeout(adSlot != null ? adSlot.getTimeout() : 5000L);
            imp.setCount(adSlot != null ? adSlot.getCount() : 1);
            imp.setExt(buildImpExt());
            items.add(imp);
        }
        return items;
    }

    public final GeoInfo buildGeoInfo() {
        GeoInfo info = new GeoInfo();
        // Without a state the GeoInfo keeps its default values.
        if (requestConfig != null) {
            info.setLatitude(requestConfig.getLatitude());
            info.setLongitude(requestConfig.getLongitude());
            info.setCoordinateType(requestConfig.getCoordinateType());
        }
        return info;
    }

    public final UserInfo buildUserInfo() {
        UserInfo info = new UserInfo();
        info.setUserId(requestConfig != null ? requestConfig.getUserId() : "");
        info.setTags(buildTagArray(requestConfig));
        // Inverts the state's disabled flag: 0 only when personalization is disabled, otherwise 1,
        // including when there is no state.
        info.setPersonalized(requestConfig != null && requestConfig.isPersonalizedDisabled() ? 0 : 1);
        return info;
    }

    public final JSONArray buildTagArray(NetworkState state) {
        if (state != null) {
            Map map = state.getTagMap();
            // A null or empty tag map falls back to StringUtil.emptyJsonArray(); otherwise entries
            // are converted using the key names id and name.
            if (map != null && !map.isEmpty()) {
                return StringUtil.toJsonArray(map, "id", "name");
            }
        }
        return StringUtil.emptyJsonArray();
    }

    public final DeviceInfo buildDeviceInfo(ConfigProvider provider) {
        if (provider == null) {
            return null;
        }
        DeviceInfo info = new DeviceInfo();
        info.setDeviceName(provider.getDeviceName());
        info.setFileMark(provider.getFileMark());
        info.setPhysicalMemory(provider.getPhysicalMemory());
        info.setUpdateMark(provider.getUpdateMark());
        info.setHarddiskSize(provider.getHarddiskSize());
        // Most fields come from the provider, but said comes from DeviceInfoUtil, coaid from the
        // request state and the install and version fields from the IdProvider singleton.
        info.setSaid(DeviceInfoUtil.getSaid(context));
        info.setHoaid(provider.getHoaid());
        info.setCoreVersion(provider.getCoreVersion());
        info.setIsPrompt(provider.getIsPrompt());
        info.setRomv(provider.getRomv());
        info.setIsDeveloper(provider.getIsDeveloper());
        info.setStoreVersion(provider.getStoreVersion());
        info.setOaid(provider.getOAID());
        info.setCoaid(requestConfig != null ? requestConfig.getCoaid() : "");
        IdProvider idProvider = IdProvider.getInstance(context);
        info.setWxInstall(idProvider.getWxInstall(context));
        info.setOpenSDKVersion(idProvider.getOpenSdkVersion());
        info.setWxVersion(idProvider.getWxVersion());
        return info;
    }

    public final SourceInfo buildSourceInfo() {
        SourceInfo sourceInfo = new SourceInfo();
        AdView adView = (AdView) AdProviderSingleton.getInstance().get(context);
        // Source stays unset when no AdView is registered; otherwise it depends on the format
        // passed to init.
        if (adView != null) {
            sourceInfo.setSource(adView.getSourceData(format));
        }
        return sourceInfo;
    }

    public final ImpExt buildImpExt() {
        ImpExt ext = new ImpExt();
        ext.setSourceInfo(buildSourceInfo());
        ext.setSystemInfo(DeviceInfoUtil.getSystemInfo());
        ext.setSystemExtra(DeviceInfoUtil.getSystemExtra());
        ext.setRequestTag(requestTag);
        // An empty string is sent when there is no slot.
        ext.setSlotExt(adSlot != null ? adSlot.getExt() : "");
        return ext;
    }

    /**
     * Returns null rather than an empty list when there are no records or no provider. Each record
     * is copied into an AppEntry with its package name, app name and install time.
     */
    public final List buildAppList() {
        // Unlike deviceData, the holder is fetched fresh on each call, so the installed-app list
        // reflects its current items.
        AdConfigHolder provider = (AdConfigHolder) AdConfigProvider.getInstance().get(context);
        List list = provider != null ? provider.getItems() : null;
        if (list != null && !list.isEmpty()) {
            List appList = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // Each element is cast to AppInstallRecord; any other element type throws
                // ClassCastException.
                AppInstallRecord item = (AppInstallRecord) it.next();
                AppEntry ee = new AppEntry();
                ee.setPackageName(item.getPackageName());
                ee.setAppName(item.getAppName());
                ee.setInstallTime(item.getInstallTime());
                appList.add(ee);
            }
            return appList;
        }
        return null;
    }
}
