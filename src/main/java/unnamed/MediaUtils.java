package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * File names, extensions and MIME types of the media that chats send and receive, and the
 * content types of the chat protocol (text, file transfer, location).
 */
public class MediaUtils {

	/** Content type of a file-transfer message (the body is the file's XML description). */
	public static final String FILE_TRANSFER_TYPE = "application/vnd.gsma.rcs-ft-http+xml";
	/** Content type of a shared location. */
	public static final String LOCATION_TYPE = "application/vnd.gsma.rcspushlocation+xml";

	private static final Map<String, String> MIME_TYPES = new HashMap<String, String>();

	static {
		MIME_TYPES.put("jpg", "image/jpeg");
		MIME_TYPES.put("jpeg", "image/jpeg");
		MIME_TYPES.put("png", "image/png");
		MIME_TYPES.put("gif", "image/gif");
		MIME_TYPES.put("bmp", "image/bmp");
		MIME_TYPES.put("webp", "image/webp");
		MIME_TYPES.put("mp4", "audio/mp4");
		MIME_TYPES.put("3gp", "video/3gpp");
		MIME_TYPES.put("mov", "video/quicktime");
		MIME_TYPES.put("m4a", "audio/mp4");
		MIME_TYPES.put("amr", "audio/amr");
		MIME_TYPES.put("aac", "audio/aac");
		MIME_TYPES.put("mp3", "audio/mpeg");
		MIME_TYPES.put("wav", "audio/x-wav");
		MIME_TYPES.put("ogg", "audio/ogg");
		MIME_TYPES.put("pdf", "application/pdf");
		MIME_TYPES.put("doc", "application/msword");
		MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		MIME_TYPES.put("xls", "application/vnd.ms-excel");
		MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
		MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
		MIME_TYPES.put("txt", "text/plain");
		MIME_TYPES.put("vcf", "text/x-vcard");
	}

	/** "mp4" or ".mp4" as ".mp4", the form a generated file name ends with. */
	public static String toExtension(String extension) {
		if (TextUtils.isEmpty(extension)) {
			return "";
		}
		String ext = extension.toLowerCase(Locale.US);
		return ext.startsWith(".") ? ext : "." + ext;
	}

	/** The last part of a path, e.g. "/a/b/photo.jpg" gives "photo.jpg". */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		int slash = path.lastIndexOf('/');
		return slash >= 0 ? path.substring(slash + 1) : path;
	}

	/** The extension of a file name or path without the dot, or "" when there is none. */
	public static String getFileExtention(String path) {
		String name = getFileName(path);
		if (name == null) {
			return "";
		}
		int dot = name.lastIndexOf('.');
		return dot >= 0 ? name.substring(dot + 1) : "";
	}

	/** The file name without its extension, e.g. "photo.jpg" gives "photo". */
	public static String removeExtension(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * The MIME type for a file name or a bare extension ("photo.jpg" or "jpg"), or null when the
	 * type is not known.
	 */
	public static String getMimeType(String nameOrExtension) {
		if (TextUtils.isEmpty(nameOrExtension)) {
			return null;
		}
		String ext = nameOrExtension.indexOf('.') >= 0 ? getFileExtention(nameOrExtension) : nameOrExtension;
		ext = ext.toLowerCase(Locale.US);
		String type = MIME_TYPES.get(ext);
		if (type == null) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return type;
	}

	private static boolean hasPrefix(String type, String prefix) {
		return type != null && type.toLowerCase(Locale.US).startsWith(prefix);
	}

	public static boolean isImageType(String type) {
		return hasPrefix(type, "image/");
	}

	public static boolean isVideoType(String type) {
		return hasPrefix(type, "video/");
	}

	/** Audio and video play in the media player. */
	public static boolean isPlayableType(String type) {
		return hasPrefix(type, "audio/") || hasPrefix(type, "video/");
	}

	public static boolean isTextType(String type) {
		return hasPrefix(type, "text/plain");
	}

	public static boolean isLocationType(String type) {
		return hasPrefix(type, LOCATION_TYPE);
	}

	/** A file transfer, or an image, video or audio file. */
	public static boolean isMediaType(String type) {
		return hasPrefix(type, FILE_TRANSFER_TYPE) || isImageType(type) || isPlayableType(type);
	}

	/** Any other file type (pdf, office documents, ...). */
	public static boolean isDocumentType(String type) {
		return type != null && !isMediaType(type) && !isTextType(type) && !isLocationType(type);
	}

	/** Only JPEG files carry the EXIF data that is copied to a scaled copy. */
	public static boolean shouldWriteMetadata(String fileName) {
		String ext = getFileExtention(fileName).toLowerCase(Locale.US);
		return ext.equals("jpg") || ext.equals("jpeg");
	}

	/** True when the GPS or the network location provider is on. */
	public static boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return false;
		}
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * The file path of a picked item: a file URI gives its path, a content URI the media store's
	 * DATA column; null when it can't be found.
	 */
	public static String getDataPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
