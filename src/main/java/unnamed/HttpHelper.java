/*
 * Builds and runs HTTP and HTTPS requests over HttpURLConnection: XML posts, multipart uploads,
 * in-memory downloads and a connectivity probe. Results come back as a raw connection, a first
 * response line, or an HttpResponse holding a status code and body. Every request method starts
 * the same way: it parses the URL and, for https with AppConfig.serverAuthIgnored set, rebuilds
 * the shared trustAllSocketFactory through trustAllCertificates and attaches it with applyTrustAll
 * and allowAllVerifier. Besides real HTTP codes, the HttpResponse methods report 1 or 2 when the
 * connection cannot be opened and 700 when the exchange throws. Some calls read and write static
 * state in AccountManager, BuddyManager and RegistrationManager, so a cookie captured by one
 * request becomes a header in a later one.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import unnamed.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.pjsip.pjsua.Callback;

/**
 * All fields and methods are static, so callers use the class directly and never need an instance.
 */
public class HttpHelper extends Callback {

	private static final String logTag = AppConfig.appName;
	public static int shortTimeout = 2000;
	public static int mediumTimeout = 10000;
	public static int longTimeout = 25000;
	public static int maxTimeout = 50000;

	/**
	 * One shared verifier instance is handed to every HTTPS connection opened while
	 * AppConfig.serverAuthIgnored is set.
	 */
	final static HostnameVerifier allowAllVerifier = new AllowAllHostnameVerifier();
	/**
	 * Shared by all requests and replaced on each trustAllCertificates call; it stays null until
	 * the first successful init and keeps its last value if a later init throws.
	 */
	private static SSLSocketFactory trustAllSocketFactory;

