/*
 * Contract for a cipher that is fed piece by piece through update and processByte. doFinal writes
 * the result into out at outOff, and getOutputSize reports the output length.
 */
package cipher;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;

public interface BufferedCipher {
    String getAlgorithmName();

    int getOutputSize();

    void init(CipherParameters param) throws IllegalArgumentException;

    void reset();
    void update(byte[] in, int inOff, int len) throws DataLengthException, IllegalStateException;
    int doFinal(byte[] out, int outOff) throws DataLengthException, IllegalStateException;
    void processByte(byte in) throws IllegalStateException;
}
