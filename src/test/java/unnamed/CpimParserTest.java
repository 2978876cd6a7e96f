/*
 * Checks that the parser splits a CPIM text into message headers, the content headers after the
 * first blank line, and the body after the second, and that it rejects a header line with no name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class CpimParserTest {

    @Test
    public void splitsMessageHeadersContentHeadersAndBody() {
        CpimMessage message = new CpimParser("From: <sip:992900000001@127.0.0.1>\r\n"
                + "DateTime: 2026-12-16T10:00:00Z\r\n\r\n"
                + "Content-Type: text/plain\r\n\r\n"
                + "hello: there\r\n\r\nsecond line").getMessage();

        assertEquals("<sip:992900000001@127.0.0.1>", message.getHeader("From"));
        assertEquals("text/plain", message.getBodyHeader("Content-Type"));
        // Content-Type sits only in the second block, so the message headers must not have it.
        assertNull(message.getHeader("Content-Type"));
        // The body keeps its own colon line and blank line untouched.
        assertEquals("hello: there\r\n\r\nsecond line", message.getBody());
    }

    @Test
    public void aHeaderLineWithoutNameIsABadFormat() {
        // The constructor itself throws.
        Exception e = assertThrows(Exception.class,
                () -> new CpimParser(": nameless\r\n\r\nContent-Type: text/plain\r\n\r\nbody"));
        assertEquals("Bad CPIM message format", e.getMessage());
    }
}
