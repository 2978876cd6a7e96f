/*
 * Writer that turns written characters into debug log lines under a fixed tag. Characters collect
 * in a buffer until a newline, which logs the buffer and clears it.
 */
package unnamed;

import android.util.Log;

import java.io.Writer;

public class LogWriter extends Writer {
    private final String tag;

    private StringBuilder buf = new StringBuilder(128);

    public LogWriter(String tag) {
        this.tag = tag;
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] buffer, int offset, int count) {
        for (int i = 0; i < count; i++) {
            char c = buffer[offset + i];
            if (c == '\n') {
                flushLine();
            } else {
                buf.append(c);
            }
        }
    }

    /**
     * An empty buffer is skipped, so blank lines log nothing. flush and close emit a trailing
     * partial line: writing "a\n\nb" logs "a" and keeps "b" until flush.
     */
    private void flushLine() {
        if (buf.length() > 0) {
            Log.d(tag, buf.toString());
            buf.delete(0, buf.length());
        }
    }
}
