/*
 * Contract for a block cipher seeded from a SecureRandom, with a name, offset-based block
 * processing and checked block decryption.
 */
package crypto.cipher;

import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;

public interface BlockCipherEngine
{
    void init(SecureRandom random) throws IllegalArgumentException;

    String getAlgorithmName();

    int processBlock(byte[] in, int inOff);

    int decryptBlock(byte[] in) throws InvalidCipherTextException;
}
