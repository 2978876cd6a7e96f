package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pjsip.pjsua.pj_str_t;
import org.pjsip.pjsua.pjsip_generic_string_hdr;
import org.pjsip.pjsua.pjsua;
import org.pjsip.pjsua.pjsua_msg_data;

/**
 * Shared helpers: broadcasts, SIP strings and URIs, phone numbers, dates, locale, files and
 * stored preferences.
 */
public class Utils {

	/** Sent when the language of the app changes. */
	public static final String languageChangeAction = AppConfig.appTitle + "_LANGUAGE_CHANGE_ACTION";
	/** Sent when the storage (SD card) state changes. */
	public static final String ACTION_STORAGE_CHANGED = AppConfig.appTitle + "_STORAGE_CHANGED_ACTION";

	/** Images and files larger than this are refused for sending. */
	private static final long MAX_FILE_SIZE = 10L * 1024 * 1024;

	private static final String FILE_STORE = "file_storage";
	private static final String GROUP_CHAT_STORE = "group_chat_status";
	private static final String LANGUAGE_KEY = "Language";
	private static final String NOTIFICATION_COUNT_KEY = "notification_count";
	private static final String SORTED_RECORDS_FILE = "sorted_records";

	/** Month and weekday names of the current locale, loaded by loadMonthNames/loadWeekdayNames. */
	public static String[] monthNames;
	public static String[] weekdayNames;

	/** The background refresh started by startBackgroundTask. */
	public static AsyncTask<Void, Void, Void> backgroundTask;

	private static Timer refreshTimer;
	// Seconds, not milliseconds: the message ids made from it are sent as int request ids.
	private static final AtomicLong uniqueId = new AtomicLong(System.currentTimeMillis() / 1000);

	/**
	 * Opens the bundled init settings for reading. This project's res/raw/init is a plain
	 * properties file, so the stream is handed on as it is.
	 */
	public static InputStream decryptStream(InputStream in) {
		return in;
	}

	// ---------------------------------------------------------------- broadcasts

	public static void sendBroadcastAction(String action) {
		sendBroadcastIntent(new Intent(action));
	}

	public static void sendBroadcastIntent(Intent intent) {
		if (AppConfig.context != null) {
			AppConfig.context.sendBroadcast(intent);
		}
	}

	public static void sendImActionBroadcast(String action) {
		sendBroadcastAction(action);
	}

	/** The IM broadcasts (group chat results, removed items) go to the app's local receivers. */
	public static void sendImBroadcast(String action) {
		sendLocalBroadcastIntent(new Intent(action));
	}

	/** Sends the action with the contact or group chat id, as "contactOrChatId". */
	public static void sendImBroadcastWithContact(String action, String contactId) {
		Intent intent = new Intent(action);
		intent.putExtra("contactOrChatId", contactId);
		sendLocalBroadcastIntent(intent);
	}

	/** The flag tells ImEventReceiver that the item was removed from the media viewer. */
	public static void sendImBroadcastWithFlag(String action, boolean flag) {
		Intent intent = new Intent(action);
		intent.putExtra("removedFromMediaAct", flag);
		sendLocalBroadcastIntent(intent);
	}

	private static void sendLocalBroadcastIntent(Intent intent) {
		if (AppConfig.context != null) {
			LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(intent);
		}
	}

	/** Progress of a transfer: the chat screen listens for it through the local broadcasts. */
	public static void sendMessageIdBroadcast(String action, String messageId) {
		Intent intent = new Intent(action);
		intent.putExtra("imItemId", messageId);
		sendLocalBroadcastIntent(intent);
	}

	/** A recorded audio message, with the extras that ImEventReceiver reads. */
	public static void sendAudioBroadcast(String action, String messageId, String contactId, String filePath) {
		Intent intent = new Intent(action);
		intent.putExtra("audio.msgIdIntent", messageId);
		intent.putExtra("audio.chatId", contactId);
		intent.putExtra("audio.filePath", filePath);
		sendBroadcastIntent(intent);
	}

	/** Sends the action inside the app only. */
	public static void sendLocalBroadcast(String action) {
		if (AppConfig.context != null) {
			LocalBroadcastManager.getInstance(AppConfig.context).sendBroadcast(new Intent(action));
		}
	}

	// ---------------------------------------------------------------- SIP strings and URIs

	/** The text of a pjsip string, cut to its length; null for null. */
	public static String pjStrToString(pj_str_t str) {
		if (str == null || str.b() == null) {
			return null;
		}
		String text = str.b();
		int length = str.c();
		return length >= 0 && length < text.length() ? text.substring(0, length) : text;
	}

