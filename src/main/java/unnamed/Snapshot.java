/*
 * Read-only view of one cache entry at a given sequence number, holding one open input stream and
 * one length per value. Callers read through getInputStream and then must call close, which
 * quietly closes every stream.
 */
package unnamed;

import java.io.Closeable;
import java.io.InputStream;

public final class Snapshot implements Closeable {
  private final String key;
  private final long sequenceNumber;
  private final InputStream[] ins;
  private final long[] lengths;
  final WriteBuffer cache;

  Snapshot(WriteBuffer cache, String key, long sequenceNumber, InputStream[] ins, long[] lengths) {
    this.cache = cache;
    this.key = key;
    this.sequenceNumber = sequenceNumber;
    this.ins = ins;
    this.lengths = lengths;
  }

  public InputStream getInputStream(int i) {
    // An index outside the value count throws ArrayIndexOutOfBoundsException.
    return ins[i];
  }

  @Override public void close() {
    for (InputStream in : ins) {
      CacheIoUtil.closeQuietly(in);
    }
  }
}
