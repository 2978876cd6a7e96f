/*
 * Byte buffer for a line that spans several reads; toString decodes it in the reader's charset
 * after dropping one trailing carriage return.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

class LineBuffer extends ByteArrayOutputStream {
  final LineReader lineReader;

  LineBuffer(LineReader r, int i) {
    super(i);
    lineReader = r;
  }

  @Override public String toString() {
    // The CR is dropped here because it can arrive in an earlier fill than the LF, e.g. bytes
    // "ab\r" then "\n" give "ab".
    int length = (count > 0 && buf[count - 1] == '\r') ? count - 1 : count;
    try {
      return new String(buf, 0, length, lineReader.charset.name());
    } catch (UnsupportedEncodingException e) {
      throw new AssertionError(e); // Since we control the charset this will never happen.
    }
  }
}