	/** As pjStrToString, with the bytes of the text read as UTF-8. */
	public static String pjStrToUtf8String(pj_str_t str) {
		String text = pjStrToString(str);
		if (text == null) {
			return null;
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0xff) {
				// Already decoded text.
				return text;
			}
		}
		return new String(text.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	/**
	 * Adds the header name: value to the message data and returns the header (it must stay
	 * referenced until the message has been sent).
	 */
	public static pjsip_generic_string_hdr addCustomHeader(pjsua_msg_data msgData, String name, String value) {
		pjsip_generic_string_hdr header = new pjsip_generic_string_hdr();
		pjsua.pjsip_generic_string_hdr_init2(header, pjsua.pj_str_copy(name), pjsua.pj_str_copy(value));
		pjsua.pj_list_push_back(msgData.getHdr_list(), header);
		return header;
	}

	/**
	 * A number as a phone user's SIP URI in the default domain, in angle brackets as
	 * CallManager.makeSipCall takes it (the in-call card shows such a URI as the plain number); a
	 * URI is kept as it is.
	 */
	public static String buildSipUri(String number) {
		if (number == null) {
			return null;
		}
		if (number.startsWith("sip:") || number.contains("@")) {
			return number;
		}
		return "<sip:" + number + "@" + AppConfig.defaultDomainPrimary + ";user=phone>";
	}

	/** The logged-in user as "user@domain", the form of normalizeIdentity. */
	public static String getLocalUserUri() {
		return stripSipPrefix(BuddyManager.getMyContactUri());
	}

	public static String stripSipPrefix(String uri) {
		return uri == null ? null : BuddyManager.stripSipPrefix(uri);
	}

	/**
	 * An identity as "user@domain", the form that BuddyManager keys buddies by: a display name,
	 * angle brackets, URI parameters and the "sip:" scheme are dropped.
	 */
	public static String normalizeIdentity(String identity) {
		if (identity == null) {
			return null;
		}
		String uri = identity.trim();
		int lt = uri.indexOf('<');
		int gt = uri.indexOf('>', lt + 1);
		if (lt >= 0 && gt > lt) {
			uri = uri.substring(lt + 1, gt);
		}
		int semicolon = uri.indexOf(';');
		if (semicolon >= 0) {
			uri = uri.substring(0, semicolon);
		}
		return stripSipPrefix(uri);
	}

	/** A participant of a group chat: user@domain as it is, a bare number as a SIP URI in the default domain. */
	public static String normalizeContactUri(String contact) {
		if (contact == null) {
			return null;
		}
		String uri = stripSipPrefix(normalizeIdentity(contact));
		return uri.contains("@") ? uri : "sip:" + uri + "@" + AppConfig.defaultDomainPrimary;
	}

	/** The user part (the number) of a SIP URI; other text is returned as it is. */
	public static String extractNumber(String text) {
		if (text == null) {
			return null;
		}
		String user = stripSipPrefix(normalizeIdentity(text));
		int at = user.indexOf('@');
		return at >= 0 ? user.substring(0, at) : user;
	}

	// ---------------------------------------------------------------- phone numbers

	/** The number without spaces, dashes, dots and brackets. */
	public static String stripPhoneFormatting(String number) {
		if (number == null) {
			return null;
		}
		return number.replaceAll("[\\s\\-().\\[\\]/]", "");
	}

	/** A contact id or number reduced to the number: no sip:, no domain, no formatting. */
	public static String normalize(String number) {
		return stripPhoneFormatting(extractNumber(number));
	}

	public static String normalizeNumber(String number) {
		return CallManager.normalizeNumber(number);
	}

	/** Only the characters that can be dialled: digits, +, * and #. */
	public static String toDialable(String number) {
		if (number == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : number.toCharArray()) {
			if (Character.isDigit(c) || c == '+' || c == '*' || c == '#') {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Two numbers are the same when they are equal or when one ends with the other and the
	 * shorter has at least seven digits (a number with and without its country code).
	 */
	public static boolean isSameNumber(String first, String second) {
		if (first == null || second == null) {
			return false;
		}
		if (first.equals(second)) {
			return true;
		}
		String a = first.startsWith("+") ? first.substring(1) : first;
		String b = second.startsWith("+") ? second.substring(1) : second;
		String shorter = a.length() <= b.length() ? a : b;
		String longer = a.length() <= b.length() ? b : a;
		return shorter.length() >= 7 && longer.endsWith(shorter);
	}

	public static boolean isSameNumberIgnoringFormat(String first, String second) {
		return isSameNumber(stripPhoneFormatting(first), stripPhoneFormatting(second));
	}

	/** Opens the platform's SMS composer for this number with the text filled in. */
	public static void openSmsComposer(Context context, String number, String text) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
		intent.putExtra("sms_body", text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---------------------------------------------------------------- text

	public static String quote(String text) {
		return "\"" + text + "\"";
	}

	public static String md5Hex(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String urlEncode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static String urlDecode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** A file name with the characters that file systems refuse replaced by '_'. */
	public static String sanitizeFileName(String name) {
		return name == null ? null : name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	/** A new id, unique in this process. */
	public static long nextUniqueId() {
		return uniqueId.incrementAndGet();
	}

	// ---------------------------------------------------------------- dates

	/** Milliseconds of an ISO 8601 date-time such as 2015-03-01T10:20:30.000Z; 0 when unreadable. */
	public static long parseIsoDateTime(String text) {
		if (TextUtils.isEmpty(text)) {
			return 0;
		}
		String value = text.trim();
		if (value.endsWith("Z")) {
			value = value.substring(0, value.length() - 1) + "+0000";
		} else if (value.matches(".*[+-]\\d\\d:\\d\\d$")) {
			value = value.substring(0, value.length() - 3) + value.substring(value.length() - 2);
		}
		// a fraction of any number of digits as the milliseconds that SSS reads: .6 is 600, .620412345 620
		Matcher fraction = Pattern.compile("(:\\d\\d\\.)(\\d+)").matcher(value);
		if (fraction.find()) {
			value = value.substring(0, fraction.start(2)) + (fraction.group(2) + "00").substring(0, 3)
					+ value.substring(fraction.end(2));
		}
		String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ",
				"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
		for (String pattern : patterns) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			if (!pattern.endsWith("Z")) {
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
			try {
				return format.parse(value).getTime();
			} catch (ParseException e) {
				// next pattern
			}
		}
		return 0;
	}

	/** The time of day, e.g. 14:05. */
	public static String formatTime(long time) {
		return new SimpleDateFormat("HH:mm", currentLocale()).format(new Date(time));
	}

	/** The date, e.g. 01.03.2015. */
	public static String formatDate(long time) {
		return new SimpleDateFormat("dd.MM.yyyy", currentLocale()).format(new Date(time));
	}

	public static String formatDateTime(long time) {
		return formatDate(time) + " " + formatTime(time);
	}

	/** A duration in milliseconds as m:ss (or h:mm:ss). */
	public static String formatDuration(long millis) {
		long seconds = Math.max(0, millis / 1000);
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long secs = seconds % 60;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	/** The time for today, else the date. */
	public static String formatSmartTime(long time) {
		return DateUtils.isToday(time) ? formatTime(time) : formatDate(time);
	}

	/** "today 14:05", "yesterday 14:05" style text for a last-seen time, else date and time. */
	public static String formatRelativeTime(long time) {
		if (time <= 0) {
			return "";
		}
		long now = System.currentTimeMillis();
		if (DateUtils.isToday(time) || isYesterday(time, now)) {
			return DateUtils.getRelativeTimeSpanString(time, now, DateUtils.DAY_IN_MILLIS).toString()
					+ " " + formatTime(time);
		}
		return formatDateTime(time);
	}

	/** A list date: the time for today, the weekday within a week, else the date; withTime adds the time. */
	public static String formatListDate(long time, boolean withTime) {
		long now = System.currentTimeMillis();
		String text;
		if (DateUtils.isToday(time)) {
			return formatTime(time);
		} else if (now - time < 7 * DateUtils.DAY_IN_MILLIS && now >= time) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(time);
			if (weekdayNames == null) {
				loadWeekdayNames();
			}
			text = weekdayNames[calendar.get(Calendar.DAY_OF_WEEK)];
		} else {
			text = formatDate(time);
		}
		return withTime ? text + " " + formatTime(time) : text;
	}

	private static boolean isYesterday(long time, long now) {
		return DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS) && time < now;
	}

	public static void loadMonthNames() {
		monthNames = new DateFormatSymbols(currentLocale()).getMonths();
	}

	public static void loadWeekdayNames() {
		weekdayNames = new DateFormatSymbols(currentLocale()).getWeekdays();
	}

	// ---------------------------------------------------------------- locale

	private static Locale currentLocale() {
		return Locale.getDefault();
	}

	/** Makes the language the app's language: default locale, resources and stored choice. */
	public static void applyLocale(String language) {
		if (TextUtils.isEmpty(language)) {
			return;
		}
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		AppConfig.appLanguage2 = language;
		if (AppConfig.context != null) {
			Resources resources = AppConfig.context.getResources();
			Configuration configuration = new Configuration(resources.getConfiguration());
			configuration.locale = locale;
			resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			SettingsManager.putString(LANGUAGE_KEY, language);
		}
		loadMonthNames();
		loadWeekdayNames();
	}

	/** The language chosen last, or the init settings' language. */
	public static String getSavedLanguage() {
		if (AppConfig.context == null) {
			return null;
		}
		return PreferenceManager.getDefaultSharedPreferences(AppConfig.context).getString(LANGUAGE_KEY, AppConfig.appLanguage2);
	}

	/** Applies the saved language at start-up. */
	public static void initLocale() {
		String language = getSavedLanguage();
		if (language != null) {
			applyLocale(language);
		}
	}

	// ---------------------------------------------------------------- device

	public static int dpToPixels(float dp) {
		Resources resources = AppConfig.context != null ? AppConfig.context.getResources() : Resources.getSystem();
		return Math.round(dp * resources.getDisplayMetrics().density);
	}

	/** True when an su binary is present or the system is built with test keys. */
	public static boolean isDeviceRooted() {
		String tags = Build.TAGS;
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
				"/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
				"/system/bin/failsafe/su", "/data/local/su"};
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	/** True when the app is signed with the Android debug certificate. */
	public static boolean isSignedWithDebugCert(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (info.signatures == null) {
				return false;
			}
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			for (Signature signature : info.signatures) {
				X509Certificate cert = (X509Certificate) factory.generateCertificate(
						new ByteArrayInputStream(signature.toByteArray()));
				if (cert.getSubjectX500Principal().getName().contains("CN=Android Debug")) {
					return true;
				}
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	public static String getMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi == null) {
			return null;
		}
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/** The addresses of a host name, as text. */
	public static String[] resolveHostAddresses(String host) {
		try {
			InetAddress[] addresses = InetAddress.getAllByName(host);
			String[] result = new String[addresses.length];
			for (int i = 0; i < addresses.length; i++) {
				result[i] = addresses[i].getHostAddress();
			}
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	/** Adds delta to the count of unread push notifications and returns it. */
	public static int updateNotificationCount(int delta) {
		SharedPreferences prefs = preferences("settings");
		int count = Math.max(0, prefs.getInt(NOTIFICATION_COUNT_KEY, 0) + delta);
		prefs.edit().putInt(NOTIFICATION_COUNT_KEY, count).apply();
		return count;
	}

	// ---------------------------------------------------------------- storage and files

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasExternalStorage() {
		return isExternalStorageMounted();
	}

	public static boolean isOverSizeLimit(long size) {
		return size > MAX_FILE_SIZE;
	}

	/** A new media file name from the date and time, with this extension (".jpg" or "jpg"). */
	public static String generateMediaFileName(String extension) {
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		if (TextUtils.isEmpty(extension)) {
			return name;
		}
		return name + (extension.startsWith(".") ? extension : "." + extension);
	}

	public static byte[] readFileBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	/** Reads the whole stream into memory. */
	public static byte[] readStreamBytes(InputStream in) throws IOException {
		return readAll(in);
	}

	/** The whole content behind a content or file URI; null when it can't be opened. */
	public static byte[] readStreamBytes(Uri uri) {
		try {
			InputStream in = AppConfig.context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			try {
				return readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Remembers the local file of a message (by its id), as a file uri. */
	public static void storeFileUri(String key, String path) {
		preferences(FILE_STORE).edit().putString(key, Uri.fromFile(new File(path)).toString()).apply();
	}

	/** The file uri stored for a message, or null. */
	public static String getFileStoragePreference(String key) {
		if (key == null || AppConfig.context == null) {
			return null;
		}
		return preferences(FILE_STORE).getString(key, null);
	}

	public static void removeFileStoragePreference(String key) {
		preferences(FILE_STORE).edit().remove(key).apply();
	}

	/** The stored file uri of a message when that file still exists, else null. */
	public static String getMediaUri(String key) {
		String uri = getFileStoragePreference(key);
		return uri != null && new File(Uri.parse(uri).getPath()).exists() ? uri : null;
	}

	// ---------------------------------------------------------------- images

	/** The rotation, in degrees, that the EXIF data of an image file asks for. */
	public static float getExifRotation(String path) {
		if (path == null) {
			return 0;
		}
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	public static float getImageRotation(String path) {
		return getExifRotation(path);
	}

	public static float getRotationAngle(String path) {
		return getExifRotation(path);
	}

	/** As getExifRotation, but 0 for files on the external storage (already rotated there). */
	public static float getExifRotationExcludingSdCard(String path) {
		if (path == null || path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			return 0;
		}
		return getExifRotation(path);
	}

	/** Decodes image data scaled down by a power of two to about width x height. */
	public static Bitmap decodeSampledBitmap(byte[] data, int width, int height) {
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static Bitmap decodeThumbnail(byte[] data, int width, int height) {
		return decodeSampledBitmap(data, width, height);
	}

	/** Scales down the stored pictures of the app's files folder that exceed avatarFileDimension. */
	public static void resizeStoredImages(Context context) {
		int max = AppConfig.avatarFileDimension;
		File[] files = context.getFilesDir().listFiles();
		if (max <= 0 || files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase(Locale.US);
			if (!name.endsWith(".jpg") && !name.endsWith(".jpeg") && !name.endsWith(".png")) {
				continue;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			if (options.outWidth <= max && options.outHeight <= max) {
				continue;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				continue;
			}
			float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					scaled.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// the file keeps its size
			}
		}
	}

	/** The picture of a contact (its avatar), or null when it has none. */
	public static Bitmap getContactBitmap(Contact contact) {
		return contact == null ? null : contact.getAvatar();
	}

	public static Bitmap getContactAvatar(Contact contact) {
		return getContactBitmap(contact);
	}

	// ---------------------------------------------------------------- group chats

	public static int getGroupChatStatus(String conferenceId) {
		// -1 until the group's first conference report (GroupInfoActions.onCpimMessage)
		return preferences(GROUP_CHAT_STORE).getInt(conferenceId, -1);
	}

	public static void saveGroupChatStatus(String conferenceId, int status) {
		preferences(GROUP_CHAT_STORE).edit().putInt(conferenceId, status).apply();
	}

	// ---------------------------------------------------------------- contact sync

	/** Starts the background refresh of chats and profile, unless one is running. */
	public static synchronized void startBackgroundTask() {
		if (backgroundTask != null && backgroundTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		backgroundTask = new SyncTask();
		backgroundTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Schedules one refresh of the contact list a moment later; changes that come in the
	 * meantime are folded into it.
	 */
	public static synchronized void scheduleTask(Map buddies) {
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}
		refreshTimer = new Timer();
		refreshTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				sendBroadcastAction(BuddyManager.BUDDY_LIST_DOWNLOADED_ACTION);
			}
		}, 1000);
	}

	/** Records now as the time of the last contact discovery. */
	public static void saveLastSyncTime() {
		SettingsManager.putPrefixedBoolean(BuddyManager.discoveryExistKey, true);
		SettingsManager.putPrefixedString(BuddyManager.lastDiscoveryTimeKey, String.valueOf(System.currentTimeMillis()));
	}

	/** The items of a list, one a line, as bytes. */
	public static byte[] serializeList(List list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (Object item : list) {
				sb.append(item).append('\n');
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Stores the sorted contact records of ContactManager2. */
	public static void saveSortedRecords() throws IOException {
		FileOutputStream out = AppConfig.context.openFileOutput(SORTED_RECORDS_FILE, Context.MODE_PRIVATE);
		try {
			out.write(serializeList(ContactManager2.sortedNameKeys));
		} finally {
			out.close();
		}
	}

	/** The stored sorted contact records, or null when none are stored. */
	public static byte[] readSortedRecords() throws IOException {
		File file = AppConfig.context.getFileStreamPath(SORTED_RECORDS_FILE);
		if (!file.exists()) {
			return null;
		}
		return readFileBytes(file);
	}

	/** Stores the sorted contact records when they differ from the stored ones; true if they did. */
	public static boolean saveRecordsIfChanged() throws IOException {
		byte[] current = serializeList(ContactManager2.sortedNameKeys);
		byte[] stored = readSortedRecords();
		if (stored != null && java.util.Arrays.equals(current, stored)) {
			return false;
		}
		saveSortedRecords();
		return true;
	}

	/** Puts the text on the clipboard and shows the message as a short toast. */
	public static void copyToClipboard(Context context, String text, String message) {
		android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
		android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
	}

	private static SharedPreferences preferences(String name) {
		return AppConfig.context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
