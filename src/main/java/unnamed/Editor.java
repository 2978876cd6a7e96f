/*
 * Write handle for one cache entry, valid only while the entry's currentEditor points to it.
 * newOutputStream opens a stream onto value i's temp file and wraps it so I/O errors set hasErrors
 * instead of throwing. commit or abort then hands the result to WriteBuffer.completeEdit.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Editor {
  final Entry entry;
  final boolean[] written;
  private boolean closed;
  final WriteBuffer cache;
  boolean hasErrors;

  Editor(WriteBuffer cache, Entry entry) {
    this.cache = cache;
    this.entry = entry;
    // Per-value written flags exist only for an entry that has never been readable; an already
    // readable entry gets null.
    written = entry.readable ? null : new boolean[cache.valueCount];
  }

  public OutputStream newOutputStream(int i) {
    if (i < 0 || i >= cache.valueCount) {
      throw new IllegalArgumentException("Expected index " + i + " to "
          + "be greater than 0 and less than the maximum value count "
          + "of " + cache.valueCount);
    }
    synchronized (cache) {
      // Rejects writes through an editor whose edit has already been completed or replaced.
      if (entry.currentEditor != this) {
        throw new IllegalStateException();
      }
      if (!entry.readable) {
        written[i] = true;
      }
      File file = entry.getDirtyFile(i);
      FileOutputStream outputStream;
      try {
        outputStream = new FileOutputStream(file);
      } catch (FileNotFoundException e) {
        // Attempt to recreate the cache directory.
        cache.directory.mkdirs();
        try {
          outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e2) {
          // We are unable to recover. Silently eat the writes.
          return WriteBuffer.NULL_OUTPUT_STREAM;
        }
      }
      // If the file could not be opened even after mkdirs, the writes are discarded instead.
      return new FaultHidingOutputStream(this, outputStream);
    }
  }

  public void commit() throws IOException {
    if (hasErrors) {
      // A failed write discards the edit and removes the entry.
      WriteBuffer.completeEdit(cache, this, false);
      cache.remove(entry.key);
    } else {
      WriteBuffer.completeEdit(cache, this, true);
    }
    closed = true;
  }

  public void abort() throws IOException {
    // Reports a failed edit only; unlike a failed commit, it leaves the entry in place.
    WriteBuffer.completeEdit(cache, this, false);
  }
}
