package gts;

import app.devices.FirmwareTypeDetector;

/**
 * A file for the Amazfit GTS, chosen by the connected band's name; its type is found by the same
 * signatures as any other Huami file.
 */
public class GtsFirmwareFile extends FirmwareTypeDetector {
    public GtsFirmwareFile(byte[] bytes) {
        super(bytes);
    }
}
