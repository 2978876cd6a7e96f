/*
 * Queries the profile server over HTTP GET for one credit column of the registered account and
 * reports the outcome by broadcast. queryCredit builds the request, marks the current account's
 * credit info available or not from the status code, and on success hands the connection to
 * parseCreditResponse, which buffers the body and stores its leading text in creditInfo before
 * broadcasting creditDisplayAction. Failures broadcast creditErrorAction only when the callCount
 * argument is true. All state is static, so concurrent queries overwrite creditInfo and reader.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

@SuppressLint("NewApi")
public class CreditInfoManager {
	
	private static final String logTag = AppConfig.appName;
	public static final String creditDisplayAction = AppConfig.appTitle + "_CREDIT_INFO_DISPLAY_ACTION"; 
	public static final String creditErrorAction = AppConfig.appTitle + "_CREDIT_INFO_ERROR_ACTION"; 
	public static String creditInfo;
	private static BufferedReader reader;
	
	/**
	 * Gets credit info by profile properties
	 */
	public static void queryCredit() {
		// Defaults to the call-count column, with parsing and error broadcasts on.
		queryCredit(CreditQueryType.CALLCOUNT, true);
	}
	
	/**
	 * Gets credit info by profile properties
	 */
	public static void queryCredit(CreditQueryType queryType, boolean callCount) {
		HttpURLConnection conn = null;
		log("queryShowCredit", "entered");
		
		String columnName = null;
		switch (queryType) {
		case CALLCOUNT:
			columnName = AppConfig.callCountColumnName;
			break;
		case CALLDURATION:
			columnName = AppConfig.callDurationColumnName;
			break;
		case SMSCOUNT:
			columnName = AppConfig.smsCountColumnName;
			break;
		}
		String uri = AccountManager.registeredAccount + "@" + AppConfig.defaultContactDomain;
		
		StringBuilder sb = new StringBuilder();
		// The query is content=<user column=... uri=.../> followed by &uri=..., with column and
		// uri passed through Utils.quote.
		String queryString = sb.append("content=").append("<user column=")
				.append(Utils.quote(columnName)).append(" uri=").append(Utils.quote(uri)).append("/>")
				.append("&uri=").append(uri).toString();
		// Only <, space, double quote and > are percent-encoded, in that order; all other
		// characters pass through unchanged.
		queryString = queryString.replaceAll("<", "%3C");
		queryString = queryString.replaceAll(" ", "%20");
		queryString = queryString.replaceAll("\"", "%22");
		queryString = queryString.replaceAll(">", "%3E");
		
		String requestUrlStr = AppConfig.httpProfileManager + "UserProfilePropertyServlet" + "?" + queryString;
			
		try {
			conn = HttpHelper.openGetConnectionWithLog(requestUrlStr);
			// The account URI goes in the if-match header, and Accept-Language comes from the
			// uppercased Language setting.
			conn.setRequestProperty("if-match", RegistrationManager.accountUri);
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("Connection","Keep-Alive");
			String language = SettingsManager.getStringUpper("Language");
			conn.setRequestProperty("Accept-Language", language);
			conn.setDoInput(true);
			int responseCode = conn.getResponseCode();
			// Status 200 marks credit info available and, when callCount is true, parses the body;
			// 404 marks it unavailable; both touch the account only while registration is
			// REGISTERED. Any other status is logged and, when callCount is true, reported with
			// creditErrorAction.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
					Account acc = AccountManager.getCurrentAccount();
					acc.setCreditInfoAvailable(true);
					if (callCount) {
						parseCreditResponse(conn);
					}
				}
			}
			else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				if (RegistrationManager.registrationState == RegistrationState.REGISTERED) {
					Account acc = AccountManager.getCurrentAccount();
					acc.setCreditInfoAvailable(false);
				}
			}
			else {
				logWarning(logTag, "Error occurred during credit query, response code: " + responseCode);
				if (callCount) {
					broadcastAction(creditErrorAction);
				}
			}
		}
		catch (Exception e) {
			logError(logTag, "Exception occurred while getting credit information!", e);
			if (callCount) {
				broadcastAction(creditErrorAction);
			}
		}
		finally {
			// Disconnect runs on every path, including after parsing has read the body.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
	
	/**
	 * Parses response
	 */
	private static void parseCreditResponse(HttpURLConnection conn) {
		try {
			InputStream inStream = conn.getInputStream();
			// The body is copied whole into memory first, with each chunk counted toward
			// CallStatistics' received HTTP bytes, so readCreditInfo works on a copy apart from
			// the connection.
			StopAtEofInputStream streamBridge = new StopAtEofInputStream(inStream);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int numRead;
			while (((numRead = streamBridge.read(buffer)) > -1)) {
				out.write(buffer, 0, numRead);
				CallStatistics.addHttpBytesReceived(numRead);
			}
			out.flush();
			ByteArrayInputStream inStreamCopy = new ByteArrayInputStream(out.toByteArray());

			if (streamBridge != null) {
				readCreditInfo(inStreamCopy);
				// creditInfo is stored before the display broadcast goes out.
				broadcastAction(creditDisplayAction);
				streamBridge.close();
			}
		} catch (Exception e) {
			logError(logTag, "Exception occurred while parsing credit response!", e);
			broadcastAction(creditErrorAction);
		}
	}
	
	private static void readCreditInfo(InputStream in) {
		reader = new BufferedReader(new InputStreamReader(in));
		StringBuffer br = new StringBuffer();
		if (reader != null) {
			try {
				String inLine;
				while ((inLine = reader.readLine()) != null) {
					if (inLine.trim().isEmpty()) {
						break;
					}
					br.append(inLine);
				}				
			} catch (IOException e) {
				logError(logTag, "Exception occurred while reading credits", e);
			}
		}
		creditInfo = br.toString();
	}
	
	/**
     * Sends a broadcast with given action.
     */
    private static void broadcastAction(String action) {
    	Intent intent = new Intent(action);
    	AppConfig.context.sendBroadcast(intent);
    }
	
	private static void log(String method, String message) {
    }
	
	private static void logWarning(String method, String message) {
    }
	
	private static void logError(String method, String message, Exception e) {
    }
}
