package protocol;

/**
 * The connection to one band that a {@link SessionCipher} serves. The handshake demos work on captured packets and
 * hand in none.
 */
public class DeviceSession {
}
