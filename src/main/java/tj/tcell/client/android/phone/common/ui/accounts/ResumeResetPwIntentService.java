/*
 * Sends the pincode step of a password reset and parses server replies. onHandleIntent reads the
 * target URL, number and pincode from the intent's extras and stores the number and pincode in
 * fields. buildSubscriberXml then reads those fields to build the request body. The body is posted
 * through HttpHelper.postXmlBytesWithCookie, and the response's result code and data are
 * broadcast. parseResponseMap is static and independent of that flow: it turns a reply's XML into
 * a map of known tag values.
 */
package tj.tcell.client.android.phone.common.ui.accounts;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.AccountManager;
import unnamed.HttpHelper;
import unnamed.HttpResponse;
import unnamed.ResendPincodeResetPwFragment;

/**
 * The pincode step of the password reset: sends the number and the entered pincode, with the
 * reset's session id, and broadcasts the outcome under ResendPincodeResetPwFragment.resumeActionString.
 */
public class ResumeResetPwIntentService extends IntentService {

    private String gsmNo;
    /**
     * Both fields hold the current intent's values. IntentService handles intents one at a time on
     * a single worker thread, so each request's body reads the values its own onHandleIntent has
     * just set.
     */
    private String pincode = "";

    public ResumeResetPwIntentService() {
        super("MyIntentServiceForResumeResetPw");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getStringExtra gives null for any extra the intent does not carry.
        String urlForActivateAccount = intent.getStringExtra("urlForActivateAccount");
        gsmNo = intent.getStringExtra("GSMNoForIntentService");
        pincode = intent.getStringExtra("PincodeForIntentService");

        // getBytes() encodes with the platform default charset. If buildSubscriberXml failed, the
        // body is zero bytes and the post is still made.
        byte[] xmlToSend = buildSubscriberXml().getBytes();
        HttpResponse response = HttpHelper.postXmlBytesWithCookie(urlForActivateAccount, xmlToSend, getApplicationContext());

        // The result travels under the two extra keys below; a receiver has to read those same
        // keys.
        Intent resultIntent = new Intent(ResendPincodeResetPwFragment.resumeActionString);
        resultIntent.putExtra("com.argela.wirofon.AccountCreationResultCode", response.getResultCode());
        resultIntent.putExtra("com.argela.wirofon.AccountCreationData", response.getData());
        getApplicationContext().sendBroadcast(resultIntent);
    }

    /**
     * The request body: {@code <subscriber><msisdn/><pincode/><jSessionId/></subscriber>}, the
     * pincode lower-cased as the activation sends it, the session id that the reset request got.
     */
    private String buildSubscriberXml() {
        try {
            // A fresh empty DOM document is built on each call. The children are appended as
            // msisdn, pincode, jSessionId, which is also the order they are serialised in.
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element rootElement = doc.createElement("subscriber");
            doc.appendChild(rootElement);

            Element msisdnElem = doc.createElement("msisdn");
            msisdnElem.setTextContent(gsmNo);
            rootElement.appendChild(msisdnElem);

            Element pincodeElem = doc.createElement("pincode");
            // Locale.ROOT makes the lower-casing the same whatever the device's language setting
            // is.
            pincodeElem.setTextContent(pincode.toLowerCase(Locale.ROOT));
            rootElement.appendChild(pincodeElem);

            Element jSessionIdElem = doc.createElement("jSessionId");
            jSessionIdElem.setTextContent(AccountManager.pendingPassword);
            rootElement.appendChild(jSessionIdElem);

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            StringWriter writer = new StringWriter();
            // The default transformer copies the tree unchanged into the writer, so the returned
            // string is the whole document.
            transformer.transform(new DOMSource(doc), new StreamResult(writer));
            return writer.toString();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        }
        // This is reached only after one of the two caught exceptions; callers get an empty
        // string, not null.
        return "";
    }

    /**
     * Parses the response xml into a map of tag name to value (code, message, pinTimeOut, summary,
     * username, password), as ResumeActivationIntentService does; null when it can't be parsed.
     */
    public static HashMap parseResponseMap(String xml) {
        Document doc;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // refuse DOCTYPE declarations so that no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the platform parser does not know this feature
        }
        // Any parse failure is printed to standard output and returns null. Callers therefore see
        // null for unparseable input and an empty map for a parsed reply with none of the known
        // tags.
        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = builder.parse(is);
            doc.getDocumentElement().normalize();
        } catch (ParserConfigurationException e) {
            System.out.println("XML parse error: " + e.getMessage());
            return null;
        } catch (SAXException e) {
            System.out.println("Wrong XML file structure: " + e.getMessage());
            return null;
        } catch (IOException e) {
            System.out.println("I/O exeption: " + e.getMessage());
            return null;
        }

        HashMap<String, String> responseMap = new HashMap<String, String>();
        try {
            // Only direct children of the root element are read; a tag nested deeper is not found.
            // Whitespace text between tags fails the Element check and is skipped.
            NodeList nList = doc.getDocumentElement().getChildNodes();
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                if (nNode instanceof Element) {
                    String tag = ((Element) nNode).getTagName();
                    String value = nNode.getTextContent();
                    // Tags match case-insensitively but are stored under fixed keys, so
                    // <CODE>5</CODE> becomes "code" → "5". A repeated tag keeps its later value,
                    // and unknown tags are dropped.
                    if (tag.equalsIgnoreCase("code")) {
                        responseMap.put("code", value);
                    } else if (tag.equalsIgnoreCase("message")) {
                        // The message is encoded in the platform default charset and decoded back
                        // as UTF-8.
                        responseMap.put("message", new String(value.getBytes(), "UTF-8"));
                    } else if (tag.equalsIgnoreCase("pinTimeOut")) {
                        responseMap.put("pinTimeOut", value);
                    } else if (tag.equalsIgnoreCase("summary")) {
                        responseMap.put("summary", value);
                    } else if (tag.equalsIgnoreCase("username")) {
                        responseMap.put("username", value);
                    } else if (tag.equalsIgnoreCase("password")) {
                        responseMap.put("password", value);
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return responseMap;
    }
}
