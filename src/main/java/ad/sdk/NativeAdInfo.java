/*
 * Plain holder of native ad content: text fields, a cover, an icon and an image list of ImageInfo,
 * a click URL and AppInfo, filled through setters and read through getters with no checks.
 */
package ad.sdk;

import java.util.List;

public class NativeAdInfo {
    public String brandName;
    public String desc;
    public String title;
    public String packageName;
    public ImageInfo cover;
    public ImageInfo icon;
    /**
     * setImageList stores the caller's list reference and getImageList hands the same reference
     * back, so a change made through either side is seen by both.
     */
    public List< ImageInfo > imageList;
    /**
     * Unlike NativeAd, this type holds a single click URL rather than separate deep link and
     * landing URL getters.
     */
    public String clickUrl;
    /**
     * Null until setAppInfo is called, so readers must handle a missing app block.
     */
    public AppInfo appInfo;

    public NativeAdInfo() {
        super();
    }

    public String getBrandName() {
        return brandName;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title;
    }

    public String getPackageName() {
        return packageName;
    }

    public ImageInfo getCover() {
        return cover;
    }

    public ImageInfo getIcon() {
        return icon;
    }

    public List< ImageInfo > getImageList() {
        return imageList;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setBrandName( String brandName ) {
        this.brandName = brandName;
    }

    public void setDesc( String desc ) {
        this.desc = desc;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public void setPackageName( String packageName ) {
        this.packageName = packageName;
    }

    public void setCover( ImageInfo cover ) {
        this.cover = cover;
    }

    public void setIcon( ImageInfo icon) {
        this.icon = icon;
    }

    public void setImageList( List< ImageInfo > imageList ) {
        this.imageList = imageList;
    }

    public void setClickUrl( String clickUrl ) {
        this.clickUrl = clickUrl;
    }

    public void setAppInfo( AppInfo appInfo ) {
        this.appInfo = appInfo;
    }
}
