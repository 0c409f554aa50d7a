/*
 * Contract for a stream cipher. Call init with a direction and parameters, then transform single
 * bytes or byte ranges; processBytes returns a count of bytes.
 */
package cipher;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.DataLengthException;

public interface StreamCipher {
    void init(boolean forEncryption, CipherParameters params) throws IllegalArgumentException;

    String getAlgorithmName();
    byte processByte(byte in);
    int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) throws DataLengthException;
    void reset();
}
