/*
 * Starts a password reset for one number per intent on the IntentService worker thread. It builds
 * a subscriber XML document holding the number and a captcha derived from it, posts it through
 * HttpHelper.postXmlBytesWithCookie, and broadcasts the HTTP result code and body under
 * ResetPasswordFragment.resetPwActionString. The gsmNo field carries the number from
 * onHandleIntent into buildSubscriberXml for the same intent, which works because the worker
 * handles intents one at a time. The static parseResponseList turns a response XML string into an
 * ordered list of its code, message and summary values.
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

import unnamed.HttpHelper;
import unnamed.Utils;
import unnamed.HttpResponse;
import unnamed.ResetPasswordFragment;

public class ResetPwIntentService extends IntentService {

    private String gsmNo;
    private boolean sentFlag = false;

    public ResetPwIntentService() {
        super("MyIntentServiceForResetPw");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The URL and the number are the only extras read; the captcha is computed from the number
        // rather than passed in.
        String urlForActivateAccount = intent.getStringExtra("urlForActivateAccount");
        gsmNo = intent.getStringExtra("GSMNoForIntentService");

        // getBytes() with no argument encodes with the platform default charset.
        byte[] xmlToSend = buildSubscriberXml().getBytes();
        HttpResponse response = postRequest(urlForActivateAccount, xmlToSend);

        // The result travels under the same extras keys as the pincode services, with this
        // service's own action.
        Intent Result_Intent = new Intent(ResetPasswordFragment.resetPwActionString);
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

        // The subscriber root gets msisdn and then captcha, with no jSessionId element, unlike the
        // resend requests.
        Element rootElement = doc.createElement("subscriber");
        doc.appendChild(rootElement);

        Element gsmNumber = doc.createElement("msisdn");
        gsmNumber.setTextContent(gsmNo);
        rootElement.appendChild(gsmNumber);

        // The captcha is Utils.md5Hex of "reset:" followed by the number, e.g. "reset:123" for
        // gsmNo "123". Changing the prefix changes every captcha sent. A missing extra yields
        // "reset:null", since string concatenation turns null into "null".
        String md5_for_gsm_no = Utils.md5Hex("reset:" + gsmNo);
        Element md5_gsm_no = doc.createElement("captcha");
        md5_gsm_no.setTextContent(md5_for_gsm_no);
        rootElement.appendChild(md5_gsm_no);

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
        // For gsmNo 123 the string holds
        // <subscriber><msisdn>123</msisdn><captcha>…</captcha></subscriber>, where the captcha is
        // Utils.md5Hex("reset:123").
        data = writer.toString();

        return data;

    }

    /**
     * Parses the response xml into a list of its values
     */

    public static ArrayList parseResponseList(String xml) {

        // Returns null when no parser can be created, the text is not well-formed XML, or reading
        // fails. Otherwise it returns a list, which may be empty.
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
                // descendant text of each one.
                NodeList nList = doc.getDocumentElement().getChildNodes();

                // Unlike the account-creation parser, this one does not collect pinTimeOut. Values
                // go in document order:
                // <r><code>1</code><pinTimeOut>60</pinTimeOut><summary>s</summary></r> gives ["1",
                // "s"]. A missing or repeated tag shifts the positions of the rest.
                for (int temp = 0; temp < nList.getLength(); temp++) {
                    Node nNode = nList.item(temp);
                    if (nNode instanceof Element) {

                        Element element = (Element) nNode;

                        String valueToAdd = nNode.getTextContent();

                        // Tag names match ignoring case, so <Summary> counts as summary, and any
                        // other child name is skipped.
                        if (element.getTagName().equalsIgnoreCase("code")) {
                            responseList.add(valueToAdd);
                        } else if (element.getTagName().equalsIgnoreCase("message")) {

                            // re-read the default charset bytes as UTF-8
                            responseList.add(new String(valueToAdd.getBytes(), "UTF-8"));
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
