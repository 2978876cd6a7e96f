package unnamed;

/**
 * The outcome of one request made by HttpHelper: the HTTP status code (or the helper's own code
 * when no answer came: 1 or 2 when the connection could not be opened, 700 on a timeout or I/O
 * error), the body as text for XML answers, and the body as bytes for downloads.
 */
public class HttpResponse {
	private int responseCode;
	private String responseText;
	private byte[] responseData;

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponseText(String responseText) {
		this.responseText = responseText;
	}

	public void setResponseData(byte[] responseData) {
		this.responseData = responseData;
	}

	public int getStatusCode() {
		return responseCode;
	}

	/** Same as getStatusCode; the account services pass it on as the result code. */
	public int getResultCode() {
		return responseCode;
	}

	/** The body of a text answer, or null when none was read. */
	public String getBody() {
		return responseText;
	}

	/** Same as getBody. */
	public String getBodyText() {
		return responseText;
	}

	/** Same as getBody; the account services pass it on as the result data. */
	public String getData() {
		return responseText;
	}

	/** The body of a download, or null when none was read. */
	public byte[] getBodyBytes() {
		return responseData;
	}
}
