/*
 * Adapts a block cipher for byte-at-a-time stream use. Subclasses supply transformByte, and both
 * processByte and processBytes route every byte through it.
 */
package cipher;

import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.OutputLengthException;

public abstract class AbstractStreamCipher extends AbstractMultiBlockCipher implements StreamCipher {
    /**
     * The wrapped cipher, stored as given and returned by getUnderlyingCipher.
     */
    public final BlockCipher cipher;

    public AbstractStreamCipher(BlockCipher cipher) {
        this.cipher = cipher;
    }

    public BlockCipher getUnderlyingCipher() {
        return this.cipher;
    }

    @Override
    public int processBytes(byte[] in, int inOff, int len, byte[] out, int outOff) throws DataLengthException {
        // Both bounds are checked before any byte is written, so a buffer that is too short leaves
        // out untouched.
        if (inOff + len > in.length)
            throw new DataLengthException("input buffer too small");
        if (outOff + len > out.length)
            throw new OutputLengthException("output buffer too short");
        for (int i = 0; i < len; i++) {
            out[outOff] = transformByte(in[inOff]);
            inOff++;
            outOff++;
        }
        return len;
    }

    @Override
    public final byte processByte(byte in) {
        return transformByte(in);
    }

    public abstract byte transformByte(byte in);
}
