/*
 * Combines the stream cipher contract with seeking and adds no methods of its own.
 */
package cipher;

public interface SeekableStreamCipher extends StreamCipher, SeekableStream {
}
