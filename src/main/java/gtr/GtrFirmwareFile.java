package gtr;

import app.devices.FirmwareTypeDetector;

/**
 * A file for the Amazfit GTR, chosen by the connected band's name; its type is found by the same
 * signatures as any other Huami file.
 */
public class GtrFirmwareFile extends FirmwareTypeDetector {
    public GtrFirmwareFile(byte[] bytes) {
        super(bytes);
    }
}
