/*
 * Runs the handshake demo helpers on frames held in the test: unpackCommand decodes a plain frame
 * into a command, the cipher's two encrypt entry points agree on a counter, and
 * XiaomiPacketDemo.main prints its outcome to System.out, which the test captures.
 */
package app.xiaomi.handshake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import nodomain.freeyourgadget.gadgetbridge.proto.xiaomi.XiaomiProto;

/**
 * The handshake demos on the packets they hold: a plain one decodes; one under the band's key, which the demos only
 * name by a placeholder, is reported not decryptable.
 */
public class XiaomiHandshakeDemoTest {

    @Test
    public void demoDecodesAPlainPacket() throws Exception {
        String frame = "badcfe018040000400020801101a1a37fa01340a109c942b2abf7c6f5f598008426f39f3701220491c8db7b31c"
                + "1608834f1fa577c746969993e4392df2fa73d35d569b5f435879ef";
        // The frame is plain, so a cipher with no key decodes it; the command is type 1, subtype
        // 26, carrying the watch nonce.
        XiaomiProto.Command command = XiaomiMessageDemo.unpackCommand(new XiaomiSessionCipher(null), frame);
        assertEquals(1, command.getType());
        assertEquals(26, command.getSubtype());
        assertEquals(ByteString.fromHex("9c942b2abf7c6f5f598008426f39f370"), command.getAuth().getWatchNonce().getNonce());
    }

    @Test
    public void embeddedCounterOf0x80IsReadUnsigned() {
        // The instance initializer of an anonymous subclass sets encryptionKey so both encrypt
        // calls below run under the same key.
        XiaomiSessionCipher cipher = new XiaomiSessionCipher(null) {{
            encryptionKey = new byte[16];
        }};
        byte[] payload = "plain packet".getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[payload.length + 2];
        // Counter at index 0, index 1 left zero, payload from index 2; as a Java byte 0x80 is
        // -128, so the outputs match only if the counter is read unsigned as 128.
        data[0] = (byte) 0x80;
        System.arraycopy(payload, 0, data, 2, payload.length);
        assertArrayEquals(cipher.encryptPayloadWithIntCounter(payload, 0x80), cipher.encryptPayloadWithEmbeddedCounter(data));
    }

    @Test
    public void packetUnderThePlaceholderKeyIsReportedNotDecryptable() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is redirected and restored in finally, so a throwing main cannot leave System.out
        // captured.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            XiaomiPacketDemo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        assertTrue(text, text.contains("unpackMsg -> 000002011f00a858ae8be1fb18c95e9b41da7cb09929e66c200dc3bbda98b019c1c4658d1fbd16c54b096f\n"
                + "not decryptable: the auth key is a placeholder"));
        assertTrue(text, text.endsWith("OVER\n"));
    }
}
