/*
 * Plain holder for a resource's type, title, detail, image URL and id, filled from ResourceApi
 * results and read by ResourceActivity.
 */
package com.evdalio.ble.device;

public class AppInfo {
    public int type;
    public String title;
    public String detail;
    public String imageUrl;
    public String resourceId;

    public AppInfo(){

    }

    public AppInfo(int type, String id) {
        this.type = type;
        this.resourceId = id;
    }
}
