/*
 * Base profile for a supported watch. Subclasses override the getters they need, and
 * DeviceListAdapter.findProfile matches a scanned Bluetooth name against the name, alternate-name
 * and exclude patterns. Several defaults return another getter, so overriding one answers both:
 * getNamePattern returns getDeviceName and getFeatureType returns getImageResId. The static
 * helpers need no instance and turn a short model code into a model id string, with a second table
 * whose ids differ for some codes.
 */
package com.evdalio.ble.device;

import java.util.ArrayList;
import java.util.List;

public abstract class DeviceConnection {
    public ConnectionType getConnectionType() {
        return ConnectionType.BLE;
    }

    /**
     * By default a device whose name contains the alias is excluded, so a profile does not claim
     * the longer-named model whose name contains its own.
     */
    public String getExcludePattern() {
        return getAliasName();
    }

    /**
     * Null means there is no second name to match, and findProfile then skips the alternate test.
     */
    public String getAltNamePattern() {
        return null;
    }

    public int getProtocolVersion() {
        return 1;
    }

    public String getProductId() {
        return "2662";
    }

    public String getFirmwareVersion() {
        return getProductId();
    }

    public boolean needsPairing() {
        return false;
    }

    public boolean isAuthRequired() {
        return false;
    }

    public int getFeatureType() {
        return getImageResId();
    }

    public String getNamePattern() {
        return getDeviceName();
    }

    /** The picture in the device list; getFeatureType under the name the newer profiles use. */
    public int getImageResId() {
        return 0;
    }

    /** The name the device advertises; getNamePattern under the newer profiles' name. */
    public String getDeviceName() {
        return null;
    }

    /** A longer name that contains getDeviceName and belongs to another model. */
    public String getAliasName() {
        return null;
    }

    public String getCodeName() {
        return null;
    }

    public boolean supportsClassicConnection() {
        return false;
    }

    public boolean supportsExtendedProtocol() {
        return false;
    }

    public abstract DeviceType getDeviceType();


    /**
     * Each call builds a new list of 15 display names, so callers may change it without affecting
     * later calls.
     */
    public static List<String> getSupportedWatchNames() {
        List<String> supportList = new ArrayList<>();
        supportList.add("小米手环7Pro");
        supportList.add("小米手环8Pro");
        supportList.add("小米手表S3");
        supportList.add("红米手表4");
        supportList.add("小米手环8");
        supportList.add("小米手环9");
        supportList.add("小米手环9Pro");
        supportList.add("小米手表4");
        supportList.add("小米手表4Sport");
        supportList.add("红米手表5");
        supportList.add("小米手环10");
        supportList.add("红米手表6");
        supportList.add("小米手表S5 46mm");
        supportList.add("小米手环10Pro");
        supportList.add("小米手环11");
        return supportList;
    }

    /**
     * Returns a new list of 15 model ids on each call; every non-empty result of resolveModelId
     * appears in it.
     */
    public static List<String> getSupportedWatchModels() {
        List<String> supportedWatchModels = new ArrayList<>();
        supportedWatchModels.add("hqbd3.watch.l67");
        supportedWatchModels.add("lchz.watch.m67");
        supportedWatchModels.add("mijia.watch.n62");
        supportedWatchModels.add("lchz.watch.n65");
        supportedWatchModels.add("miwear.watch.m66");
        supportedWatchModels.add("miwear.watch.n66");
        supportedWatchModels.add("miwear.watch.n67");
        supportedWatchModels.add("mijia.watch.o62");
        supportedWatchModels.add("mijia.watch.n62s");
        supportedWatchModels.add("miwear.watch.o65");
        supportedWatchModels.add("miwear.watch.o66");
        supportedWatchModels.add("miwear.watch.p65");
        supportedWatchModels.add("miwear.watch.p62");
        supportedWatchModels.add("miwear.watch.p67");
        supportedWatchModels.add("miwear.watch.q66");
        return supportedWatchModels;
    }

    /**
     * Compares the code exactly and case-sensitively against 15 codes. "ws3" gives
     * "mijia.watch.n62", while "WS3", "n66", an unknown code or null give the empty string.
     */
    public static String resolveModelId(String model) {
        return "mi7pro".equals(model) ? "hqbd3.watch.l67" : "mi8pro".equals(model) ? "lchz.watch.m67" : "ws3".equals(model) ? "mijia.watch.n62" : "rw4".equals(model) ? "lchz.watch.n65" : "mi8".equals(model) ? "miwear.watch.m66" : "N66".equals(model) ? "miwear.watch.n66" : "N67".equals(model) ? "miwear.watch.n67" : "ws4s".equals(model) ? "mijia.watch.n62s" : "O62".equals(model) ? "mijia.watch.o62" : "o65".equals(model) ? "miwear.watch.o65" : "o66".equals(model) ? "miwear.watch.o66" : "p65".equals(model) ? "miwear.watch.p65" : "P62".equals(model) ? "miwear.watch.p62" : "P67".equals(model) ? "miwear.watch.p67" : "q66".equals(model) ? "miwear.watch.q66" : "";
    }

    /**
     * Takes the same codes as resolveModelId, but N66, N67, o66, P67 and q66 map to ids ending in
     * "cn", and P62 maps to one ending in "weight". For example, "N66" gives "miwear.watch.n66cn"
     * here and "miwear.watch.n66" from resolveModelId.
     */
    public static String resolveCnModelId(String model) {
        return "mi7pro".equals(model) ? "hqbd3.watch.l67" : "mi8pro".equals(model) ? "lchz.watch.m67" : "ws3".equals(model) ? "mijia.watch.n62" : "rw4".equals(model) ? "lchz.watch.n65" : "mi8".equals(model) ? "miwear.watch.m66" : "N66".equals(model) ? "miwear.watch.n66cn" : "N67".equals(model) ? "miwear.watch.n67cn" : "ws4s".equals(model) ? "mijia.watch.n62s" : "O62".equals(model) ? "mijia.watch.o62" : "o65".equals(model) ? "miwear.watch.o65" : "o66".equals(model) ? "miwear.watch.o66cn" : "p65".equals(model) ? "miwear.watch.p65" : "P62".equals(model) ? "miwear.watch.p62weight" : "P67".equals(model) ? "miwear.watch.p67cn" : "q66".equals(model) ? "miwear.watch.q66cn" : "";
    }
}
