/*
 * Wraps a stream so that once a bulk read reports end of stream, every later bulk read returns -1
 * without reading the wrapped stream again.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StopAtEofInputStream extends FilterInputStream {
    private boolean eofReached;

    public StopAtEofInputStream(InputStream in) {
        super(in);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if(!eofReached) {
            int result = super.read(buffer, offset, count);
            if (result != -1) {
                return result;
            }
        }
        // The flag is also set when the first read returns -1; the single-byte read() still passes
        // straight through to the wrapped stream.
        eofReached = true;
        return -1;
    }
}
