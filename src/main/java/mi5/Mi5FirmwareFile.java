package mi5;

import app.devices.FirmwareTypeDetector;

/**
 * A file for the Mi Band 5, chosen by the connected band's name; its type is found by the same
 * signatures as any other Huami file.
 */
public class Mi5FirmwareFile extends FirmwareTypeDetector {
    public Mi5FirmwareFile(byte[] bytes) {
        super(bytes);
    }
}
