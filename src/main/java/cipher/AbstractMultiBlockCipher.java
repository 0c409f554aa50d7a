/*
 * Gives a block cipher a multi-block mode by calling processBlock once per block over consecutive
 * input.
 */
package cipher;

import org.bouncycastle.crypto.DataLengthException;

public abstract class AbstractMultiBlockCipher implements MultiBlockCipher {
    @Override
    public int getMultiBlockSize() {
        return getBlockSize();
    }

    @Override
    public int processBlocks(byte[] in, int inOff, int blocks, byte[] out, int outOff) throws DataLengthException, IllegalStateException {
        int blockSize = getMultiBlockSize();
        int bytes = 0;
        // Input advances by the block size, while output advances by what processBlock returns.
        // Example: 3 blocks of 16 bytes, each returning 16, write 48 bytes.
        for (int b = 0; b != blocks; b++) {
            bytes += processBlock(in, inOff, out, outOff + bytes);
            inOff += blockSize;
        }
        return bytes;
    }
}
