package unnamed;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Disk cache of bounded size: each entry is a key with {@code valueCount} values, each value a
 * file in {@code directory}. A journal file records edits (DIRTY), commits (CLEAN), removals
 * (REMOVE) and reads (READ), so the cache is rebuilt from it on open. When the values together
 * exceed {@code maxSize}, the least recently used entries are removed in the background
 * ({@link FlushTask}). Entries are written through an {@link Editor} and read as a
 * {@link Snapshot}.
 */
public final class WriteBuffer implements Closeable {
  static final String JOURNAL_FILE = "journal";
  static final String JOURNAL_FILE_TEMP = "journal.tmp";
  static final String JOURNAL_FILE_BACKUP = "journal.bkp";
  static final String MAGIC = "libcore.io.DiskLruCache";
  static final String VERSION_1 = "1";
  static final long ANY_SEQUENCE_NUMBER = -1;
  private static final String CLEAN = "CLEAN";
  private static final String DIRTY = "DIRTY";
  private static final String REMOVE = "REMOVE";
  private static final String READ = "READ";

  /** Where writes go when the dirty file can't be opened: they are dropped. */
  static final OutputStream NULL_OUTPUT_STREAM = new NullOutputStream();

  final File directory;
  private final File journalFile;
  private final File journalFileTmp;
  private final File journalFileBackup;
  private final int appVersion;
  private long maxSize;
  final int valueCount;
  private long size = 0;
  Writer writer;
  private final LinkedHashMap<String, Entry> lruEntries =
      new LinkedHashMap<String, Entry>(0, 0.75f, true);
  int opCount;

  /** Each committed edit gets the next number; a snapshot is stale once its entry's differs. */
  private long nextSequenceNumber = 0;

  /** One background thread trims the cache and rebuilds the journal. */
  final ThreadPoolExecutor executorService =
      new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
  private final FlushTask cleanupCallable = new FlushTask(this);

  private WriteBuffer(File directory, int appVersion, int valueCount, long maxSize) {
    this.directory = directory;
    this.appVersion = appVersion;
    this.journalFile = new File(directory, JOURNAL_FILE);
    this.journalFileTmp = new File(directory, JOURNAL_FILE_TEMP);
    this.journalFileBackup = new File(directory, JOURNAL_FILE_BACKUP);
    this.valueCount = valueCount;
    this.maxSize = maxSize;
  }

  /**
   * Opens the cache in {@code directory}, creating it if none exists there.
   *
   * @param appVersion a different version than the journal's discards the cache
   * @param valueCount the number of values per entry
   * @param maxSize the most bytes the cache should use
   */
  public static WriteBuffer open(File directory, int appVersion, int valueCount, long maxSize)
      throws IOException {
    if (maxSize <= 0) {
      throw new IllegalArgumentException("maxSize <= 0");
    }
    if (valueCount <= 0) {
      throw new IllegalArgumentException("valueCount <= 0");
    }

    // A backup left by an interrupted rebuild is used unless the journal itself exists.
    File backupFile = new File(directory, JOURNAL_FILE_BACKUP);
    if (backupFile.exists()) {
      File journalFile = new File(directory, JOURNAL_FILE);
      if (journalFile.exists()) {
        backupFile.delete();
      } else {
        renameTo(backupFile, journalFile, false);
      }
    }

    WriteBuffer cache = new WriteBuffer(directory, appVersion, valueCount, maxSize);
    if (cache.journalFile.exists()) {
      try {
        cache.readJournal();
        cache.processJournal();
        if (cache.writer == null) {
          cache.writer = new BufferedWriter(
              new OutputStreamWriter(new FileOutputStream(cache.journalFile, true),
                  CacheIoUtil.US_ASCII));
        }
        return cache;
      } catch (IOException journalIsCorrupt) {
        System.out.println("WriteBuffer " + directory + " is corrupt: "
            + journalIsCorrupt.getMessage() + ", removing");
        cache.delete();
      }
    }

    directory.mkdirs();
    cache = new WriteBuffer(directory, appVersion, valueCount, maxSize);
    cache.rebuildJournal();
    return cache;
  }

