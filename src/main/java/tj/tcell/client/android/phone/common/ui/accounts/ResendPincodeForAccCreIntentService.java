/*
 * Runs one background request for each received intent. It reads the target URL and subscriber
 * number from the intent's extras, builds a small subscriber XML document, posts it through
 * HttpHelper.postXmlBytesWithCookie, and broadcasts the HTTP result code and body under the action
 * held in ActivationStepTwoFragment.resendActionName. IntentService hands queued intents to a
 * single worker thread one after another, so the fields set in onHandleIntent are read by
 * buildSubscriberXml for the same intent before the next intent overwrites them. The static
 * parseResponseList turns a response XML string into an ordered list of the values of its code,
 * message, pinTimeOut and summary children.
 */
package tj.tcell.client.android.phone.common.ui.accounts;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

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

import unnamed.AccountManager;
import unnamed.HttpHelper;
import unnamed.HttpResponse;
import unnamed.ActivationStepTwoFragment;

public class ResendPincodeForAccCreIntentService extends IntentService {

    /**
     * Set from the intent before buildSubscriberXml runs, and becomes the text of the msisdn
     * element.
     */
    private String msisdn;
    private String jSessionId = "";

    public ResendPincodeForAccCreIntentService() {
        super("MyIntentServiceForResendPincodeForAccCre");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extras are read by these exact keys, and getStringExtra gives null for any key the
        // sender did not put.
        String urlForActivateAccount = intent.getStringExtra("urlForActivateAccount");
        msisdn = intent.getStringExtra("MSISDNNoForIntentService");
        jSessionId = intent.getStringExtra("JSessionIdForIntentService");

        // getBytes() with no argument encodes with the platform default charset, and those bytes
        // are what gets posted.
        byte[] xmlToSend = buildSubscriberXml().getBytes();
        HttpResponse response = postRequest(urlForActivateAccount, xmlToSend);

        // The result leaves as a broadcast from the application context, with the same two extras
        // keys that the other request services here use.
        Intent Result_Intent = new Intent(ActivationStepTwoFragment.resendActionName);
        Result_Intent.putExtra("com.argela.wirofon.AccountCreationResultCode", response.getResultCode());
        Result_Intent.putExtra("com.argela.wirofon.AccountCreationData", response.getData());
        this.getApplicationContext().sendBroadcast(Result_Intent);
    }

    private HttpResponse postRequest(String url, byte[] data) {
        // Every request from this service goes through this one helper call, given the application
        // context rather than the service itself.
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

        // The subscriber root gets exactly two children, msisdn first and then jSessionId.
        Element rootElement = doc.createElement("subscriber");
        doc.appendChild(rootElement);

        Element msisdnElem = doc.createElement("msisdn");
        msisdnElem.setTextContent(msisdn);
        rootElement.appendChild(msisdnElem);

        Element jSessionIdElem = doc.createElement("jSessionId");
        // The element takes the static AccountManager.pendingAccountId as it stands when the
        // intent is handled, not a value from this intent's extras.
        jSessionIdElem.setTextContent(AccountManager.pendingAccountId);
        rootElement.appendChild(jSessionIdElem);

        //Output the XML
        //set up a transformer
        String data = "";

        Transformer transformer = null;
        try {
            // No output properties are set, so the transformer's defaults decide the XML
            // declaration and the formatting of the string.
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
        // For msisdn 123 the string holds
        // <subscriber><msisdn>123</msisdn><jSessionId>…</jSessionId></subscriber>, after whatever
        // declaration the transformer writes.
        data = writer.toString();

        return data;
    }

    /**
     * Parses the response xml into a list of its values
     */

    public static ArrayList parseResponseList(String xml) {

        // Returns null when no parser can be created, the text is not well-formed XML, or reading
        // fails. Otherwise it returns a list of strings, which is empty when no known child is
        // found.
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

        ArrayList<String> responseList = new ArrayList<String>();

        if (doc != null) {

            try {

                // Only direct children of the root are examined, and getTextContent includes all
                // descendant text, so <summary>a<b>c</b></summary> yields "ac".
                NodeList nList = doc.getDocumentElement().getChildNodes();

                // Values are added in document order, not at fixed positions, so a missing tag
                // shifts later ones and a repeated tag is added twice. Example:
                // <r><code>0</code><summary>ok</summary></r> gives ["0", "ok"].
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);
                    if (nNode instanceof Element) {

                        Element element = (Element) nNode;

                        String valueToAdd = nNode.getTextContent();

                        // Tag names match ignoring case, so <CODE> counts as code, and children
                        // with any other name are skipped.
                        if (element.getTagName().equalsIgnoreCase("code")) {
                            responseList.add(valueToAdd);
                        } else if (element.getTagName().equalsIgnoreCase("message")) {

                            // re-read the default charset bytes as UTF-8
                            responseList.add(new String(valueToAdd.getBytes(), "UTF-8"));
                        } else if (element.getTagName().equalsIgnoreCase("pinTimeOut")) {
                            responseList.add(valueToAdd);
                        } else if (element.getTagName().equalsIgnoreCase("summary")) {
                            responseList.add(valueToAdd);
                        }
                    }

                }

            } catch (UnsupportedEncodingException e) {
                // If reached, the list is still returned, holding the values gathered before the
                // failing message element.
                e.printStackTrace();
            }

        }

        return responseList;

    }

}
