/*
 * Position control for a stream: jump to a position, skip by a delta, or read the current
 * position.
 */
package cipher;

public interface SeekableStream {
    long seekTo(long pos);
    long skip(long delta);
    long getPosition();
}