  private void readJournal() throws IOException {
    LineReader reader = new LineReader(new FileInputStream(journalFile), CacheIoUtil.US_ASCII);
    try {
      String magic = reader.readLine();
      String version = reader.readLine();
      String appVersionString = reader.readLine();
      String valueCountString = reader.readLine();
      String blank = reader.readLine();
      if (!MAGIC.equals(magic)
          || !VERSION_1.equals(version)
          || !Integer.toString(appVersion).equals(appVersionString)
          || !Integer.toString(valueCount).equals(valueCountString)
          || !"".equals(blank)) {
        throw new IOException("unexpected journal header: [" + magic + ", " + version + ", "
            + valueCountString + ", " + blank + "]");
      }

      int lineCount = 0;
      while (true) {
        try {
          readJournalLine(reader.readLine());
          lineCount++;
        } catch (EOFException endOfJournal) {
          break;
        }
      }
      opCount = lineCount - lruEntries.size();

      // A truncated last line means the journal must be rewritten before appending to it.
      if (reader.isEndOfStream()) {
        rebuildJournal();
      }
    } finally {
      CacheIoUtil.closeQuietly(reader);
    }
  }

  private void readJournalLine(String line) throws IOException {
    int firstSpace = line.indexOf(' ');
    if (firstSpace == -1) {
      throw new IOException("unexpected journal line: " + line);
    }

    int keyBegin = firstSpace + 1;
    int secondSpace = line.indexOf(' ', keyBegin);
    final String key;
    if (secondSpace == -1) {
      key = line.substring(keyBegin);
      if (firstSpace == REMOVE.length() && line.startsWith(REMOVE)) {
        lruEntries.remove(key);
        return;
      }
    } else {
      key = line.substring(keyBegin, secondSpace);
    }

    Entry entry = lruEntries.get(key);
    if (entry == null) {
      entry = new Entry(this, key);
      lruEntries.put(key, entry);
    }

    if (secondSpace != -1 && firstSpace == CLEAN.length() && line.startsWith(CLEAN)) {
      String[] parts = line.substring(secondSpace + 1).split(" ");
      entry.readable = true;
      entry.currentEditor = null;
      Entry.setLengths(entry, parts);
    } else if (secondSpace == -1 && firstSpace == DIRTY.length() && line.startsWith(DIRTY)) {
      entry.currentEditor = new Editor(this, entry);
    } else if (secondSpace == -1 && firstSpace == READ.length() && line.startsWith(READ)) {
      // The get() call already moved the entry to the end of the LRU order.
    } else {
      throw new IOException("unexpected journal line: " + line);
    }
  }

  /**
   * Computes the size and drops entries that were left in an edit (their files are garbage).
   */
  private void processJournal() throws IOException {
    deleteIfExists(journalFileTmp);
    for (Iterator<Entry> i = lruEntries.values().iterator(); i.hasNext(); ) {
      Entry entry = i.next();
      if (entry.currentEditor == null) {
        for (int t = 0; t < valueCount; t++) {
          size += entry.lengths[t];
        }
      } else {
        entry.currentEditor = null;
        for (int t = 0; t < valueCount; t++) {
          deleteIfExists(entry.getCleanFile(t));
          deleteIfExists(entry.getDirtyFile(t));
        }
        i.remove();
      }
    }
  }

