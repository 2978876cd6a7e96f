/*
 * Writes a byte array to a file on an AsyncTask worker thread, then on the UI thread shows a short
 * toast with the fileSaved string unless the write threw. doInBackground delegates to writeFile,
 * which records any failure in writeFailed, and onPostExecute reads that flag after the background
 * step has returned.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public final class FileWriteTask extends AsyncTask<Void, Void, Void> {
	final File file;
	final byte[] bytes;
	/**
	 * Stays false unless opening, writing or closing the stream throws, including a null bytes
	 * array failing on length.
	 */
	boolean writeFailed;
	
    public FileWriteTask(File file, byte[] bytes) {
    	this.file = file;
    	this.bytes = bytes;
	}

	protected Void doInBackground(Void... params) {
		return writeFile(params);
	}

	protected void onPostExecute(Void result) {
		if (!writeFailed) {
			showSavedToast(result);
		}
	}

	protected void showSavedToast(Void result) {
		final String message = AppConfig.context.getResources().getString(StringIds.fileSaved);
		Toast.makeText(AppConfig.context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Errors are printed and swallowed; onPostExecute shows the saved message only on success.
	 */
	protected Void writeFile(Void... params) {
		try {
			final FileOutputStream fileOut = new FileOutputStream(file);
			try {
		        fileOut.write(bytes, 0, bytes.length);
			} finally {
		        // Closing in finally releases the stream even when write throws, and an exception
		        // from close is caught below as a failure too.
		        fileOut.close();
			}
		}
		catch (Exception e) {
			writeFailed = true;
			e.printStackTrace();
		}
		
		return null;
	}
}
