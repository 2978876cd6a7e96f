/*
 * Splits a CPIM message string into message headers, content headers and body, and builds a
 * CpimMessage. The constructor runs parse immediately, so a malformed string makes the constructor
 * throw.
 */
package unnamed;

import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

public class CpimParser {

	private CpimMessage message;

	public CpimParser(String body){
		this.message = null;
		this.parse(body);
	}

	public CpimMessage getMessage() {
		return this.message;
	}

	// Layout: message headers, blank line, content headers, blank line, body
	@SneakyThrows
	private void parse(final String head) {
		try {
			head.indexOf("\r\n\r\n");
			// The first blank line (CR LF CR LF) ends the message headers; without it the format
			// is rejected.
			int in_end = head.indexOf("\r\n\r\n", 0);
			if (in_end < 0) {
				throw new NoSuchElementException();
			}
			String headers = head.substring(0, in_end);
			// StringTokenizer treats CR and LF as separate delimiters and skips empty tokens, so
			// each header line becomes one token. A repeated key keeps the last value.
			StringTokenizer st = new StringTokenizer(headers, "\r\n");
			Hashtable parsed_headers = new Hashtable();   
			while (st.hasMoreTokens()) {
				CpimHeader header = CpimHeader.parse((String) st.nextToken());
				parsed_headers.put(header.getKey(), header.getValue());  
			}
			
			// Skips the four separator characters to reach the content headers.
			in_end += 4;
			int in_st = in_end;
			in_end = head.indexOf("\r\n\r\n", in_st);
			if (in_end < 0) {
				throw new NoSuchElementException();
			}
			String sub_head = head.substring(in_st, in_end);
			StringTokenizer mt = new StringTokenizer(sub_head, "\r\n");
			Hashtable sub_parsed_headers = new Hashtable();  
			while (mt.hasMoreTokens()) {
				CpimHeader sub_header = CpimHeader.parse((String) mt.nextToken());
				sub_parsed_headers.put(sub_header.getKey(), sub_header.getValue());
			}
			
			in_end += 4;
			in_st = in_end;
			// Everything after the second blank line is the body, which may be empty. For example,
			// A: 1 CRLF CRLF B: 2 CRLF CRLF hi gives one message header line, one content header
			// line and the body hi.
			String body = head.substring(in_st);
			this.message = new CpimMessage(parsed_headers, sub_parsed_headers, body);
		}
		catch (NoSuchElementException e){ 
			// @SneakyThrows lets this checked Exception escape without a throws clause.
			throw new Exception("Bad CPIM message format"); 
		}
	}
}
