package protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import com.google.protobuf.ByteString;

import nodomain.freeyourgadget.gadgetbridge.proto.xiaomi.XiaomiProto;

/**
 * The session keys of one band connection, from the band's auth key and the nonces of the handshake.
 * The phone sends its nonce; the band answers with its own and a proof ({@link #buildReply} checks it and answers the
 * phone's). The key schedule is a plain one of this project (HKDF-SHA256 of the auth key over both nonces, HMAC-SHA256
 * proofs); packets run through AES-CTR under a 12-byte nonce: the session nonce, 0, the packet's counter.
 * Without a hex auth key (the demos hold a placeholder) there are no session keys and no packet under them is decryptable.
 */
public class SessionCipher {
	private static final String NO_KEYS = "not decryptable: the auth key is a placeholder, there are no session keys";
	protected final DeviceSession deviceSession;
	protected byte[] authKey;
	protected byte[] phoneNonce;
	protected byte[] encryptionKey;
	protected byte[] decryptionKey;
	/** Zero until the handshake gives the session's own; without keys no packet is decrypted under them. */
	protected byte[] encryptionNonce = new byte[4];
	protected byte[] decryptionNonce = new byte[4];

	public SessionCipher(DeviceSession deviceSession) {
		this.deviceSession = deviceSession;
	}

	/** The band's 16-byte auth key in hex; anything else (a placeholder) leaves the session without a key. */
	public void setAuthKey(String hex) {
		authKey = hex != null && hex.matches("[0-9a-fA-F]{32}") ? ByteString.fromHex(hex).toByteArray() : null;
	}

	/** The 16-byte nonce the phone sent. */
	public void setNonce(byte[] nonce) {
		phoneNonce = nonce;
	}

	/** Derives the session keys from the band's answer to the phone's nonce, checks its proof and returns the phone's. */
	public XiaomiProto.Command buildReply(XiaomiProto.Command command) {
		if (authKey == null) {
			throw new IllegalStateException(NO_KEYS);
		}
		XiaomiProto.WatchNonce watch = command.getAuth().getWatchNonce();
		byte[] watchNonce = watch.getNonce().toByteArray();
		byte[] keys = new byte[40];
		HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
		hkdf.init(new HKDFParameters(authKey, concat(phoneNonce, watchNonce), null));
		hkdf.generateBytes(keys, 0, keys.length);
		byte[] decKey = Arrays.copyOfRange(keys, 0, 16);
		if (!MessageDigest.isEqual(hmac(decKey, concat(watchNonce, phoneNonce)), watch.getHmac().toByteArray())) {
			throw new IllegalStateException("not decryptable: the band's proof does not match the auth key");
		}
		decryptionKey = decKey;
		encryptionKey = Arrays.copyOfRange(keys, 16, 32);
		decryptionNonce = Arrays.copyOfRange(keys, 32, 36);
		encryptionNonce = Arrays.copyOfRange(keys, 36, 40);
		XiaomiProto.Auth auth = XiaomiProto.Auth.newBuilder()
				.setPhoneHmac(ByteString.copyFrom(hmac(encryptionKey, concat(phoneNonce, watchNonce)))).build();
		return XiaomiProto.Command.newBuilder().setType(command.getType()).setSubtype(command.getSubtype())
				.setAuth(auth).build();
	}

	/** A payload from the band: its little-endian counter in the first two bytes, then the encrypted message. */
	public byte[] decrypt(byte[] data) {
		int counter = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
		byte[] nonce = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
				.put(decryptionNonce).putInt(0).putInt(counter).array();
		try {
			return applyCipher(decryptionKey, nonce, Arrays.copyOfRange(data, 2, data.length));
		} catch (CryptoException e) {
			throw new RuntimeException("failed to decrypt", e);
		}
	}

	/** AES-CTR under key, the 12-byte nonce and a 4-byte block counter from 0: the same for both directions. */
	protected byte[] applyCipher(byte[] key, byte[] nonce, byte[] data) throws CryptoException {
		if (key == null) {
			throw new IllegalStateException(NO_KEYS);
		}
		BufferedBlockCipher ctr = new DefaultBufferedBlockCipher(SICBlockCipher.newInstance(AESEngine.newInstance()));
		ctr.init(true, new ParametersWithIV(new KeyParameter(key), nonce));
		byte[] out = new byte[ctr.getOutputSize(data.length)];
		int n = ctr.processBytes(data, 0, data.length, out, 0);
		ctr.doFinal(out, n);
		return out;
	}

	private static byte[] hmac(byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key, "HmacSHA256"));
			return mac.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] out = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}
}
