/*
 * Sends one request for each intent on the IntentService worker thread. It takes the URL and
 * number from the extras, wraps the number and AccountManager.pendingPassword in a subscriber XML
 * document, posts it with HttpHelper.postXmlBytesWithCookie, and broadcasts the HTTP result code
 * and body under ResendPincodeResetPwFragment.resendPincodeActionString. The gsmNo field carries
 * the number from onHandleIntent into buildSubscriberXml for the same intent.
 */
package tj.tcell.client.android.phone.common.ui.accounts;

import android.app.IntentService;
import android.content.Intent;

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

import unnamed.AccountManager;
import unnamed.HttpHelper;
import unnamed.HttpResponse;
import unnamed.ResendPincodeResetPwFragment;

public class ResendPincodeResetPwIntentService extends IntentService {

    private String gsmNo;
    private boolean sentFlag = false;

    public ResendPincodeResetPwIntentService() {
        super("MyIntentServiceForResendPincodeResetPw");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlForActivateAccount = intent.getStringExtra("urlForActivateAccount");
        // Read under GSMNoForIntentService, whereas the account-creation services read
        // MSISDNNoForIntentService.
        gsmNo = intent.getStringExtra("GSMNoForIntentService");

        // getBytes() with no argument encodes with the platform default charset.
        byte[] xmlToSend = buildSubscriberXml().getBytes();
        HttpResponse response = postRequest(urlForActivateAccount, xmlToSend);

        // The extras use the same AccountCreation keys as the account-creation broadcasts; only
        // the action differs.
        Intent Result_Intent = new Intent(ResendPincodeResetPwFragment.resendPincodeActionString);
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

        Element rootElement = doc.createElement("subscriber");
        doc.appendChild(rootElement);

        // The number goes into an element named msisdn, whatever the field is called.
        Element gsmNumber = doc.createElement("msisdn");
        gsmNumber.setTextContent(gsmNo);
        rootElement.appendChild(gsmNumber);

        Element jSessionIdElem = doc.createElement("jSessionId");
        // The element takes the static AccountManager.pendingPassword as it stands when the intent
        // is handled, not a value from this intent's extras.
        jSessionIdElem.setTextContent(AccountManager.pendingPassword);
        rootElement.appendChild(jSessionIdElem);

        //Output the XML
        //set up a transformer
        String data = "";

        Transformer transformer = null;
        try {
            // No output properties are set, so the transformer's defaults decide the declaration
            // and the formatting.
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
        // For gsmNo 555 the string holds
        // <subscriber><msisdn>555</msisdn><jSessionId>…</jSessionId></subscriber>, after any
        // declaration the transformer writes.
        data = writer.toString();

        return data;
    }

}
