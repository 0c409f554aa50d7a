package protocol;

import java.util.Arrays;

/**
 * One packet of the band's protocol as captured: a BLE write (2 bytes, 1 byte, the part type, the payload) or an SPP
 * frame (BA DC FE, sequence, flags, payload length LE, 2 bytes, the part type, the payload, EF). Part type 1 is an
 * encrypted payload, its little-endian counter in the first two bytes; 2 is a plain one.
 */
public class XiaomiPacket {
	private final int partType;
	private final byte[] payload;

	private XiaomiPacket(int partType, byte[] payload) {
		this.partType = partType;
		this.payload = payload;
	}

	/** protocolVersion 1: the two frame formats above, the only ones the demos capture. */
	public static XiaomiPacket parse(byte[] data, int protocolVersion) {
		if ((data[0] & 0xFF) == 0xBA && (data[1] & 0xFF) == 0xDC && (data[2] & 0xFF) == 0xFE) {
			int length = (data[5] & 0xFF) | (data[6] & 0xFF) << 8;
			return new XiaomiPacket(data[9], Arrays.copyOfRange(data, 10, 7 + length));
		}
		return new XiaomiPacket(data[3], Arrays.copyOfRange(data, 4, data.length));
	}

	public int getPartType() {
		return partType;
	}

	public byte[] getPayload() {
		return payload;
	}
}
