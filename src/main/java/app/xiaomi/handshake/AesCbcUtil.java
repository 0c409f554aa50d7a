/*
 * Encrypts and decrypts whole byte arrays with AES-CBC and PKCS5 padding. Each call builds a fresh
 * Cipher and keeps no state, so decryption needs only the key that was used to encrypt.
 */
package app.xiaomi.handshake;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcUtil {

    /**
     * AES CBC 加密
     * 备注：IV向量默认全0
     * @param key 加密密钥，支持128/192/256，也就是说加密密钥长度要求为 16 24 32
     * @param data 待加密的数据
     */
    public static byte[]  encryptCbc(byte[] key, byte[] data) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // PKCS5 always adds 1 to 16 padding bytes, so 20 input bytes encrypt to 32, and exactly 16
        // input bytes also encrypt to 32.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(data);
    }

    /**
     * AES CBC 解密
     * 备注：IV向量默认全0
     * @param key 加密密钥，支持128/192/256，也就是说加密密钥长度要求为 16 24 32
     * @param data 待解密的数据
     */
    public static byte[] decryptCbc(byte[] key, byte[] data) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
        return cipher.doFinal(data);
    }
    public static void main(String[] args) {
    }
}
