/*
 * Plain holder of app details for a native ad: version, name, size, download count, and permission
 * and privacy links, with getters and setters that neither check nor convert values.
 */
package ad.sdk;

public class AppInfo {
    public AppInfo() {
        super();
    }

    public int versionCode;
    public String appName;
    /**
     * Size and count are int, so values beyond Integer.MAX_VALUE cannot be stored; unset numbers
     * read as 0 and unset strings as null.
     */
    public int fileSize;
    public int downloadCount;
    public String permissionUrl;
    public String privacyUrl;



    public int getVersionCode() {
        return versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public String getPermissionUrl() {
        return permissionUrl;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setVersionCode( int versionCode ) {
        this.versionCode = versionCode;
    }

    public void setAppName( String appName ) {
        this.appName = appName;
    }

    public void setFileSize( int fileSize ) {
        this.fileSize = fileSize;
    }

    public void setDownloadCount( int downloadCount ) {
        this.downloadCount = downloadCount;
    }

    public void setPermissionUrl( String permissionUrl ) {
        this.permissionUrl = permissionUrl;
    }

    public void setPrivacyUrl( String privacyUrl ) {
        this.privacyUrl = privacyUrl;
    }
}
