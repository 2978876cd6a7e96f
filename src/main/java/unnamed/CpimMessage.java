/*
 * Read-only holder for a parsed CPIM message: message headers, content headers and body, with
 * lookups by header name.
 */
package unnamed;

import java.util.Hashtable;

public class CpimMessage {
	private String ctorBody;
	private Hashtable headers;
	private Hashtable bodyHeaders;
	
	public CpimMessage(Hashtable headers, Hashtable bodyHeaders, String body) {
		this.ctorBody = null;
		this.headers = new Hashtable();
		this.bodyHeaders = new Hashtable();
		// The passed tables replace the empty ones made above; the references are kept, not
		// copied.
		this.headers = headers;
		this.bodyHeaders = bodyHeaders;
		this.ctorBody = body;
	}
	
	public String getHeader(final String key) {
		// Returns null when the header is absent.
		return (String)this.headers.get(key);
	}
	
	public String getBodyHeader(final String key) {
		return (String)this.bodyHeaders.get(key);
	}
	
	public String getBody() {
		return this.ctorBody;
	}
}
