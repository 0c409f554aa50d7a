/*
 * Mutable holder of device details such as memory and disk size, device name, several identifiers
 * and version strings, filled through setters and mapped to JSON keys by JsonField annotations on
 * a BaseModel subclass. Values are stored as given, and the class exposes only setters. Of the
 * three int flags, wxInstall is the only one set from a boolean.
 */
package device.info;

import com.dalrilor.fusion.JsonField;

import model.BaseModel;

public class DeviceInfo extends BaseModel
{

    /**
     * 手机内存大小
     */
    @JsonField(key = "physicalMemory")
    private String physicalMemory;
    /**
     * 手机硬盘大小
     */
    @JsonField(key = "harddiskSize")
    private String harddiskSize;
    /**
     * 手机名称
     */
    @JsonField(key = "deviceName")
    private String deviceName;
    /**
     * The JsonField key, not the field name, sets the JSON key; here they match, so keep both in
     * step when renaming.
     */
    @JsonField(key = "updateMark")
    private String updateMark;
    @JsonField(key = "fileMark")
    private String fileMark;
    @JsonField(key = "romv")
    private String romv;
    @JsonField(key = "coreVersion")
    private String coreVersion;
    @JsonField(key = "said")
    private String said;
    /**
     * Stored as an int and set as given, unlike wxInstall, so any integer passes through; isPrompt
     * below works the same way.
     */
    @JsonField(key = "isDeveloper")
    private int isDeveloper;
    @JsonField(key = "isPrompt")
    private int isPrompt;
    /**
     * OAID ID
     */
    @JsonField(key = "oaid")
    private String oaid;
    /**
     * 应用商店版本号
     */
    @JsonField(key = "storeVersion")
    private String storeVersion;
    @JsonField(key = "hoaid")
    private String hoaid;
    @JsonField(key = "wxVersion")
    private String wxVersion;
    /**
     * 是否安装微信
     */
    @JsonField(key = "wxInstall")
    private int wxInstall;
    @JsonField(key = "openSDKVersion")
    private String openSDKVersion;
    @JsonField(key = "coaid")
    private String coaid;

    /**
     * Sizes are kept as strings, so no unit or format is enforced here.
     */
    public void setPhysicalMemory(String physicalMemory)
    {
        this.physicalMemory = physicalMemory;
    }

    public void setHarddiskSize(String harddiskSize)
    {
        this.harddiskSize = harddiskSize;
    }


    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }


    public void setUpdateMark(String updateMark)
    {
        this.updateMark = updateMark;
    }


    public void setFileMark(String fileMark)
    {
        this.fileMark = fileMark;
    }


    public void setRomv(String romv)
    {
        this.romv = romv;
    }


    public void setCoreVersion(String coreVersion)
    {
        this.coreVersion = coreVersion;
    }


    public void setSaid(String said)
    {
        this.said = said;
    }


    public void setIsDeveloper(int isDeveloper)
    {
        this.isDeveloper = isDeveloper;
    }


    public void setIsPrompt(int isPrompt)
    {
        this.isPrompt = isPrompt;
    }


    /**
     * Every string setter stores the reference as given, including null, with no checks.
     */
    public void setOaid(String oaid)
    {
        this.oaid = oaid;
    }


    public void setStoreVersion(String storeVersion)
    {
        this.storeVersion = storeVersion;
    }


    public void setHoaid(String hoaid)
    {
        this.hoaid = hoaid;
    }


    public void setWxVersion(String wxVersion)
    {
        this.wxVersion = wxVersion;
    }


    public void setWxInstall(boolean wxInstall)
    {
        // Stores true as 1 and false as 0, matching the int field type.
        this.wxInstall = wxInstall ? 1 : 0;
    }


    public void setOpenSDKVersion(String openSDKVersion)
    {
        this.openSDKVersion = openSDKVersion;
    }


    public void setCoaid(String coaid)
    {
        this.coaid = coaid;
    }
}
