/*
 * Output stream wrapper that catches the IOException from every write, flush and close and sets
 * the owning editor's hasErrors instead. The caller learns of a failure only when commit discards
 * the edit.
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class FaultHidingOutputStream extends FilterOutputStream {
  final Editor editor;

  FaultHidingOutputStream(Editor editor, OutputStream os) {
    super(os);
    this.editor = editor;
  }

  @Override public void write(int oneByte) {
    try {
      this.out.write(oneByte);
    } catch (IOException e) {
      editor.hasErrors = true;
    }
  }

  @Override public void write(byte[] buffer, int offset, int length) {
    try {
      // The array write is passed through in one call, rather than byte by byte as
      // FilterOutputStream would do by default.
      this.out.write(buffer, offset, length);
    } catch (IOException e) {
      editor.hasErrors = true;
    }
  }

  @Override public void close() {
    try {
      this.out.close();
    } catch (IOException e) {
      editor.hasErrors = true;
    }
  }

  @Override public void flush() {
    try {
      this.out.flush();
    } catch (IOException e) {
      editor.hasErrors = true;
    }
  }
}
