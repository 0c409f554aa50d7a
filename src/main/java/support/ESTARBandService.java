package support;

import java.util.UUID;

/**
 * Characteristics of the Huami band's firmware service: 1531 takes commands and notifies their
 * replies, 1532 takes the file's data, 0003 the firmware info and 0006 holds the battery info.
 */
public class ESTARBandService {
    public static final UUID CHAR_00001531_UUID = UUID.fromString("00001531-0000-3512-2118-0009af100700");
    public static final UUID CHAR_00001532_UUID = UUID.fromString("00001532-0000-3512-2118-0009af100700");
    public static final UUID CHAR_00000003_UUID = UUID.fromString("00000003-0000-3512-2118-0009af100700");
    public static final UUID CHAR_00000006_UUID = UUID.fromString("00000006-0000-3512-2118-0009af100700");
}
