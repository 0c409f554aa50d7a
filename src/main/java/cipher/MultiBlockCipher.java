/*
 * Extends BlockCipher with a call that processes several consecutive blocks in one go.
 */
package cipher;

import org.bouncycastle.crypto.DataLengthException;

public interface MultiBlockCipher extends BlockCipher {

    int getMultiBlockSize();

    int processBlocks(byte[] in, int inOff, int blocks, byte[] out, int outOff) throws DataLengthException, IllegalStateException;
}
