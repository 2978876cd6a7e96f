package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Buffers input from an {@link java.io.InputStream} for reading lines.
 *
 * <p>A line ends with "\n" or "\r\n". End of input is reported by throwing {@code
 * EOFException}. An unterminated line at end of input is not returned; the caller
 * may use {@code isEndOfStream()} to detect it after catching the {@code EOFException}.
 *
 * <p>Only the charset {@code CacheIoUtil.CHARSET} is accepted.
 */
class LineReader implements Closeable {
  private static final byte CR = (byte) '\r';
  private static final byte LF = (byte) '\n';
  final Charset charset;
  private final InputStream inputStream;
  private byte[] buf;
  private int pos;
  private int end;

  /**
   * Constructs a new {@code LineReader} with the specified capacity.
   * @param in the {@code InputStream} to read data from.
   * @param bufferSize the capacity of the new internal buffer, in bytes.
   * @throws NullPointerException if {@code in == null} or {@code charset == null}.
   * @throws IllegalArgumentException if {@code bufferSize < 0} or the charset is not supported.
   */
  public LineReader(InputStream in, int bufferSize, Charset charset) {
    if (in == null || charset == null) {
      throw new NullPointerException();
    }
    if (bufferSize < 0) {
      throw new IllegalArgumentException("capacity <= 0");
    }
    if (!charset.equals(CacheIoUtil.CHARSET)) {
      throw new IllegalArgumentException("Unsupported encoding");
    }

    this.inputStream = in;
    this.charset = charset;
    buf = new byte[bufferSize];
  }

  /**
   * Constructs a new {@code LineReader} with a buffer of 8192 bytes.
   *
   * @param in the {@code InputStream} to read data from.
   * @param charset the encoding used for reading the lines.
   * @throws NullPointerException if {@code in == null} or {@code charset == null}.
   */
  public LineReader(InputStream in, Charset charset) {
    this(in, 8192, charset);
  }

  /**
   * Closes this reader. This implementation closes the buffered source stream and releases the
   * buffer. Nothing happens if this reader is already closed.
   *
   * @throws IOException if an error occurs while closing this reader.
   */
  @Override public void close() throws IOException {
    // Locking on the stream stops close from running in the middle of readLine.
    synchronized (this.inputStream) {
      if (buf != null) {
        buf = null;
        inputStream.close();
      }
    }
  }

  /**
   * Returns the next line in the stream.
   *
   * @return the next line from the stream without line termination characters.
   * @throws java.io.EOFException when the end of the stream is reached.
   * @throws IOException if this reader is closed or reading fails.
   */
  public String readLine() throws IOException {
    synchronized (this.inputStream) {
      // Read more data if we are at the end of the buffered data.
      // Though it's an error to read after an exception, we will let {@code fill()}
      // throw again if that happens; thus we need to handle end == -1 as well as end == pos.
      if (buf == null) {
        throw new IOException("LineReader is closed");
      }
      // fill either restarts the buffer at index 0 or throws EOFException.
      if (pos >= end) {
        fill();
      }
      // Try to find LF in the buffered data and return the line if successful.
      for (int i = pos; i != end; ++i) {
        if (buf[i] == LF) {
          // A CR right before the LF is dropped, e.g. bytes "ab\r\n" give "ab".
          int lineEnd = (i != pos && buf[i - 1] == CR) ? i - 1 : i;
          String res = new String(buf, pos, lineEnd - pos, charset.name());
          // pos moves past the LF so the next call starts on the following line.
          pos = i + 1;
          return res;
        }
      }

      // Let's anticipate up to 80 characters on top of those already read.
      ByteArrayOutputStream out = new LineBuffer(this, end - pos + 80);

      while (true) {
        out.write(buf, pos, end - pos);
        // Mark unterminated line in case fill() throws EOFException or IOException.
        end = -1;
        fill();
        // Try to find LF in the buffered data and return the line if successful.
        for (int i = pos; i != end; ++i) {
          if (buf[i] == LF) {
            // A CR left at the end of the copied bytes, even one from the previous fill, is
            // trimmed by LineBuffer.toString.
            if (i != pos) {
              out.write(buf, pos, i - pos);
            }
            pos = i + 1;
            return out.toString();
          }
        }
      }
    }
  }

  /**
   * @return true if there is an unterminated line at the end of the stream.
   */
  public boolean isEndOfStream() {
    return end == -1;
  }

  /**
   * Always reads into index 0 and overwrites anything before pos, so leftovers must be copied out
   * first.
   */
  private void fill() throws IOException {
    int result = inputStream.read(buf, 0, buf.length);
    if (result == -1) {
      throw new EOFException();
    }
    pos = 0;
    end = result;
  }
}
