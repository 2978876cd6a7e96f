/*
 * Per-key record of a cache entry. It holds the byte length of each of its valueCount values,
 * whether a committed version exists, the editor currently writing it, and a sequence number.
 * setLengths fills the lengths from journal fields, and the two file helpers name the committed
 * and temp files for value i.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

final class Entry {
  final String key;
  final long[] lengths;

  boolean readable;
  Editor currentEditor;
  long sequenceNumber;
  final WriteBuffer cache;

  Entry(WriteBuffer cache, String key) {
    this.cache = cache;
    this.key = key;
    lengths = new long[cache.valueCount];
  }

  /**
   * Each length is preceded by a space, e.g. lengths {12, 0} give " 12 0".
   */
  public String getLengths() {
    StringBuilder result = new StringBuilder();
    for (long size : lengths) {
      result.append(' ').append(size);
    }
    return result.toString();
  }

  private void setLengths(String[] arr)
      throws IOException {
    // Needs exactly one field per value; a wrong count or a non-numeric field raises an
    // IOException quoting the whole line.
    if (arr.length != cache.valueCount) {
      throw invalidLengths(arr);
    }
    try {
      for (int i = 0; i < arr.length; i++) {
        lengths[i] = Long.parseLong(arr[i]);
      }
    } catch (NumberFormatException ex) {
      throw invalidLengths(arr);
    }
  }

  static void setLengths(Entry entry, String[] arr)
      throws IOException {
    entry.setLengths(arr);
  }

  private IOException invalidLengths(String[] arr)
      throws IOException {
    throw new IOException("unexpected journal line: " + Arrays.toString(arr));
  }

  public File getCleanFile(int i) {
    return new File(cache.directory, key + "." + i);
  }

  /**
   * Writes go to the ".tmp" name, e.g. key "a", value 0 gives "a.0.tmp" next to the committed
   * "a.0".
   */
  public File getDirtyFile(int i) {
    return new File(cache.directory, key + "." + i + ".tmp");
  }
}
