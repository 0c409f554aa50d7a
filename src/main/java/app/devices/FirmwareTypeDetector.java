/*
 * Classifies firmware bytes by testing signatures inherited from FirmwareFile at fixed offsets, in
 * a fixed order where the first hit wins and WATCHFACE is the fallback. It also supplies the base
 * class with a static table from numeric codes to version strings.
 */
package app.devices;

import app.ble.support.ByteArrays;
import app.ble.support.FirmwareFile;

import com.evdalio.ble.util.HuamiFirmwareType;

import java.util.HashMap;
import java.util.Map;

public class FirmwareTypeDetector extends FirmwareFile {
    public static final int SIGNATURE_OFFSET = 16;
    public static final int RES_OFFSET = 13;

    /**
     * Compared at SIGNATURE_OFFSET, after the compressed checks but before the watchface and font
     * prefixes.
     */
    public static final byte[] INVALID_MARKER = new byte[] {
            49, 0, 0, 0, 0, 0, 0, 0,
            0, 0, -100, -29, 125, 92, 0, 4
    };

    /**
     * Static and mutable, so every instance shares the same map; two codes map to the same string.
     */
    public static Map<Integer, String> versionsByCode = new HashMap<Integer, String>();

    static {
        versionsByCode.put(8969, "1.0.5.22");
        versionsByCode.put(27412, "1.0.5.22");
        versionsByCode.put(31978, "1");
    }

    public FirmwareTypeDetector(byte[] bytes) {
        super(bytes);
    }

    @Override
    public HuamiFirmwareType detectType(byte[] firmwareBytes) {
        // Order matters: RES_SIGNATURE at offset 9 means RES_COMPRESSED, while the same signature
        // at RES_OFFSET or at the start means plain RES.
        if (ByteArrays.matchesAt(firmwareBytes, RES_SIGNATURE, 9))
            return HuamiFirmwareType.RES_COMPRESSED;
        if (ByteArrays.matchesAt(firmwareBytes, COMPRESSED_SIGNATURE, RES_OFFSET))
            return HuamiFirmwareType.RES_COMPRESSED;
        if (ByteArrays.matchesAt(firmwareBytes, COMPRESSED_SIGNATURE, 9))
            return HuamiFirmwareType.RES_COMPRESSED;
        if (ByteArrays.matchesAt(firmwareBytes, INVALID_MARKER, SIGNATURE_OFFSET))
            return HuamiFirmwareType.INVALID;
        if (ByteArrays.startsWith(firmwareBytes, WATCHFACE_SIGNATURE))
            return HuamiFirmwareType.WATCHFACE;
        if (ByteArrays.startsWith(firmwareBytes, FONT_SIGNATURE))
            return HuamiFirmwareType.FONT;

        if (ByteArrays.matchesAt(firmwareBytes, RES_SIGNATURE, RES_OFFSET))
            return HuamiFirmwareType.RES;
        if (ByteArrays.startsWith(firmwareBytes, RES_SIGNATURE))
            return HuamiFirmwareType.RES;

        // Bytes matching no signature are treated like those starting with WATCHFACE_SIGNATURE.
        return HuamiFirmwareType.WATCHFACE;
    }

    @Override
    public Map<Integer, String> getVersionMap() {
        return versionsByCode;
    }
}