	/**
	 * Builds a fresh TLS SSLContext around a TrustAllManager and publishes its socket factory in
	 * trustAllSocketFactory. Every HTTPS request made while AppConfig.serverAuthIgnored is set
	 * calls this again, so the context is rebuilt per request rather than cached.
	 */
	private static void trustAllCertificates() {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCertificates = new TrustManager[] { new TrustAllManager() };
		// Install the all-trusting trust manager
		SSLContext sc;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCertificates, new SecureRandom());
			trustAllSocketFactory = sc.getSocketFactory();
		} catch (Exception e) {
			// A failed getInstance or init is only printed and leaves trustAllSocketFactory as it
			// was, so applyTrustAll falls back to the connection's default factory while the field
			// is still null.
			e.printStackTrace();
		}
	}

	/**
	 * Must run before the connection connects, because the socket factory is only consulted when
	 * the TLS socket is created; with a null factory the connection keeps its default.
	 */
	private static void applyTrustAll(HttpsURLConnection connection) {
		if (trustAllSocketFactory != null) {
			connection.setSSLSocketFactory(trustAllSocketFactory);
		}
	}

	/**
	 * Returns a configured but unconnected GET connection; the caller sends the request by asking
	 * for the response. Returns null when the URL is malformed or openConnection throws, so
	 * callers must check for null before use.
	 */
	public static HttpURLConnection openGetConnection(String sUrl) {
		URL url = null;
		HttpURLConnection httpUrlConnection = null;

		// This sets a process-wide system property, so turning keep-alive off here also affects
		// every later HttpURLConnection in the app, not only this one.
		System.setProperty("http.keepAlive", "false");
		try {
			try {
				// A malformed URL is printed and leaves url null, which skips all setup below and
				// makes the method return null.
				url = new URL(sUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			if (url != null) {
				if (url.getProtocol().toLowerCase().equals("https")) {
					if (AppConfig.serverAuthIgnored) {
						trustAllCertificates();
					}
					HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
					if (AppConfig.serverAuthIgnored) {
						applyTrustAll(httpsUrlConnection);
						httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
					}
					httpUrlConnection = httpsUrlConnection;
				} else {
					httpUrlConnection = (HttpURLConnection) url.openConnection();
				}
				httpUrlConnection.setDefaultUseCaches(false);
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setRequestProperty("Pragma", "no-cache");
				httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
				httpUrlConnection.setRequestProperty("User-Agent", "Chi Gap Android");
				// The language header is read from the stored "Language" setting in upper case
				// through SettingsManager.getStringUpper on every call.
				httpUrlConnection.setRequestProperty("Accept-Language", SettingsManager.getStringUpper("Language"));
			}
		} catch (IOException e) {
			logError(logTag, "Exception occurred while making http get request!", e);
		}

		return httpUrlConnection;
	}

	/**
	 * Does the same as openGetConnection and also logs the URL. It sets only Accept-Language,
	 * without the no-cache flags, cache headers or User-Agent, so the connection's default caching
	 * settings apply.
	 */
	public static HttpURLConnection openGetConnectionWithLog(String sUrl) {
		logDebug("makeHttpGetRequest", "entered");
		URL url = null;
		HttpURLConnection httpUrlConnection = null;

		System.setProperty("http.keepAlive", "false");
		try {
			try {
				url = new URL(sUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			if (url != null) {
				logDebug("makeHttpGetRequest", "url: " + url.toString());
				if (url.getProtocol().toLowerCase().equals("https")) {
					if (AppConfig.serverAuthIgnored) {
						trustAllCertificates();
					}
					HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
					if (AppConfig.serverAuthIgnored) {
						applyTrustAll(httpsUrlConnection);
						httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
					}
					httpUrlConnection = httpsUrlConnection;
				} else {
					httpUrlConnection = (HttpURLConnection) url.openConnection();
				}
				httpUrlConnection.setRequestProperty("Accept-Language", SettingsManager.getStringUpper("Language"));
			}
		} catch (IOException e) {
			logError(logTag, "Exception occurred while making http get request!", e);
		}

		return httpUrlConnection;
	}

	/**
	 * Posts requestBody as XML and returns only the first line of a 200 response. It returns null
	 * for any other status, a malformed URL or any exception. On every path the finally block
	 * closes the streams and disconnects.
	 */
	public static String postXml(String sUrl, String requestBody) {
		URL url = null;
		HttpURLConnection httpUrlConnection = null;
		logDebug("makeHttpPostRequest", "entered");
		String result = null;
		BufferedReader reader = null;
		BufferedWriter writer = null;

		try {
			try {
				url = new URL(sUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			if (url != null) {
				logDebug("makeHttpPostRequest", "url: " + url.toString());
				if (url.getProtocol().toLowerCase().equals("https")) {
					if (AppConfig.serverAuthIgnored) {
						trustAllCertificates();
					}
					HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
					if (AppConfig.serverAuthIgnored) {
						applyTrustAll(httpsUrlConnection);
						httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
					}
					httpUrlConnection = httpsUrlConnection;
				} else {
					httpUrlConnection = (HttpURLConnection) url.openConnection();
				}
				// The method and all headers must be set before getOutputStream, which connects
				// the request; changing them after that throws.
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setDefaultUseCaches(false);
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setRequestProperty("Pragma", "no-cache");
				httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
				httpUrlConnection.setRequestProperty("User-Agent", "Chi Gap Android");
				httpUrlConnection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
				httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
				// Sends the registered account URI from RegistrationManager; header names are
				// case-insensitive, so this is the same If-Match header that the multipart uploads
				// send.
				httpUrlConnection.setRequestProperty("if-match", RegistrationManager.accountUri);
				httpUrlConnection.setRequestProperty("Accept-Language", SettingsManager.getStringUpper("Language"));
				httpUrlConnection.setDoOutput(true);
				// A chunk length of 0 asks HttpURLConnection for its default chunk size, so the
				// body streams without a Content-Length instead of being buffered whole in memory.
				httpUrlConnection.setChunkedStreamingMode(0);
				// The writer uses the platform default charset, UTF-8 on Android, which matches
				// the Content-Type; the byte count below uses the same default, so it equals the
				// payload bytes sent, not counting chunk framing.
				writer = new BufferedWriter(new OutputStreamWriter(httpUrlConnection.getOutputStream()));
				writer.write(requestBody);
				writer.flush();
				CallStatistics.addHttpBytesSent(requestBody.getBytes().length);

				int responseCode = httpUrlConnection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpUrlConnection.getInputStream();
					StopAtEofInputStream wrapper = new StopAtEofInputStream(inputStream);
					reader = new BufferedReader(new InputStreamReader(wrapper));
					// Only the first line is read, so a multi-line body is cut at its first line
					// break. An empty body makes readLine return null; the byte count on the next
					// line then lands in the catch, and null is returned.
					result = reader.readLine();
					CallStatistics.addHttpBytesReceived(result.getBytes().length);
				} else {
					logWarning(logTag, "Request unsuccessful! Response code is: " + String.valueOf(responseCode));
				}
			}
		} catch (Exception e) {
			logError(logTag, "Exception occurred while making https post request!", e);
		} finally {
			// The writer, the reader and the connection are released in that order; each is
			// checked for null because an earlier failure can leave any of them unset.
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					logError(logTag, "Exception occurred while closing OutputStreamWriter!", e);
				}
			}

			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logError(logTag, "Exception occurred while closing BufferedReader!", e);
				}
			}

			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Posts contentBytes as application/xml and returns an HttpResponse. The code is 1 if the URL
	 * cannot be parsed or opened, 2 for any other Throwable at that stage, the server status
	 * otherwise, and 700 if writing or reading throws. responseText is set only on a 200.
	 */
	public static HttpResponse postXmlBytes(String urlString, byte[] contentBytes, Context context) {
		final String USER_AGENT = "Chi Gap Android";
		HttpURLConnection httpUrlConnection = null;
		HttpResponse httpResponse = new HttpResponse();

		try {
			URL url = new URL(urlString);
			if (url.getProtocol().toLowerCase().equals("https")) {
				if (AppConfig.serverAuthIgnored) {
					trustAllCertificates();
				}
				HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
				if (AppConfig.serverAuthIgnored) {
					applyTrustAll(httpsUrlConnection);
					httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
				}
				httpUrlConnection = httpsUrlConnection;
			} else {
				httpUrlConnection = (HttpURLConnection) url.openConnection();
			}
		} catch (Exception e) {
			System.out.println("makeHttpPostRequest Exception" + e.getMessage());
			httpResponse.setResponseCode(1);
			return httpResponse;
		} catch (Throwable e) {
			System.out.println("makeHttpPostRequest Throwable" + e.getMessage());
			httpResponse.setResponseCode(2);
			return httpResponse;
		}

		try {
			httpUrlConnection.setDoOutput(true);

			httpUrlConnection.setDefaultUseCaches(false);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestProperty("Pragma", "no-cache");
			httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
			httpUrlConnection.setRequestProperty("User-Agent", USER_AGENT);
			httpUrlConnection.setRequestProperty("Content-Type", "application/xml");
			httpUrlConnection.setRequestProperty("Accept-Language", SettingsManager.getStringUpper("Language"));
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
			// Both timeouts are 60000 ms here, while openGetConnection and postXml leave the
			// connection defaults.
			httpUrlConnection.setConnectTimeout(60000);
			httpUrlConnection.setReadTimeout(60000);

			// A null contentBytes skips writing any body and goes straight to the response.
			if (contentBytes != null) {
				OutputStream os = httpUrlConnection.getOutputStream();
				os.write(contentBytes);
				os.flush();
				os.close();
			}

			// The real status is stored first; if the body read below throws, the catch overwrites
			// it with 700, so a 200 whose body cannot be read reports 700.
			int responseCode = httpUrlConnection.getResponseCode();
			httpResponse.setResponseCode(responseCode);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream iStream = httpUrlConnection.getInputStream();
				InputStreamReader isr = new InputStreamReader(iStream, "UTF-8");
				StringBuffer responce = new StringBuffer();
				int i;
				// The UTF-8 reader is drained one char at a time into a StringBuffer until read
				// returns -1 at end of stream.
				while ((i = isr.read()) != -1) {
					responce.append((char) i);
				}
				iStream.close();
				httpUrlConnection.disconnect();
				httpResponse.setResponseText(responce.toString());
				return httpResponse;
			} else {
				// On a non-200 status the stored code is the only result, and responseText stays
				// unset.
				System.out.println("Error in profile update:" + responseCode);
				httpUrlConnection.disconnect();
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (Exception e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		}

		return httpResponse;
	}

	/**
	 * Follows the same contract as postXmlBytes and adds session handling driven by the URL. A 200
	 * from a "/subscription/activate" or "/password/reset" URL stores the Set-Cookie value in
	 * AccountManager. A later "password/resendpin" request sends the stored reset value back as a
	 * JSESSIONID cookie, so the reset call must succeed first or no cookie is attached.
	 */
	public static HttpResponse postXmlBytesWithCookie(String urlString, byte[] contentBytes, Context context) {
		final String USER_AGENT = "Chi Gap Android";
		HttpURLConnection httpUrlConnection = null;
		HttpResponse httpResponse = new HttpResponse();

		try {
			URL url = new URL(urlString);

			if (url.getProtocol().toLowerCase().equals("https")) {
				if (AppConfig.serverAuthIgnored) {
					trustAllCertificates();
				}
				HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
				if (AppConfig.serverAuthIgnored) {
					applyTrustAll(httpsUrlConnection);
					httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
				}
				httpUrlConnection = httpsUrlConnection;
			} else {
				httpUrlConnection = (HttpURLConnection) url.openConnection();
			}
		} catch (Exception e) {
			System.out.println("makeHttpPostRequest Exception" + e.getMessage());
			httpResponse.setResponseCode(1);
			return httpResponse;
		} catch (Throwable e) {
			System.out.println("makeHttpPostRequest Throwable" + e.getMessage());
			httpResponse.setResponseCode(2);
			return httpResponse;
		}

		try {
			httpUrlConnection.setDoOutput(true);

			httpUrlConnection.setDefaultUseCaches(false);
			httpUrlConnection.setUseCaches(false);
			httpUrlConnection.setRequestProperty("Pragma", "no-cache");
			httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
			httpUrlConnection.setRequestProperty("User-Agent", USER_AGENT);
			httpUrlConnection.setRequestProperty("Accept", "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
			httpUrlConnection.setRequestProperty("Content-Type", "application/xml");
			httpUrlConnection.setRequestProperty("Accept-Language", SettingsManager.getStringUpper("Language"));
			httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");

			// For subscription activation set both read and connect timeout to 1min
			if (urlString.contains("subscription/activate")) {
				httpUrlConnection.setConnectTimeout(60000);
				httpUrlConnection.setReadTimeout(60000);
			}

			// The cookie header is added only while AccountManager.pendingPassword is non-null,
			// which first happens after a 200 from a "/password/reset" URL further down.
			if (!urlString.contains("subscription/resendpin") && urlString.contains("password/resendpin")) {

				// Password resend pin reuses the session cookie of the password reset
				if (AccountManager.pendingPassword != null)
					httpUrlConnection.setRequestProperty("Cookie", "JSESSIONID=" + AccountManager.pendingPassword);
			}

			if (contentBytes != null) {
				OutputStream os = httpUrlConnection.getOutputStream();
				os.write(contentBytes);
				os.flush();
			}

			int responseCode = httpUrlConnection.getResponseCode();
			httpResponse.setResponseCode(responseCode);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream iStream = httpUrlConnection.getInputStream();

				// Keep the session cookie of the activation and password reset requests
				String rawCookieParams = httpUrlConnection.getHeaderField("Set-Cookie");
				if (!TextUtils.isEmpty(rawCookieParams)) {
					// For a header "JSESSIONID=abc123; Path=/" the first split keeps
					// "JSESSIONID=abc123" and the second gives ["JSESSIONID", "abc123"], so
					// "abc123" is stored. For "a=b=c" only "b" is kept.
					String[] strs1 = rawCookieParams.split(";")[0].split("=");
					// A cookie with no '=' or an empty value is ignored, which leaves both pending
					// fields unchanged.
					if (strs1.length > 1 && !TextUtils.isEmpty(strs1[1])) {
						// The substring tests here include the leading slash, while the timeout
						// and cookie tests above do not; a URL containing both paths only updates
						// pendingAccountId.
						if (urlString.contains("/subscription/activate"))
							AccountManager.pendingAccountId = strs1[1];
						else if (urlString.contains("/password/reset"))
							AccountManager.pendingPassword = strs1[1];
					}
				}

				InputStreamReader isr = new InputStreamReader(iStream, "UTF-8");
				StringBuffer responce = new StringBuffer();
				int i;
				while ((i = isr.read()) != -1) {
					responce.append((char) i);
				}
				iStream.close();
				httpUrlConnection.disconnect();
				httpResponse.setResponseText(responce.toString());
				return httpResponse;
			} else {
				System.out.println("Error in profile update:" + responseCode);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (Exception e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		}

		return httpResponse;
	}

	/**
	 * Sends a three-part multipart/form-data body (front image, XML content, address image) and
	 * returns an HttpResponse with the same 1, 2, 700 and status codes as postXmlBytes. It also
	 * captures Set-Cookie values for activation and reset URLs in the same way.
	 */
	public static HttpResponse uploadSubscriberImages(String urlString, String xmlText, byte[] mediaFront,
			byte[] mediaOther, String mediaNameFront, String mediaNameAddress, String mediaType, Context context) {
		final String USER_AGENT = "Chi Gap Android";
		HttpURLConnection httpUrlConnection = null;
		HttpResponse httpResponse = new HttpResponse();

		try {
			URL url = new URL(urlString);

			if (url.getProtocol().toLowerCase().equals("https")) {
				if (AppConfig.serverAuthIgnored) {
					trustAllCertificates();
				}
				HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
				if (AppConfig.serverAuthIgnored) {
					applyTrustAll(httpsUrlConnection);
					httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
				}
				httpUrlConnection = httpsUrlConnection;
			} else {
				httpUrlConnection = (HttpURLConnection) url.openConnection();
			}
		} catch (Exception e) {
			System.out.println("makeHttpPostRequest Exception" + e.getMessage());
			httpResponse.setResponseCode(1);
			return httpResponse;
		} catch (Throwable e) {
			System.out.println("makeHttpPostRequest Throwable" + e.getMessage());
			httpResponse.setResponseCode(2);
			return httpResponse;
		}

		try {

			// The first entry of the mediaTypes string-array resource is the value that selects
			// mediaOther for the address part; any other mediaType sends the front image twice.
			String per1 = context.getResources().getStringArray(ArrayIds.mediaTypes)[0];

			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setDefaultUseCaches(false);
			httpUrlConnection.setUseCaches(false);

			httpUrlConnection.setRequestProperty("User-Agent", USER_AGENT);
			httpUrlConnection.setRequestProperty("Accept-Language", SettingsManager.getStringUpper("Language"));

			String end = "\r\n";
			String twoHyphens = "--";
			// The boundary is the decimal millisecond count at call time, so each request gets a
			// new one; the Content-Type header below must carry exactly this value.
			String boundary = Long.toString(System.currentTimeMillis());

			httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream request = null;

			// With neither fixed-length nor chunked streaming set, HttpURLConnection buffers the
			// whole body in memory before sending it.
			request = new DataOutputStream(httpUrlConnection.getOutputStream());
			try {

			boolean isAddress = false;
			// A null mediaType throws here; the finally closes the stream and the outer catch
			// reports 700.
			if (mediaType.equals(per1)) {
				isAddress = true;
			}

			// package front image.
			{
				// writeBytes keeps only the low eight bits of each char, so file names and the XML
				// text arrive intact only when they are ISO-8859-1 characters.
				request.writeBytes(twoHyphens + boundary + end);
				request.writeBytes(
						"Content-Disposition: form-data; name=\"front-image\"; filename=\"" + mediaNameFront + "\""
								+ end);
				request.writeBytes("Content-Type: image/jpeg" + end);
				request.writeBytes("Content-Transfer-Encoding: binary" + end + end);
				request.write(mediaFront);
				request.writeBytes(end);
			}

			// package content resume.
			{
				request.writeBytes(twoHyphens + boundary + end);
				request.writeBytes(
						"Content-Disposition: form-data; name=\"content\"; filename=\"Subscriber_Resume.xml\"" + end);
				request.writeBytes("Content-Type: text/xml" + end);
				request.writeBytes("Content-Transfer-Encoding: binary" + end + end);
				request.writeBytes(xmlText + end);
			}

			// package address image.
			{
				request.writeBytes(twoHyphens + boundary + end);
				request.writeBytes(
						"Content-Disposition: form-data; name=\"address-image\"; filename=\"" + mediaNameAddress + "\""
								+ end);
				request.writeBytes("Content-Type: image/jpeg" + end);
				request.writeBytes("Content-Transfer-Encoding: binary" + end + end);
				if (!isAddress) {
					request.write(mediaFront);
				} else {
					request.write(mediaOther);
				}

				request.writeBytes(end);
			}

			// The closing delimiter is the boundary followed by "--", with no trailing CRLF, and
			// it ends the body.
			request.writeBytes(twoHyphens + boundary + twoHyphens);
			request.flush();
			} finally {
				// The stream is closed even when writing a part fails, before the exception
				// reaches the 700 handlers below.
				request.close();
			}

			int responseCode = httpUrlConnection.getResponseCode();
			httpResponse.setResponseCode(responseCode);

			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream iStream = httpUrlConnection.getInputStream();

				// Keep the session cookie of the activation and password reset requests
				String rawCookieParams = httpUrlConnection.getHeaderField("Set-Cookie");
				if (!TextUtils.isEmpty(rawCookieParams)) {
					String[] strs1 = rawCookieParams.split(";")[0].split("=");
					if (strs1.length > 1 && !TextUtils.isEmpty(strs1[1])) {
						if (urlString.contains("/subscription/activate"))
							AccountManager.pendingAccountId = strs1[1];
						else if (urlString.contains("/password/reset"))
							AccountManager.pendingPassword = strs1[1];
					}
				}

				InputStreamReader isr = new InputStreamReader(iStream, "UTF-8");
				StringBuffer responce = new StringBuffer();
				int i;
				while ((i = isr.read()) != -1) {
					responce.append((char) i);
				}
				iStream.close();
				httpUrlConnection.disconnect();
				httpResponse.setResponseText(responce.toString());
				return httpResponse;
			} else {
				System.out.println("Error in profile update:" + responseCode);
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (Exception e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		}

		return httpResponse;
	}

	/**
	 * Uploads mediaBody as one file part of a multipart POST to urlString plus "/upload?uri=" and
	 * the caller's URI, reporting the running byte total to ImTaskManager as it writes. When an
	 * OutOfMemoryError occurs, it posts a toast to the main thread and returns null instead of an
	 * HttpResponse.
	 */
	public static HttpResponse uploadFile(String urlString, String mediaName, String mediaType, String actualFileName, byte[] mediaBody,
			Context context, AsyncTask task) {
		// This literal must equal the boundary in setupMultipartConnection's Content-Type header;
		// if the two differ, the server cannot split the parts.
		final String boundary = "7d159c1302d0y0";
		HttpURLConnection httpUrlConnection = null;
		HttpResponse httpResponse = null;

		try {
			httpResponse = new HttpResponse();
			// A null mediaBody throws a NullPointerException here, which leaves the method because
			// the outer try catches only OutOfMemoryError.
			int totalDataLenght = mediaBody.length;
			int totalWrittenContent = 0;

			String userUri = null;
			int PACKET_SIZE = 2000;

			// Initialize user uri.
			if (BuddyManager.myProfile != null) {
				userUri = BuddyManager.myProfile.getUri();
			} else {
				String registeredAccountName = AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
				userUri = registeredAccountName;
			}

			// The one-argument URLEncoder.encode uses the platform default charset, UTF-8 on
			// Android; "user@domain" becomes "user%40domain".
			urlString += "/upload?uri=" + URLEncoder.encode(userUri);

			try {
				try {
					URL url = new URL(urlString);

					if (url.getProtocol().toLowerCase().equals("https")) {
						if (AppConfig.serverAuthIgnored) {
							trustAllCertificates();
						}
						HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
						if (AppConfig.serverAuthIgnored) {
							applyTrustAll(httpsUrlConnection);
							httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
						}
						httpUrlConnection = httpsUrlConnection;
					} else {
						httpUrlConnection = (HttpURLConnection) url.openConnection();
					}

				} catch (Exception e) {
					System.out.println("makeHttpPostRequest Exception" + e.getMessage());
					httpResponse.setResponseCode(1);
					return httpResponse;
				} catch (Throwable e) {
					System.out.println("makeHttpPostRequest Throwable" + e.getMessage());
					httpResponse.setResponseCode(2);
					return httpResponse;
				}

				// Chunked streaming is switched on inside this call, so the parts written below go
				// out as they are written instead of being buffered.
				setupMultipartConnection(httpUrlConnection, totalDataLenght);

				java.io.DataOutputStream request = new java.io.DataOutputStream(httpUrlConnection.getOutputStream());

				// Field tid
				request.writeBytes("--" + boundary + "\r\n");
				request.writeBytes("Content-Disposition: form-data; name=\"" + String.valueOf("tid") + "\"" + "\r\n");
				request.writeBytes("Content-Type: text/plain; charset=ISO-8859-1" + "\r\n");
				request.writeBytes("Content-Transfer-Encoding: 8bit" + "\r\n" + "\r\n");
				// The tid field carries the current time in milliseconds as text.
				request.writeBytes(String.valueOf(System.currentTimeMillis()) + "\r\n");

				// Attached Media
				request.writeBytes("--" + boundary + "\r\n");
				request.writeBytes("Content-Disposition: form-data; name=\"" + "File" + "\"" + "; filename=\"" + actualFileName
						+ "\"" + "\r\n");
				String audioMimeType = MediaUtils.getMimeType(mediaType);
				request.writeBytes("Content-Type: " + audioMimeType + "\r\n");
				request.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
				request.writeBytes("\r\n");

				// Writes in slices of at most PACKET_SIZE bytes and reports the running total
				// after each. For 4500 bytes the slices are 2000, 2000 and 500, and the reported
				// values are 2000, 4000 and 4500. An empty body skips the loop and reports
				// nothing.
				while (totalWrittenContent < totalDataLenght) {
					int remaining = totalDataLenght - totalWrittenContent;
					int bytesWritten = 0;
					if (remaining > PACKET_SIZE) {
						bytesWritten = PACKET_SIZE;
					} else {
						bytesWritten = remaining;
					}

					request.write(mediaBody, totalWrittenContent, bytesWritten);
					totalWrittenContent += bytesWritten;
					// percent holds the number of bytes written so far, not a fraction of the
					// total.
					int percent = totalWrittenContent;

					ImTaskManager.updateOutgoingTaskProgress(percent, task);
				}

				request.writeBytes("\r\n");
				request.writeBytes("--" + boundary + "--" + "\r\n");
				request.flush();
				request.close();

				int responseCode = httpUrlConnection.getResponseCode();
				httpResponse.setResponseCode(responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					int percent = totalWrittenContent;
					// After a 200, the full byte count is pushed once more as the final progress
					// value.
					ImTaskManager.pushOutgoingProgress(percent, task);

					InputStream iStream = httpUrlConnection.getInputStream();
					// This reader uses the platform default charset, whereas the XML posts read
					// with an explicit UTF-8.
					InputStreamReader isr = new InputStreamReader(iStream);
					StringBuffer responce = new StringBuffer();
					int i;
					while ((i = isr.read()) != -1) {
						responce.append((char) i);
					}
					iStream.close();
					httpUrlConnection.disconnect();
					httpResponse.setResponseText(responce.toString());
					return httpResponse;
				} else {
					System.out.println("Error in profile update:" + responseCode);
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				httpResponse.setResponseCode(700);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				httpResponse.setResponseCode(700);
			} catch (Exception e) {
				e.printStackTrace();
				httpResponse.setResponseCode(700);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			new Handler(AppConfig.context.getMainLooper()).post(new ShowToastRunnable());
			httpResponse = null;
		}

		return httpResponse;
	}

	/**
	 * Uploads a thumbnail part and a file part in one multipart POST, with the same URL building,
	 * result codes and OutOfMemoryError handling as uploadFile. Progress treats the thumbnail as
	 * already sent: each media slice reports the media bytes written plus thumbnailBody.length.
	 */
	public static HttpResponse uploadMedia(String urlString, String mediaName, String mediaType,
			String fileContentType, String fileName, byte[] mediaBody, byte[] thumbnailBody, Context context,
			AsyncTask task) {
		final String boundary = "7d159c1302d0y0";
		HttpURLConnection httpUrlConnection = null;
		HttpResponse httpResponse = null;

		try {
			httpResponse = new HttpResponse();
			// Both arrays must be non-null; a null one throws here, and the exception leaves the
			// method past the OutOfMemoryError-only catch.
			int totalDataLenght = thumbnailBody.length + mediaBody.length;
			int totalReadContent = 0;
			int totalWrittenContent = 0;

			String userUri = null;
			int PACKET_SIZE = 2000;

			// Initialize user uri.
			if (BuddyManager.myProfile != null) {
				userUri = BuddyManager.myProfile.getUri();
			} else {
				String registeredAccountName = AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
				userUri = registeredAccountName;
			}

			urlString += "/upload?uri=" + URLEncoder.encode(userUri);

			try {
				try {
					URL url = new URL(urlString);

					if (url.getProtocol().toLowerCase().equals("https")) {
						if (AppConfig.serverAuthIgnored) {
							trustAllCertificates();
						}
						HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
						if (AppConfig.serverAuthIgnored) {
							applyTrustAll(httpsUrlConnection);
							httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
						}
						httpUrlConnection = httpsUrlConnection;
					} else {
						httpUrlConnection = (HttpURLConnection) url.openConnection();
					}

				} catch (Exception e) {
					System.out.println("makeHttpPostRequest Exception" + e.getMessage());
					httpResponse.setResponseCode(1);
					return httpResponse;
				} catch (Throwable e) {
					System.out.println("makeHttpPostRequest Throwable" + e.getMessage());
					httpResponse.setResponseCode(2);
					return httpResponse;
				}

				setupMultipartConnection(httpUrlConnection, totalDataLenght);

				java.io.DataOutputStream request = new java.io.DataOutputStream(httpUrlConnection.getOutputStream());

				// Field tid
				request.writeBytes("--" + boundary + "\r\n");
				request.writeBytes("Content-Disposition: form-data; name=\"" + String.valueOf("tid") + "\"" + "\r\n");
				request.writeBytes("Content-Type: text/plain; charset=ISO-8859-1" + "\r\n");
				request.writeBytes("Content-Transfer-Encoding: 8bit" + "\r\n" + "\r\n");
				request.writeBytes(String.valueOf(System.currentTimeMillis()) + "\r\n");

				// Attached Thumbnail
				String actualFileName = fileName;
				request.writeBytes("--" + boundary + "\r\n");
				// The thumbnail part always gets a .jpg name: "clip.mp4" becomes "clip.jpg" and
				// "pic.png" becomes "pic.jpg". replace removes every occurrence, so "a.png.png"
				// becomes "a.jpg"; other extensions are sent unchanged.
				if (actualFileName.contains(".mp4")) {
					actualFileName = actualFileName.replace(".mp4", "");
					actualFileName += ".jpg";
				} else if (actualFileName.contains(".png")) {
					actualFileName = actualFileName.replace(".png", "");
					actualFileName += ".jpg";
				}
				request.writeBytes("Content-Disposition: form-data; name=\"" + "Thumbnail" + "\"" + "; filename=\""
						+ actualFileName + "\"" + "\r\n");
				request.writeBytes("Content-Type: image/jpeg" + "\r\n");
				request.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
				request.writeBytes("\r\n");

				// The thumbnail goes out in the same 2000-byte slices, but without progress
				// updates.
				while (totalWrittenContent < thumbnailBody.length) {
					int remaining = thumbnailBody.length - totalWrittenContent;
					int bytesWritten = 0;
					if (remaining > PACKET_SIZE) {
						bytesWritten = PACKET_SIZE;
					} else {
						bytesWritten = remaining;
					}

					request.write(thumbnailBody, totalWrittenContent, bytesWritten);
					totalWrittenContent += bytesWritten;
				}

				request.writeBytes("\r\n");

				// Attached Media
				actualFileName = fileName;
				request.writeBytes("--" + boundary + "\r\n");
				if (actualFileName.contains(".png")) {
					actualFileName = actualFileName.replace(".png", "");
					actualFileName += ".jpg";
				}
				String mediaMimeType = mediaType;
				// Every "png" in mediaType is removed and "jpg" is appended, so "image/png"
				// becomes "image/jpg". The adjusted value matters only when fileContentType is
				// null.
				if (mediaMimeType.contains("png")) {
					mediaMimeType = mediaMimeType.replace("png", "");
					mediaMimeType += "jpg";
				}
				request.writeBytes("Content-Disposition: form-data; name=\"" + "File" + "\"" + "; filename=\""
						+ actualFileName + "\"" + "\r\n");
				// A caller-supplied fileContentType is sent as it is; otherwise the adjusted
				// mediaType is mapped through MediaUtils.getMimeType.
				if (fileContentType == null) {
					mediaMimeType = MediaUtils.getMimeType(mediaMimeType);
					request.writeBytes("Content-Type: " + mediaMimeType + "\r\n");
				} else {
					request.writeBytes("Content-Type: " + fileContentType + "\r\n");
				}
				request.writeBytes("Content-Transfer-Encoding: binary" + "\r\n");
				request.writeBytes("\r\n");

				while (totalReadContent < mediaBody.length) {
					int remaining = mediaBody.length - totalReadContent;
					int bytesWritten = 0;
					if (remaining > PACKET_SIZE) {
						bytesWritten = PACKET_SIZE;
					} else {
						bytesWritten = remaining;
					}

					request.write(mediaBody, totalReadContent, bytesWritten);
					totalReadContent += bytesWritten;
					// With a 3000-byte thumbnail and 4500 bytes of media, the reports are 5000,
					// 7000 and 7500.
					int percent = totalReadContent + thumbnailBody.length;

					ImTaskManager.updateOutgoingTaskProgress(percent, task);
				}
				// The total includes the thumbnail, so the push after a 200 equals the full
				// payload length, 7500 in the example above.
				totalWrittenContent = totalReadContent + thumbnailBody.length;

				request.writeBytes("\r\n");
				request.writeBytes("--" + boundary + "--" + "\r\n");
				request.flush();
				request.close();

				int responseCode = httpUrlConnection.getResponseCode();
				httpResponse.setResponseCode(responseCode);

				if (responseCode == HttpURLConnection.HTTP_OK) {
					int percent = totalWrittenContent;
					ImTaskManager.pushOutgoingProgress(percent, task);

					InputStream iStream = httpUrlConnection.getInputStream();
					BufferedReader in = new BufferedReader(new InputStreamReader(iStream));
					StringBuffer responce = new StringBuffer();
					int i;
					while ((i = in.read()) != -1) {
						responce.append((char) i);
					}
					in.close();
					httpUrlConnection.disconnect();
					httpResponse.setResponseText(responce.toString());
					return httpResponse;
				} else {
					System.out.println("Error in profile update:" + responseCode);
				}
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				httpResponse.setResponseCode(700);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				httpResponse.setResponseCode(700);
			} catch (Exception e) {
				e.printStackTrace();
				httpResponse.setResponseCode(700);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			new Handler(AppConfig.context.getMainLooper()).post(new ShowToastRunnableAlt());
			httpResponse = null;
		}

		return httpResponse;
	}

	/**
	 * Prepares a connection for the multipart uploads: output on, chunked streaming, caching off,
	 * its own User-Agent, the account URI in If-Match and a multipart Content-Type. It returns the
	 * same connection object. It must be called before getOutputStream, since these settings
	 * cannot change once connected.
	 */
	private static HttpURLConnection setupMultipartConnection(HttpURLConnection urlConnection, int totalDataLenght) {
		final String USER_AGENT = "Wirofon Android";
		final String boundary = "7d159c1302d0y0";

		urlConnection.setDoOutput(true);
		// A chunk length of -1, like any value at or below zero, selects the default chunk size.
		urlConnection.setChunkedStreamingMode(-1);
		urlConnection.setDefaultUseCaches(false);
		urlConnection.setUseCaches(false);
		urlConnection.setRequestProperty("User-Agent", USER_AGENT);
		urlConnection.setRequestProperty("Accept", "text/html, image/png, image/gif, image/jpeg, *; q=.2, */*; q=.2");
		urlConnection.setRequestProperty("If-Match", RegistrationManager.accountUri);
		urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		return urlConnection;
	}

	/**
	 * Downloads the body of a GET to urlString plus "?uri=" and the encoded caller URI into memory
	 * and returns it as the responseData of an HttpResponse. A non-200 status returns with no
	 * data, and codes 1, 2 and 700 mark open failures and exceptions as in the uploads. When
	 * isSelectiveSync is true, it reports received bytes to ImTaskManager and finally pushes
	 * textMessage's file size.
	 */
	public static HttpResponse downloadWithProgress(String urlString, Context context, boolean isSelectiveSync,
			AsyncTask task, AudioMessage textMessage) {
		HttpURLConnection httpUrlConnection = null;
		HttpResponse httpResponse = new HttpResponse();
		String userUri = null;
		String registeredAccountName = null;
		BufferedInputStream in = null;
		BufferedOutputStream bos = null;
		int bufferSize = 8192;

		// Initialize user uri.
		if (BuddyManager.myProfile != null) {
			userUri = URLEncoder.encode(BuddyManager.myProfile.getUri());
		} else {
			registeredAccountName = AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
			userUri = URLEncoder.encode(registeredAccountName);
		}

		// The query is appended with '?', so urlString is expected to carry no query of its own.
		urlString += "?uri=" + userUri;

		try {
			URL url = new URL(urlString);

			if (url.getProtocol().toLowerCase().equals("https")) {
				if (AppConfig.serverAuthIgnored) {
					trustAllCertificates();
				}
				HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
				if (AppConfig.serverAuthIgnored) {
					applyTrustAll(httpsUrlConnection);
					httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
				}
				httpUrlConnection = httpsUrlConnection;
			} else {
				httpUrlConnection = (HttpURLConnection) url.openConnection();
			}
		} catch (Exception e) {
			System.out.println("makeHttpPostRequest Exception" + e.getMessage());
			httpResponse.setResponseCode(1);
			return httpResponse;
		} catch (Throwable e) {
			System.out.println("makeHttpPostRequest Throwable" + e.getMessage());
			httpResponse.setResponseCode(2);
			return httpResponse;
		}

		try {
			httpUrlConnection.setRequestProperty("User-Agent", "Tcell Android");
			httpUrlConnection.setRequestProperty("If-Match", RegistrationManager.accountUri);

			String contentType = "image/jpeg";

			httpUrlConnection.setRequestProperty("Content-Type", contentType);
			httpUrlConnection.setConnectTimeout(60000);
			httpUrlConnection.setReadTimeout(60000);
			// Caching is enabled here, the reverse of the posts and uploads.
			httpUrlConnection.setUseCaches(true);
			httpUrlConnection.setDefaultUseCaches(true);

			// No request method is set and doOutput stays false, so getResponseCode sends a GET.
			int responseCode = httpUrlConnection.getResponseCode();
			httpResponse.setResponseCode(responseCode);
			// A non-200 status returns the status alone; the finally still runs but has no streams
			// to close yet.
			if (responseCode != 200) {
				System.out.println("Error in profile update:" + responseCode);
				return httpResponse;
			}

			InputStream iStream = httpUrlConnection.getInputStream();
			in = new BufferedInputStream(iStream, bufferSize);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos, bufferSize);
			byte[] buf = new byte[bufferSize];
			int len = 0;
			int progress = 0;

			// Reads up to 8192 bytes per call and keeps a running total; reads of 8192, 8192 and
			// 3616 bytes report 8192, 16384 and 20000.
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, len);
				// Report progress.
				if (isSelectiveSync == true) {
					progress += len;
					ImTaskManager.updateIncomingTaskProgress(progress, task);
				}
			}
			// The flush moves the last buffered bytes into baos; without it, up to 8192 bytes
			// could be missing from toByteArray.
			bos.flush();

			// Report the final progress value.
			if (isSelectiveSync == true) {
				// The final value is the message's declared file size cast to int, not the count
				// of bytes read. A null textMessage here throws into the 700 catch, replacing the
				// 200 already stored.
				ImTaskManager.pushIncomingProgress((int) textMessage.getFileSize(), task);
			}

			byte[] responce = baos.toByteArray();
			httpResponse.setResponseData(responce);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (Exception e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} finally {
			// Closing the BufferedInputStream also closes the connection's input stream it wraps.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return httpResponse;
	}

	/**
	 * Performs the same download as downloadWithProgress, taking a FileTransfer whose getFileSize
	 * supplies the final progress value.
	 */
	public static HttpResponse downloadWithProgressAlt(String urlString, Context context, boolean isSelectiveSync,
			AsyncTask task, FileTransfer imageMessage) {
		HttpURLConnection httpUrlConnection = null;
		HttpResponse httpResponse = new HttpResponse();
		String userUri = null;
		String registeredAccountName = null;
		BufferedInputStream in = null;
		BufferedOutputStream bos = null;
		int bufferSize = 8192;

		// Initialize user uri.
		if (BuddyManager.myProfile != null) {
			userUri = URLEncoder.encode(BuddyManager.myProfile.getUri());
		} else {
			registeredAccountName = AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
			userUri = URLEncoder.encode(registeredAccountName);
		}

		urlString += "?uri=" + userUri;

		try {
			URL url = new URL(urlString);

			if (url.getProtocol().toLowerCase().equals("https")) {
				if (AppConfig.serverAuthIgnored) {
					trustAllCertificates();
				}
				HttpsURLConnection httpsUrlConnection = (HttpsURLConnection) url.openConnection();
				if (AppConfig.serverAuthIgnored) {
					applyTrustAll(httpsUrlConnection);
					httpsUrlConnection.setHostnameVerifier(allowAllVerifier);
				}
				httpUrlConnection = httpsUrlConnection;
			} else {
				httpUrlConnection = (HttpURLConnection) url.openConnection();
			}
		} catch (Exception e) {
			System.out.println("makeHttpPostRequest Exception" + e.getMessage());
			httpResponse.setResponseCode(1);
			return httpResponse;
		} catch (Throwable e) {
			System.out.println("makeHttpPostRequest Throwable" + e.getMessage());
			httpResponse.setResponseCode(2);
			return httpResponse;
		}

		try {
			httpUrlConnection.setRequestProperty("User-Agent", "Tcell Android");
			httpUrlConnection.setRequestProperty("If-Match", RegistrationManager.accountUri);

			String contentType = "image/jpeg";

			httpUrlConnection.setRequestProperty("Content-Type", contentType);
			httpUrlConnection.setConnectTimeout(60000);
			httpUrlConnection.setReadTimeout(60000);
			httpUrlConnection.setUseCaches(true);
			httpUrlConnection.setDefaultUseCaches(true);

			int responseCode = httpUrlConnection.getResponseCode();
			httpResponse.setResponseCode(responseCode);
			if (responseCode != 200) {
				System.out.println("Error in profile update:" + responseCode);
				return httpResponse;
			}

			InputStream iStream = httpUrlConnection.getInputStream();
			in = new BufferedInputStream(iStream, bufferSize);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bos = new BufferedOutputStream(baos, bufferSize);
			byte[] buf = new byte[bufferSize];
			int len = 0;
			int progress = 0;

			while ((len = in.read(buf, 0, buf.length)) != -1) {
				bos.write(buf, 0, len);
				// Report progress.
				if (isSelectiveSync == true) {
					progress += len;
					ImTaskManager.updateIncomingTaskProgress(progress, task);
				}
			}
			bos.flush();

			// Report the final progress value.
			if (isSelectiveSync == true) {
				// As above, the declared size is cast to int and pushed, not the number of bytes
				// read.
				ImTaskManager.pushIncomingProgress((int) imageMessage.getFileSize(), task);
			}

			byte[] responce = baos.toByteArray();
			httpResponse.setResponseData(responce);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} catch (Exception e) {
			e.printStackTrace();
			httpResponse.setResponseCode(700);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return httpResponse;
	}

	/**
	 * Blocking connectivity probe: a GET to a fixed public URL through the Apache client that
	 * returns true only for status 200. Connecting waits at most 3000 ms and each socket read 5000
	 * ms, and any protocol or I/O failure yields false. On Android this network call must not run
	 * on the main thread.
	 */
	public static boolean hasInternetAccess() {
		boolean hasAccess = false;
		HttpGet requestForTest = new HttpGet("http://m.google.com");
		BasicHttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);
		HttpClient client = new DefaultHttpClient(httpParameters);

		try {
			org.apache.http.HttpResponse response = client.execute(requestForTest);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				hasAccess = true;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Shutting down the connection manager releases the client's connections; each call
			// builds a new client.
			client.getConnectionManager().shutdown();
		}

		return hasAccess;
	}

	/**
	 * The three log helpers have empty bodies, so every logDebug, logWarning and logError call
	 * does nothing; printStackTrace and System.out are the only output this class produces.
	 */
	private static void logDebug(String funcName, String parameter) {
	}

	private static void logWarning(String funcName, String parameter) {
	}

	private static void logError(String funcName, String parameter, Throwable className) {
	}

}
