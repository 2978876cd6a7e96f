/*
 * Handler callback that reacts only to message what 5, by choosing a file for a new audio
 * recording and starting the recording into it. Every message, handled or not, returns false.
 */
package unnamed;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import tj.tcell.client.android.phone.common.ui.messaging.im.IMActivity;

public class AudioFileHandler implements Handler.Callback {

	final IMActivity activity;

	public AudioFileHandler(IMActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			// stateFlag is set before the path is built and the recording starts.
			activity.stateFlag = true;
			File file;
			// With external storage mounted, the name is built from the current time in
			// milliseconds and ends in ".mp4". Otherwise a generated media name is placed in the
			// same folder layout under app-private files.
			if (Utils.isExternalStorageMounted()) {
				String filename = "MyVexaAudio_" + System.currentTimeMillis() + "_"
						+ "." + "mp4";
				String tempUri = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/Vexa/Vexa Audios/";
				// The folder is created if needed before the File object is built inside it.
				ImManager.ensureDirectoryExists(tempUri);
				file = new File(tempUri, filename);
			} else {
				String filename = Utils.generateMediaFileName(MediaUtils
						.toExtension("mp4"));

				String tempUri = activity
								.getFilesDir()
								.getAbsolutePath() + "/Vexa/Vexa Audios/";
				ImManager.ensureDirectoryExists(tempUri);
				file = new File(tempUri, filename);
			}

			// lastMediaPath keeps the chosen path on the activity, and startRecordingFrom is given
			// that same field.
			activity.lastMediaPath = file.getPath();
			IMActivity.startRecordingFrom(activity, activity.lastMediaPath);
			break;
		}
		// Returning false lets the Handler's own handleMessage also run for this message.
		return false;
	}
}
