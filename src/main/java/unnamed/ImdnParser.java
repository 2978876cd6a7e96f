/*
 * Parses an IMDN XML body with SAX into an ImdnXml. startElement, characters and endElement share
 * flags marking whether the parser is inside message-id or status, text buffers the id's
 * characters, and the first element met inside status becomes the status. Call parse once per
 * instance; result gathers both values.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an IMDN document (RFC 5438, message/imdn+xml): the message id and the status, which is
 * the name of the element inside {@code <status>} ("delivered", "displayed", "failed", ...).
 */
public class ImdnParser extends DefaultHandler {

	private final InputSource source;
	private final ImdnXml result = new ImdnXml();
	private final StringBuilder text = new StringBuilder();
	private boolean inMessageId;
	private boolean inStatus;

	public ImdnParser(InputSource source) {
		this.source = source;
	}

	public ImdnXml parse() throws IOException, SAXException, ParserConfigurationException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(source, this);
		return result;
	}

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		// Every external entity resolves to empty input, so no outside resource is read while
		// parsing.
		return new InputSource(new StringReader(""));
	}

	private static String nameOf(String localName, String qName) {
		// With a namespace-aware parser localName is set; the qualified name is the fallback when
		// it is empty.
		return (localName != null && localName.length() > 0) ? localName : qName;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		String name = nameOf(localName, qName);
		// Only the first child of status counts; later children are skipped because the status is
		// already set.
		if (inStatus && result.getStatus() == null) {
			result.setStatus(name);
		} else if (name.equals("message-id")) {
			inMessageId = true;
			// Clearing the buffer makes a second message-id replace the first rather than extend
			// it.
			text.setLength(0);
		} else if (name.equals("status")) {
			inStatus = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (inMessageId) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String name = nameOf(localName, qName);
		if (name.equals("message-id")) {
			inMessageId = false;
			result.setMessageId(text.toString().trim());
		} else if (name.equals("status")) {
			inStatus = false;
		}
	}
}
