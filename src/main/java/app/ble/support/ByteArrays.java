package app.ble.support;

import java.util.Collection;
import java.util.Iterator;

/**
 * Static helpers for comparing byte arrays and unboxing integer collections.
 */
public class ByteArrays {
    /**
     * <p>
     * Check if an array of bytes contains a sequence at the given index.
     * </p>
     *
     * @param data  byte[] to check for the sequence
     * @param start byte[] to check existence of
     * @param start_index first index to start comparison.
     * @return <code>true</code> if the byte[] contains the sequence at that index, false
     *         otherwise.
     */
    static public boolean matchesAt(byte[] data, byte[] start, int start_index) {
        // Null arrays or a negative index throw IllegalArgumentException, but a sequence running
        // past the end only returns false: data of length 4, start of length 2 at index 3 needs 5
        // bytes.
        if (data == null) {
            throw new IllegalArgumentException("first must not be null");
        } else if (start == null) {
            throw new IllegalArgumentException("second must not be null");
        } else if (start_index < 0) {
            throw new IllegalArgumentException("startIndex must be >= 0");
        } else if ((start.length + start_index) > data.length) {
            return false;
        }

        // An empty start matches at any index up to data.length.
        for (int i = 0; i < start.length; ++i) {
            if (data[i + start_index] != start[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * <p>
     * Check if an array of bytes starts with a prefix.
     * </p>
     *
     * @param data   byte[] to check for start sequence
     * @param start byte[] to check existence of
     * @return <code>true</code> if the byte[] starts with the prefix, false
     *         otherwise.
     */
    static public boolean startsWith(byte[] data,byte[] start){
        return matchesAt(data,start,0);
    }

    /**
     * Null input returns null; a null element throws NullPointerException when unboxed.
     */
    static public int[] toIntArray(final Collection<Integer> integerCollection) {
        if (integerCollection == null) {
            return null;
        }

        final int retval[] = new int[integerCollection.size()];
        int pos = 0;
        for (Iterator<Integer> iter = integerCollection.iterator(); iter.hasNext(); ) {
            retval[pos++] = iter.next();
        }
        return retval;
    }


}
