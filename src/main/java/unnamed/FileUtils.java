package unnamed;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on external storage: existence, directories, and copying a bundled resource out to a
 * file (the video call's no-camera image).
 */
public class FileUtils {

	/** The run-in-background choice that ViewPhoneContactActivity stores for the account. */
	public static boolean runInBackgroundEnabled;

	public static boolean fileExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Makes the directory, given relative to external storage (e.g. "App/Images"), if it is not
	 * there yet. True when it exists afterwards.
	 */
	public static boolean ensureDirectory(String relativeDir) {
		File dir = new File(Environment.getExternalStorageDirectory(), relativeDir);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Copies the app resource of this name (a raw resource, else a drawable) to the file at path.
	 */
	public static void writeResourceTo(String resourceName, String path) throws IOException {
		Resources resources = AppConfig.context.getResources();
		String packageName = AppConfig.context.getPackageName();
		int id = resources.getIdentifier(resourceName, "raw", packageName);
		if (id == 0) {
			id = resources.getIdentifier(resourceName, "drawable", packageName);
		}
		if (id == 0) {
			throw new IOException("no resource " + resourceName);
		}
		InputStream in = resources.openRawResource(id);
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}
}
