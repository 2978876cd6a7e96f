/*
 * Wraps a WriteBuffer's compaction step as a Callable so it can be handed to an executor, holding
 * the buffer's lock for the whole step.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.Callable;

class FlushTask implements Callable {
	final WriteBuffer buffer;

	FlushTask(WriteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public Object call() throws IOException {
		return flush();
	}

	/**
	 * Does nothing when the buffer has no writer; otherwise it trims, and only when a rebuild is
	 * required does it rebuild and reset opCount to zero.
	 */
	public Void flush() throws IOException {
		synchronized (buffer) {
			if (buffer.writer != null) {
				buffer.trimToSize();
				if (buffer.rebuildRequired()) {
					buffer.rebuild();
					buffer.opCount = 0;
				}
			}
			return null;
		}
	}
}
