/*
 * Contract for a block cipher. Call init with a direction and parameters, then call processBlock
 * one block at a time; it returns the number of bytes written.
 */
package cipher;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;

public interface BlockCipher {
    void init(boolean enc, CipherParameters param) throws IllegalArgumentException;

    String getAlgorithmName();


    int getBlockSize();

    int processBlock(byte[] in, int inOff, byte[] out, int outOff) throws DataLengthException, IllegalStateException;

    void reset();
}