  /**
   * Writes a new journal without redundant lines, replacing the current one.
   */
  private synchronized void rebuildJournal() throws IOException {
    if (writer != null) {
      writer.close();
    }

    Writer w = new BufferedWriter(
        new OutputStreamWriter(new FileOutputStream(journalFileTmp), CacheIoUtil.US_ASCII));
    try {
      w.write(MAGIC);
      w.write("\n");
      w.write(VERSION_1);
      w.write("\n");
      w.write(Integer.toString(appVersion));
      w.write("\n");
      w.write(Integer.toString(valueCount));
      w.write("\n");
      w.write("\n");

      for (Entry entry : lruEntries.values()) {
        if (entry.currentEditor != null) {
          w.write(DIRTY + ' ' + entry.key + '\n');
        } else {
          w.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
        }
      }
    } finally {
      w.close();
    }

    if (journalFile.exists()) {
      renameTo(journalFile, journalFileBackup, true);
    }
    renameTo(journalFileTmp, journalFile, false);
    journalFileBackup.delete();

    writer = new BufferedWriter(
        new OutputStreamWriter(new FileOutputStream(journalFile, true), CacheIoUtil.US_ASCII));
  }

  /** Rebuilds the journal; called by {@link FlushTask}. */
  void rebuild() throws IOException {
    rebuildJournal();
  }

  private static void deleteIfExists(File file) throws IOException {
    if (file.exists() && !file.delete()) {
      throw new IOException();
    }
  }

  private static void renameTo(File from, File to, boolean deleteDestination) throws IOException {
    if (deleteDestination) {
      deleteIfExists(to);
    }
    if (!from.renameTo(to)) {
      throw new IOException();
    }
  }

  /**
   * Returns a snapshot of the entry named {@code key}, or null if it doesn't exist or is not
   * readable. A returned entry becomes the most recently used.
   */
  public synchronized Snapshot get(String key) throws IOException {
    checkNotClosed();
    validateKey(key);
    Entry entry = lruEntries.get(key);
    if (entry == null) {
      return null;
    }

    if (!entry.readable) {
      return null;
    }

    // Open all streams at once, so a later edit can't hand out a mix of old and new values.
    InputStream[] ins = new InputStream[valueCount];
    try {
      for (int i = 0; i < valueCount; i++) {
        ins[i] = new FileInputStream(entry.getCleanFile(i));
      }
    } catch (FileNotFoundException e) {
      // A file must have been deleted manually!
      for (int i = 0; i < valueCount; i++) {
        if (ins[i] != null) {
          CacheIoUtil.closeQuietly(ins[i]);
        } else {
          break;
        }
      }
      return null;
    }

    opCount++;
    writer.append(READ + ' ' + key + '\n');
    if (rebuildRequired()) {
      executorService.submit(cleanupCallable);
    }

    return new Snapshot(this, key, entry.sequenceNumber, ins, entry.lengths);
  }

  /**
   * Returns an editor for the entry named {@code key}, or null if another edit is in progress.
   */
  public Editor edit(String key) throws IOException {
    return edit(key, ANY_SEQUENCE_NUMBER);
  }

  private synchronized Editor edit(String key, long expectedSequenceNumber) throws IOException {
    checkNotClosed();
    validateKey(key);
    Entry entry = lruEntries.get(key);
    if (expectedSequenceNumber != ANY_SEQUENCE_NUMBER && (entry == null
        || entry.sequenceNumber != expectedSequenceNumber)) {
      return null; // Snapshot is stale.
    }
    if (entry == null) {
      entry = new Entry(this, key);
      lruEntries.put(key, entry);
    } else if (entry.currentEditor != null) {
      return null; // Another edit is in progress.
    }

    Editor editor = new Editor(this, entry);
    entry.currentEditor = editor;

    // Flush the journal before creating files to prevent file leaks.
    writer.write(DIRTY + ' ' + key + '\n');
    writer.flush();
    return editor;
  }

  public File getDirectory() {
    return directory;
  }

  public synchronized long getMaxSize() {
    return maxSize;
  }

  /** The number of bytes the values of this cache use now. */
  public synchronized long size() {
    return size;
  }

  /**
   * Ends the edit of {@code editor}: on success its dirty files become the entry's values (an
   * entry created by this edit needs every value written); otherwise they are deleted.
   */
  static void completeEdit(WriteBuffer cache, Editor editor, boolean success) throws IOException {
    cache.completeEdit(editor, success);
  }

  private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
    Entry entry = editor.entry;
    if (entry.currentEditor != editor) {
      throw new IllegalStateException();
    }

