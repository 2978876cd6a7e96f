package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Small file and stream helpers of the disk cache ({@link WriteBuffer}).
 */
final class CacheIoUtil {
  static final Charset US_ASCII = Charset.forName("US-ASCII");
  /** The only charset that the journal's {@link LineReader} accepts. */
  static final Charset CHARSET = US_ASCII;

  private CacheIoUtil() {
  }

  /**
   * Deletes the contents of {@code dir} recursively; throws if a file can't be deleted.
   */
  static void deleteContents(File dir) throws IOException {
    File[] files = dir.listFiles();
    if (files == null) {
      throw new IOException("not a readable directory: " + dir);
    }
    for (File file : files) {
      if (file.isDirectory()) {
        deleteContents(file);
      }
      if (!file.delete()) {
        throw new IOException("failed to delete file: " + file);
      }
    }
  }

  static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (RuntimeException rethrown) {
        throw rethrown;
      } catch (Exception ignored) {
      }
    }
  }
}
