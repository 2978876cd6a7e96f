/*
 * Resumes an activation, one intent at a time, on the IntentService worker thread. It takes the
 * URL, number and pincode from the extras, posts a subscriber XML document holding the number and
 * the lower-cased pincode through HttpHelper.postXmlBytesWithCookie, and broadcasts the HTTP
 * result code and body under ActivationStepTwoFragment.resumeActionName. The msisdn and pincode
 * fields carry the extras from onHandleIntent into buildSubscriberXml for the same intent. The
 * static parseResponseMap reads a response XML string into a map keyed by the tag names it knows,
 * so callers look values up by name rather than by position.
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
import java.util.Map;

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

import unnamed.HttpHelper;
import unnamed.HttpResponse;
import unnamed.ActivationStepTwoFragment;

public class ResumeActivationIntentService extends IntentService {

    private String msisdn;
    /**
     * The empty default is replaced by the extra on every request. The PincodeForIntentService
     * extra must be present, because buildSubscriberXml calls toLowerCase on it.
     */
    private String pincode = "";

    public ResumeActivationIntentService() {
        super("MyIntentServiceForResumeActivation");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlForActivateAccount = intent.getStringExtra("urlForActivateAccount");
        msisdn = intent.getStringExtra("MSISDNNoForIntentService");
        pincode = intent.getStringExtra("PincodeForIntentService");

        // getBytes() with no argument encodes with the platform default charset.
        byte[] xmlToSend = buildSubscriberXml().getBytes();
        HttpResponse response = postRequest(urlForActivateAccount, xmlToSend);

        // The extras keys match the other request services; only the action differs.
        Intent Result_Intent = new Intent(ActivationStepTwoFragment.resumeActionName);
        Result_Intent.putExtra("com.argela.wirofon.AccountCreationResultCode", response.getResultCode());
        Result_Intent.putExtra("com.argela.wirofon.AccountCreationData", response.getData());
        this.getApplicationContext().sendBroadcast(Result_Intent);
    }

    private HttpResponse postRequest(String url, byte[] data) {
        return HttpHelper.postXmlBytesWithCookie(url, data, getApplicationContext());
    }

    /**
     * Used to create the subscriber xml sent as the request body
     *
     * @return xml string
     */
    private String buildSubscriberXml() {
        Document doc = null;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            doc = dBuilder.newDocument();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        // The root gets msisdn and then pincode, with no session element.
        Element rootElement = doc.createElement("subscriber");
        doc.appendChild(rootElement);

        Element msisdnElem = doc.createElement("msisdn");
        msisdnElem.setTextContent(msisdn);
        rootElement.appendChild(msisdnElem);

        Element pincodeElem = doc.createElement("pincode");
        // The pincode is sent lower-cased, e.g. "AB12" becomes "ab12". Lower-casing uses
        // Locale.ROOT, so the result does not depend on the device's default locale.
        pincodeElem.setTextContent(pincode.toLowerCase(Locale.ROOT));
        rootElement.appendChild(pincodeElem);

        //Output the XML
        //set up a transformer
        String data = "";

        Transformer transformer = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {

            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {

            e.printStackTrace();
        }

        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        //transform document to string
        try {
            transformer.transform(new DOMSource(doc), result);
        } catch (TransformerException e) {

            e.printStackTrace();
        }
        // For msisdn 123 and pincode "AB12" the string holds
        // <subscriber><msisdn>123</msisdn><pincode>ab12</pincode></subscriber>, after any
        // declaration the transformer writes.
        data = writer.toString();

        return data;
    }

    /**
     * Parses the response xml into a map of tag name to value
     */

    public static HashMap parseResponseMap(String xml) {

        // Returns null when no parser can be created, the text is not well-formed XML, or reading
        // fails. Otherwise it returns a map holding only the keys whose tags appeared.
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // refuse DOCTYPE declarations so that no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // the platform parser does not know this feature
        }
        try {

            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));

            doc = builder.parse(is);
            // normalize merges adjacent text nodes under the root before the children are walked.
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

        // Keys are always the fixed spellings used below, whatever case the tag had, so <CODE> is
        // stored under "code". A tag that appears twice keeps only its last value:
        // <code>0</code><code>1</code> leaves "1".
        Map<String, String> responseMap = new HashMap<String, String>();

        if (doc != null) {

            try {

                // Only direct children of the root are examined, and getTextContent includes all
                // descendant text of each one.
                NodeList nList = doc.getDocumentElement().getChildNodes();

                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);
                    if (nNode instanceof Element) {

                        Element element = (Element) nNode;

                        String valueToAdd = nNode.getTextContent();

                        // Tags are compared ignoring case, and any child with a name not listed
                        // here is skipped.
                        if (element.getTagName().equalsIgnoreCase("code")) {
                            responseMap.put("code", valueToAdd);

                        } else if (element.getTagName().equalsIgnoreCase("message")) {
                            // re-read the default charset bytes as UTF-8
                            responseMap.put("message", new String(valueToAdd.getBytes(), "UTF-8"));
                        } else if (element.getTagName().equalsIgnoreCase("pinTimeOut")) {
                            responseMap.put("pinTimeOut", valueToAdd);
                        } else if (element.getTagName().equalsIgnoreCase("summary")) {
                            responseMap.put("summary", valueToAdd);
                        } else if (element.getTagName().equalsIgnoreCase("username")) {
                            responseMap.put("username", valueToAdd);
                        } else if (element.getTagName().equalsIgnoreCase("password")) {
                            responseMap.put("password", valueToAdd);
                        }
                    }

                }

            } catch (UnsupportedEncodingException e) {
                // If reached, the map is still returned, holding the entries gathered before the
                // failing message element.
                e.printStackTrace();
            }

        }

        // The map was created as a HashMap, so the cast holds; callers receive a raw HashMap whose
        // keys and values are strings.
        return (HashMap) responseMap;

    }

}
