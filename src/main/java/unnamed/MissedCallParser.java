/*
 * Parses an XML missed-call notification into a list of CallLogEntry objects. parse sets up a pull
 * parser with namespace processing off, moves to the root tag, and closes the input stream in a
 * finally block even when parsing throws. readMissedCalls requires the root
 * "missed-call-notification" and walks its direct children. Each "missed-call" becomes an entry
 * through readMissedCall, and any other element is skipped whole by skipElement. Each field reader
 * checks its own start and end tags, so unexpected structure raises XmlPullParserException.
 */
package unnamed;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public  class MissedCallParser {
	private static final String namespace = AppConfig.appName;
    /**
     * A null namespace makes require skip the namespace check, so only the event type and the tag
     * name must match.
     */
    private static final String noNamespace = null;

    public List parse(InputStream in) throws IOException, XmlPullParserException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the pull parser detect the input's encoding itself.
            parser.setInput(in, null);
            // Skips leading whitespace to land on the root start tag. Text or any other content
            // there throws.
            parser.nextTag();
            return readMissedCalls(parser);
        } finally {
            in.close();
        }
    }

    private List readMissedCalls(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Raw list whose elements are CallLogEntry objects. An empty root yields an empty list.
        List missedCalls = new ArrayList();

        parser.require(XmlPullParser.START_TAG, noNamespace, "missed-call-notification");
        // Child elements are consumed through their own end tags, so the first END_TAG seen here
        // belongs to the root and ends the loop. Text and other events between children are passed
        // over.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Looks for the missed-call tags, skipping everything else
            if (name.equals("missed-call")) {
            	missedCalls.add(readMissedCall(parser));
            } else {
                skipElement(parser);
            }
        }  
        return missedCalls;
    }

    // Parses the contents of a missed-call element.
    private CallLogEntry readMissedCall(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, noNamespace, "missed-call");
        // Fields start as null and stay null if their child element is absent. Repeated children
        // overwrite earlier values.
        String from = null;
        String datetime = null;
        String call_type = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("from")) {
            	from = readFrom(parser);
            } else if (name.equals("datetime")) {
            	datetime = readDatetime(parser);
            } else if (name.equals("call-type")) {
            	call_type = readCallType(parser);
            } else {
                skipElement(parser);
            }
        }
        log("MissedCall", "from: "+from+", datetime: "+datetime);
        return new CallLogEntry(from, datetime, call_type);
    }
    
    /**
     * Counts nesting to consume a whole subtree. For <a><b/></a> entered on <a>: depth 1, <b>
     * makes it 2, </b> makes it 1, </a> makes it 0. The parser is left on </a>, so the caller's
     * next() moves past it.
     */
    private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException { 
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }

    // Processes from tags in the feed.
    private String readFrom(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, noNamespace, "from");
        String from = readText(parser);
        // "sip:1234@host" splits on "sip:" to "1234@host", then on "@" to "1234". Without "sip:",
        // "alice@host" gives "alice". Text with no "@" is kept whole.
        if(from.contains("sip:"))
        	from = from.split("sip:")[1].split("@")[0];
        else
        	from = from.split("@")[0];
        parser.require(XmlPullParser.END_TAG, noNamespace, "from");
        return from;
    }
    
    // Processes datetime tags in the feed.
    private String readDatetime(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, noNamespace, "datetime");
        String datetime = readText(parser);
        parser.require(XmlPullParser.END_TAG, noNamespace, "datetime");
        return datetime;
    }
    
    // Processes call-type tags in the feed; on-net calls map to "1", all others to "0".
    private String readCallType(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, noNamespace, "call-type");
        String call_type = readText(parser);
        // The match is case-sensitive and can fall anywhere in the text. "onnet" and "x-onnet"
        // give "1", while "ONNET" or empty text give "0".
        if(call_type.contains("onnet"))
        	call_type = "1";
        else
        	call_type = "0";
        parser.require(XmlPullParser.END_TAG, noNamespace, "call-type");
        return call_type;
    }

    // Extracts the text value of the current tag.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Returns "" when the element has no text, for example <from/>. In that case next()
        // already sits on the end tag, so the caller's END_TAG check passes. With text, nextTag
        // moves to that end tag.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    
    /**
     * Returns at once, so the call in readMissedCall produces no output.
     */
    private static void log(String tag, String msg){
    	return;
	}
}
