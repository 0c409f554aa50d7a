/*
 * Adds counter-based and CTR helpers on top of SessionCipher, using its inherited encryptionKey,
 * encryptionNonce, decryptionKey and decryptionNonce. The counter methods build a 12-byte
 * little-endian nonce from the session nonce, four zero bytes and a counter, then pass the key,
 * nonce and payload to the inherited applyCipher, wrapping any CryptoException in a
 * RuntimeException. The Ctr methods instead run plain AES-CTR with the key bytes also used as the
 * IV. A null session nonce makes ByteBuffer.put throw NullPointerException.
 */
package app.xiaomi.handshake;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.CryptoException;

import protocol.DeviceSession;
import protocol.SessionCipher;

public class XiaomiSessionCipher extends SessionCipher {
	public XiaomiSessionCipher(DeviceSession deviceSession) {
		super(deviceSession);
	}

	// The first two bytes of data hold the little-endian counter, the rest is the payload.
	public byte[] encryptPayloadWithEmbeddedCounter(byte[] data) {
		// Input shorter than two bytes makes this length negative, so new byte[] throws
		// NegativeArraySizeException.
		byte[] payload = new byte[data.length - 2];
		for (int i = 0; i < data.length - 2; i++) {
			payload[i] = data[i + 2];
		}

		// Example: data starting 0x05, 0x01 gives counter 1 * 256 + 5 = 261; the & 0xFF keeps
		// bytes above 0x7F from turning negative.
		int counter = (data[1] & 0xFF) * 256 + (data[0] & 0xFF);

		// The nonce is the session nonce, then four zero bytes, then the counter. A session nonce
		// longer than four bytes overflows the 12-byte buffer with BufferOverflowException, and a
		// shorter one leaves trailing zero bytes.
		ByteBuffer nonce = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
				.put(encryptionNonce).putInt(0).putInt(counter);

		try {
			return applyCipher(encryptionKey, nonce.array(), payload);
		} catch (CryptoException e) {
			throw new RuntimeException("failed to encrypt", e);
		}
	}

	/**
	 * This mirrors the embedded-counter nonce layout but uses the decryption nonce and key, with
	 * the full 32-bit counter passed in.
	 */
	public byte[] decryptPayloadWithCounter(byte[] payload, int counter) {
		ByteBuffer nonce = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
		nonce.put(decryptionNonce);
		nonce.putInt(0);
		nonce.putInt(counter);
		try {
			return applyCipher(decryptionKey, nonce.array(), payload);
		} catch (CryptoException e) {
			throw new RuntimeException("failed to decrypt", e);
		}
	}

	/**
	 * In little-endian order, the short followed by a zero short gives the same bytes as a 32-bit
	 * counter below 65536; for example, 261 becomes 05 01 00 00.
	 */
	public byte[] encryptPayloadWithShortCounter(byte[] payload, short counter) {
		ByteBuffer nonce = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
				.put(encryptionNonce)
				.putInt(0)
				.putShort(counter)
				.putShort((short) 0);
		try {
			return applyCipher(encryptionKey, nonce.array(), payload);
		} catch (CryptoException e) {
			throw new RuntimeException("failed to encrypt", e);
		}
	}

	/**
	 * Only the low 16 bits of the counter reach the nonce: 70000 (0x11170) is written as 0x1170,
	 * that is 4464.
	 */
	public byte[] encryptPayloadWithIntCounter(byte[] payload, int counter) {
		ByteBuffer nonce = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
				.put(encryptionNonce)
				.putInt(0)
				.putShort((short) counter)
				.putShort((short) 0);
		try {
			return applyCipher(encryptionKey, nonce.array(), payload);
		} catch (CryptoException e) {
			throw new RuntimeException("failed to encrypt", e);
		}
	}

	/**
	 * These four wrappers only choose encryptionKey or decryptionKey. CTR encryption and
	 * decryption apply the same keystream, so encrypt and decrypt give identical output for the
	 * same key.
	 */
	public byte[] decryptWithEncryptionKey(byte[] data) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return decryptCtr(data, encryptionKey);
	}
	public byte[] encryptWithEncryptionKey(byte[] data) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return encryptCtr(data, encryptionKey);
	}
	public byte[] decryptWithDecryptionKey(byte[] data) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return decryptCtr(data, decryptionKey);
	}
	public byte[] encryptWithDecryptionKey(byte[] data) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		return encryptCtr(data, decryptionKey);
	}

	public byte[] decryptCtr(byte[] data, byte[] key) throws NoSuchPaddingException, InvalidKeyException, NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

			// 初始化向量
			IvParameterSpec iv = new IvParameterSpec(key);

			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
			// With NoPadding, CTR returns exactly as many bytes as it is given.
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public byte[] encryptCtr(byte[] data, byte[] key
	) throws NoSuchPaddingException, InvalidKeyException,
			NoSuchAlgorithmException, IllegalBlockSizeException, BadPaddingException,
			InvalidAlgorithmParameterException {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");

			// 初始化向量
			IvParameterSpec iv = new IvParameterSpec(key);

			Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");

			// 初始化，设置为加密模式
			cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

			// 加密数据，返回加密后的数据
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

}
