package unnamed;

import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public final class FileWriteTask extends AsyncTask<Void, Void, Void> {
	final File file;
	final byte[] bytes;
	
    public FileWriteTask(File file, byte[] bytes) {
    	this.file = file;
    	this.bytes = bytes;
	}

	protected Void doInBackground(Void... params) {
		return writeFile(params);
	}

	protected void onPostExecute(Void result) {
		showSavedToast(result);
	}

	protected void showSavedToast(Void result) {
		// Runs on the UI thread after the write attempt.
		final String message = AppConfig.context.getResources().getString(StringIds.fileSaved);
		Toast.makeText(AppConfig.context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Errors are printed and swallowed, so onPostExecute shows the saved message either way.
	 */
	protected Void writeFile(Void... params) {
		try {
			final FileOutputStream fileOut = new FileOutputStream(file);
	        fileOut.write(bytes, 0, bytes.length);
	        fileOut.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
