/*
 * Walks through a handshake sample on hard-coded hex. A nonce is cut from a longer hex string and
 * loaded with an auth key into a XiaomiSessionCipher. A response Command is then parsed, a reply
 * is built from it, and a packet is unwrapped and printed. The helpers parse hex into a
 * XiaomiPacket, pass TYPE_ENCRYPTED parts through the cipher and parse the result as a Command.
 * They differ in the cipher call used and in whether the Command is returned.
 */
package app.xiaomi.handshake;

import com.evdalio.mi8wf.util.BaseUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import nodomain.freeyourgadget.gadgetbridge.proto.xiaomi.XiaomiProto;

import protocol.XiaomiPacket;
import app.ble.support.ByteHexDump;

public class XiaomiPacketDemo {
	public static final int KEY_SIZE = 4;
	public static final int HEADER_SIZE = 4;
	public static final int TYPE_PLAIN = 0;
	public static final int TYPE_ENCRYPTED = 1;
	public static final int TYPE_REQUEST = 2;

	public static void main(String[] args) throws InvalidProtocolBufferException {
		String nonceStr = "000002020801101a1a15f201120a10253f36c487d50f502216599c57f1250c";
		// Drops the first 30 hex characters (15 bytes); only the remainder is used as the session
		// nonce.
		final String nonce = nonceStr.substring(30);
		System.out.println("nonceStr = " + nonce);

		XiaomiSessionCipher cipher = new XiaomiSessionCipher(null);

		String key = "YOUR_AUTH_KEY_HEX";
		cipher.setAuthKey(key);
		cipher.setNonce(BaseUtil.hexToByteArray(nonce));

		// 返回报文
		XiaomiProto.Command command = XiaomiProto.Command.parseFrom(BaseUtil.hexToByteArray("0801101a1a37fa01340a10ac19d4a8192fae921c794bad720a4a3612200627945be2fe17ef3f7918fb12ab124867d8fd1aeedd7b3c2e955205eb2e67d9"));
		System.out.println("1 - 返回报文解析");
		System.out.println(command.toString());

		// An IllegalStateException from buildReply is printed rather than thrown, so the packet
		// step below still runs.
		try {
			XiaomiProto.Command reply = cipher.buildReply(command);
			System.out.println("2 - 发送报文");
			System.out.println(reply.toString());
			System.out.println(ByteHexDump.toHexString(reply.toByteArray()));
		} catch (IllegalStateException e) {
			System.out.println("2 - " + e.getMessage());
		}

		// 解包
		System.out.println("---------");
		System.out.println("发送1514");
		String packet = "000002011f00a858ae8be1fb18c95e9b41da7cb09929e66c200dc3bbda98b019c1c4658d1fbd16c54b096f";

		try {
			unpackAndPrint(cipher, packet);
		} catch (IllegalStateException e) {
			System.out.println(e.getMessage());
		}

		System.out.println("OVER");
	}

	public static XiaomiProto.Command unpackCommand(XiaomiSessionCipher cipher, String msgStr) throws InvalidProtocolBufferException {
		System.out.println("unpackMsg -> " + msgStr);
		XiaomiPacket xp = XiaomiPacket.parse(BaseUtil.hexToByteArray(msgStr), 1);
		byte[] msg = xp.getPayload();
		// Encrypted parts are run through the inherited decrypt; other part types are handed to
		// the Command parser unchanged.
		if(xp.getPartType() == TYPE_ENCRYPTED) {
			byte[] plain = cipher.decrypt(msg);
			System.out.println("解密后：" + ByteHexDump.toHexString(plain));
			msg = plain;
		}
		XiaomiProto.Command msgBuf = XiaomiProto.Command.parseFrom(msg);
		System.out.println(msgBuf.toString());
		return msgBuf;
	}
	public static void unpackAndPrint(XiaomiSessionCipher cipher, String encryptedPacket) throws InvalidProtocolBufferException {
		System.out.println("unpackMsg -> " + encryptedPacket);
		XiaomiPacket xp = XiaomiPacket.parse(BaseUtil.hexToByteArray(encryptedPacket), 1);
		byte[] msg = xp.getPayload();
		if(xp.getPartType() == TYPE_ENCRYPTED) {
			// The first two payload bytes are read as the little-endian counter and are not part
			// of the bytes put through the cipher.
			byte[] plain = cipher.encryptPayloadWithEmbeddedCounter(msg);
			System.out.println("解密后：" + ByteHexDump.toHexString(plain));
			msg = plain;
		}
		XiaomiProto.Command msgBuf = XiaomiProto.Command.parseFrom(msg);
		System.out.println(msgBuf.toString());
	}
}
