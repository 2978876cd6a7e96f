/*
 * Static XML helpers: formatXml pretty-prints a string through one shared XmlIndenter,
 * documentToString serializes a DOM Document, parseXml builds a Document from a string, and
 * getElementText reads the text of the first matching element. XmlIndenter also calls indent and
 * wrapText while it formats.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlFormatter {

	/**
	 * One instance with 2-space steps and an 80-character margin serves every caller; its format
	 * method is synchronized because it keeps state in a field.
	 */
	private static XmlIndenter indenter = new XmlIndenter(2, 80);

	public static String formatXml(String xml) {
		return indenter.format(xml, 0);
	}

	static String indent(int indent) {
		StringBuilder out = new StringBuilder();
		// A zero or negative count yields an empty string.
		for(int i = 0; i < indent; ++i) {
			out.append(" ");
		}
		return out.toString();
	}


	// Splits text into indented lines of at most rightMargin characters, breaking at spaces or tabs where possible.
	static String wrapText(String text, int rightMargin, Integer indent, String jHdrTab) {

		if(text == null) {return null;}

		StringBuilder wrap = new StringBuilder();
		boolean firstLine = true;
		int len = text.length();
		int end;
		for (int i = 0; i < len; i = end + 1) {
			if(!firstLine) {wrap.append("\n");}else {firstLine = false;}
			// Example with margin 5 on "aaa bbb ccc": lines end at indices 3 and 7, the break
			// space stays at the line end, and "ccc" fits, giving "aaa ", "bbb ", "ccc", each
			// indented.
			if (i + rightMargin > len) {
				end = len - 1;
			} else {
				end = i + rightMargin - 1;
				while(end > i && (text.charAt(end) != ' ' && text.charAt(end) != '\t')) {
					end--;
				}
				// With no space or tab inside the window, the line is cut hard at rightMargin
				// characters.
				if (end == i) {
					end = i + rightMargin - 1;
				}
			}

			wrap.append(indent(indent));
			if(jHdrTab != null) {wrap.append(jHdrTab);}
			wrap.append(text.substring(i, end + 1));
		}

		return wrap.toString();
	}

	public static String documentToString(Document doc) {
		Transformer transformer = null;
		try {
			// newTransformer() without a stylesheet is the identity transform, which copies the
			// tree as is.
			transformer = TransformerFactory.newInstance().newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}
		StringWriter sw = new StringWriter();
		StreamResult result = new StreamResult(sw);
		try {
			// On a TransformerException the trace is printed and whatever was written so far is
			// returned.
			transformer.transform(new DOMSource(doc), result);
		} catch (TransformerException e) {
			e.printStackTrace();
			
		}
		return sw.toString();
	}

	// Returns null if the string cannot be parsed
	public static Document parseXml(String xmlString) {

		Document doc = null;

		javax.xml.parsers.DocumentBuilder builder = null;
		InputSource is = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// Turns on a parser feature that rejects DOCTYPE declarations; a parser that lacks
				// this feature keeps its defaults, and parsing goes on.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// the parser does not support this feature
			}
			builder = factory.newDocumentBuilder(); 			
			
			is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			doc = builder.parse( is );
			doc.getDocumentElement().normalize();

		} 
		catch (ParserConfigurationException parserConfigurationException) {
			return null;
        } 
		catch (SAXException saxException) {
			return null;
        } 
		catch (IOException ioException) {
			return null;
        }
		finally {
			// is may still be null if an exception came before it was assigned.
			if (is != null && is.getCharacterStream() != null) {
				try {
					is.getCharacterStream().close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		

		return doc;
	}
	public static String getElementText(Node n,String name){
		String value = null;
		NodeList list = null;
		// getElementsByTagName searches all descendants in document order, so the first match may
		// be nested deep; a node that is neither an Element nor a Document yields null.
		if (n instanceof Element) {
			
				list= ((Element)n).getElementsByTagName(name);
		} else if (n instanceof Document) {
			list =((Document)n).getElementsByTagName(name);
		} else {
			return null;
		}
		if (list != null && list.getLength() != 0) {
			value=list.item(0).getTextContent();
		}
		return value;
		
		
	}
}
