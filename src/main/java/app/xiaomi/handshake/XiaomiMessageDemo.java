/*
 * Runs a fixed walkthrough on hard-coded hex samples. It loads an auth key and nonce into a
 * XiaomiSessionCipher, parses a response into a Command, asks the cipher to build a reply, then
 * unwraps a packet, printing each stage. Both unpack helpers follow one flow: they parse the hex
 * into a XiaomiPacket, turn an encrypted part into plain bytes and parse those bytes as a Command.
 * They differ in which cipher call produces the bytes and in whether the Command is returned.
 */
package app.xiaomi.handshake;

import com.evdalio.mi8wf.util.BaseUtil;
import com.google.protobuf.InvalidProtocolBufferException;

import nodomain.freeyourgadget.gadgetbridge.proto.xiaomi.XiaomiProto;

import protocol.SessionCipher;
import protocol.XiaomiPacket;
import app.ble.support.ByteHexDump;

public class XiaomiMessageDemo {
	public static final int KEY_SIZE = 4;
	public static final int HEADER_SIZE = 4;
	public static final int TYPE_PLAIN = 0;
	public static final int TYPE_ENCRYPTED = 1;
	public static final int TYPE_REQUEST = 2;

	public static void main(String[] args) throws InvalidProtocolBufferException {
		String nonceStr = "61d48710abc55956bcfffba51a6803a3";
		System.out.println("nonceStr = " + nonceStr);

		String msg = "badcfe018040000400020801101a1a37fa01340a109c942b2abf7c6f5f598008426f39f3701220491c8db7b31c1608834f1fa577c746969993e4392df2fa73d35d569b5f435879ef";
		// Skips the first 20 hex characters (10 bytes) and keeps the next 122 (61 bytes), which
		// are parsed as a Command below.
		msg = msg.substring(20, 142);

		XiaomiSessionCipher cipher = new XiaomiSessionCipher(null);

		String key = "YOUR_AUTH_KEY_HEX";
		cipher.setAuthKey(key);
		cipher.setNonce(BaseUtil.hexToByteArray(nonceStr));

		// 返回报文
		XiaomiProto.Command command = XiaomiProto.Command.parseFrom(BaseUtil.hexToByteArray(msg));
		System.out.println("1 - 返回报文解析");
		System.out.println(command.toString());

		// An IllegalStateException from buildReply is printed instead of thrown, so the unpacking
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
		System.out.println("发送1046");
		String packet = "badcfe02803e00022f012c0021ed2606501d4e9ae20f59877f67740b3c7a9ff157193db46c72e0c914e116030e647ed100d101e0def3c83851b975bfce17f8de601167df6def";

		try {
			unpackAndPrint(cipher, packet);
		} catch (IllegalStateException e) {
			System.out.println(e.getMessage());
		}

		System.out.println("OVER");
	}

	public static XiaomiProto.Command unpackCommand(SessionCipher cipher, String msgStr) throws InvalidProtocolBufferException {
		System.out.println("unpackMsg -> " + msgStr);
		XiaomiPacket xp = XiaomiPacket.parse(BaseUtil.hexToByteArray(msgStr), 1);
		byte[] msg = xp.getPayload();
		// Only parts whose type equals TYPE_ENCRYPTED go through the cipher; any other part type
		// is parsed as a Command directly from the raw payload.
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
			// The first two payload bytes become the little-endian counter in the nonce, and only
			// the remaining bytes pass through the cipher.
			byte[] plain = cipher.encryptPayloadWithEmbeddedCounter(msg);
			System.out.println("解密后：" + ByteHexDump.toHexString(plain));
			msg = plain;
		}
		XiaomiProto.Command msgBuf = XiaomiProto.Command.parseFrom(msg);
		System.out.println(msgBuf.toString());
	}
}
