/*
 * An OutputStream that discards every byte; array writes route through write(int) and are dropped
 * too.
 */
package unnamed;

import java.io.OutputStream;

final class NullOutputStream extends OutputStream
{
  @Override
  public void write(int b)
  {
  }
}
