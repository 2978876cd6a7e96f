/*
 * Holds the code, message and summary that AccountManager.parseResponse reads from a server reply;
 * summary is stored but has no getter.
 */
package unnamed;

public class CreditResponse {

	private String code;
	private String message;
	@SuppressWarnings("unused")
	private String summary;
	
	public CreditResponse() {
		super();
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

}