    // If this edit is creating the entry for the first time, every index must have a value.
    if (success && !entry.readable) {
      for (int i = 0; i < valueCount; i++) {
        if (!editor.written[i]) {
          editor.abort();
          throw new IllegalStateException("Newly created entry didn't create value for index " + i);
        }
        if (!entry.getDirtyFile(i).exists()) {
          editor.abort();
          return;
        }
      }
    }

    for (int i = 0; i < valueCount; i++) {
      File dirty = entry.getDirtyFile(i);
      if (success) {
        if (dirty.exists()) {
          File clean = entry.getCleanFile(i);
          dirty.renameTo(clean);
          long oldLength = entry.lengths[i];
          long newLength = clean.length();
          entry.lengths[i] = newLength;
          size = size - oldLength + newLength;
        }
      } else {
        deleteIfExists(dirty);
      }
    }

    opCount++;
    entry.currentEditor = null;
    if (entry.readable | success) {
      entry.readable = true;
      writer.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
      if (success) {
        entry.sequenceNumber = nextSequenceNumber++;
      }
    } else {
      lruEntries.remove(entry.key);
      writer.write(REMOVE + ' ' + entry.key + '\n');
    }
    writer.flush();

    if (size > maxSize || rebuildRequired()) {
      executorService.submit(cleanupCallable);
    }
  }

  /**
   * The journal is rebuilt when it has at least 2000 operations and that is at least as many as
   * there are entries, i.e. half of it is redundant.
   */
  boolean rebuildRequired() {
    final int redundantOpCompactThreshold = 2000;
    return opCount >= redundantOpCompactThreshold
        && opCount >= lruEntries.size();
  }

  /**
   * Removes the entry named {@code key} if it exists and is not being edited.
   *
   * @return true if an entry was removed
   */
  public synchronized boolean remove(String key) throws IOException {
    checkNotClosed();
    validateKey(key);
    Entry entry = lruEntries.get(key);
    if (entry == null || entry.currentEditor != null) {
      return false;
    }

    for (int i = 0; i < valueCount; i++) {
      File file = entry.getCleanFile(i);
      if (file.exists() && !file.delete()) {
        throw new IOException("failed to delete " + file);
      }
      size -= entry.lengths[i];
      entry.lengths[i] = 0;
    }

    opCount++;
    writer.append(REMOVE + ' ' + key + '\n');
    lruEntries.remove(key);

    if (rebuildRequired()) {
      executorService.submit(cleanupCallable);
    }

    return true;
  }

  public synchronized boolean isClosed() {
    return writer == null;
  }

  private void checkNotClosed() {
    if (writer == null) {
      throw new IllegalStateException("cache is closed");
    }
  }

  /** Writes the journal to disk. */
  public synchronized void flush() throws IOException {
    checkNotClosed();
    trimToSize();
    writer.flush();
  }

  /** Closes the cache; edits in progress are aborted. */
  public synchronized void close() throws IOException {
    if (writer == null) {
      return; // Already closed.
    }
    for (Entry entry : new ArrayList<Entry>(lruEntries.values())) {
      if (entry.currentEditor != null) {
        entry.currentEditor.abort();
      }
    }
    trimToSize();
    writer.close();
    writer = null;
  }

  /** Removes least recently used entries until the cache fits in maxSize. */
  void trimToSize() throws IOException {
    while (size > maxSize) {
      Map.Entry<String, Entry> toEvict = lruEntries.entrySet().iterator().next();
      remove(toEvict.getKey());
    }
  }

  /** Closes the cache and deletes everything in its directory. */
  public void delete() throws IOException {
    close();
    CacheIoUtil.deleteContents(directory);
  }

  /** A key is a journal word and a file name: no spaces or line breaks. */
  private void validateKey(String key) {
    if (key.contains(" ") || key.contains("\n") || key.contains("\r")) {
      throw new IllegalArgumentException("keys must not contain spaces or newlines: \"" + key + "\"");
    }
  }
}
