package app.ble.support;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The zone info the band is given with the time: the phone's zone offset in quarter hours, then the daylight-saving code.
 */
public class BandTimeCodecTest {

    @Test
    public void halfHourZoneKeepsItsHalfHour() {
        byte[] info = BandTimeCodec.encodeZoneInfo(new GregorianCalendar(TimeZone.getTimeZone("Asia/Kolkata")));
        assertEquals(22, info[0]);
    }
}
