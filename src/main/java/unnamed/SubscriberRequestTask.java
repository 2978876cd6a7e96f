/*
 * Posts an XML subscriber document with the msisdn to the URL given as the first execute argument,
 * on a background thread. On the UI thread it parses the reply's code, message, pinTimeOut and
 * summary elements and acts on the code. Code 1 hands the fields to the callback. Codes 2, 3 and 9
 * show a dialog with the server's message and send message 100 to the handler. A malformed reply
 * or a non-200 status shows an error dialog. No constructor fills the fields, so the caller must
 * set activity, msisdn, callback and handler before execute.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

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

/**
 * Asynchronous HTTP request task.
 */
class SubscriberRequestTask extends AsyncTask<String, Void, HttpResponse> {

    /**
     * Used for the fragment manager that shows the result dialogs and for the application context
     * passed to the HTTP helper.
     */
    FragmentActivity activity;
    /**
     * Sent as the msisdn element of the request and passed back to the callback on code 1.
     */
    String msisdn;
    /**
     * May be null; completion and cancellation both dismiss it if it is showing and then clear it.
     */
    ProgressDialog progressDialog;
    /**
     * Called only for response code 1.
     */
    StepTwoCallback callback;
    /**
     * Receives an empty message 100 after codes 2, 3 and 9 and after a non-200 status.
     */
    Handler handler;

    @Override
    protected HttpResponse doInBackground(String... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        handleResponse(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        reportProgress(values);
    }

    protected void reportProgress(Void... values) {
    }

    @Override
    protected void onCancelled() {
        //dismiss the progress dialog when the task is cancelled
        if(progressDialog != null) {
            // Dialog.dismiss throws IllegalArgumentException when the window is no longer
            // attached, for example after the activity has gone. That case is logged instead of
            // crashing the UI thread.
            if(progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ae) {
                    ae.printStackTrace();
                }
            }
        }
        // Clearing the field means a later handleResponse finds nothing to dismiss.
        progressDialog = null;
        super.onCancelled();
    }

    protected void handleResponse(HttpResponse result) {
        //dismiss the progress dialog after receiving the data from server
        if(progressDialog != null) {
            if(progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ae) {
                    ae.printStackTrace();
                }
            }
        }
        // Cleared here for the same reason as in onCancelled.
        progressDialog = null;
        // A null result shows no dialog and sends nothing to the handler or callback.
        if(result != null) {
            int statusCode = result.getStatusCode();

            if(statusCode == 200) {
                String responseBody = result.getBody();
                ArrayList<String> responseArr = parseResponseCodes(responseBody);
                // The reply must yield exactly four entries, the first being an integer. For
                // example,
                // <r><code>1</code><message>OK</message><pinTimeOut>5</pinTimeOut><summary>s</summary></r>
                // gives ["1","OK","5","s"]. Entries follow document order, so a reply with message
                // before code puts "OK" first and fails the integer check.
                if(responseArr != null && responseArr.size() == 4 && isResponseCode(responseArr.get(0))){
                    String responseNumber = responseArr.get(0);
                    String responseMessage = responseArr.get(1);
                    String responsePinTimeOutMinutes = responseArr.get(2);
                    String responseStepSummary = responseArr.get(3);
                    // Codes other than 1, 2, 3 and 9 match no case, so nothing is shown and the
                    // handler is not signalled.
                    switch(Integer.parseInt(responseNumber.trim()) ) {
                        case 1 : {
                            callback.onActivationResult(responseMessage, responsePinTimeOutMinutes, responseStepSummary, msisdn, true);
                            break;
                        }
                        case 2: {
                            // Dialog type 10008 carries the server's message text as its second
                            // argument.
                            WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10008);
                            bundle.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", responseMessage);
                            dialogFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(dialogFragment, "wirofonDialogFragment");
                            // commitAllowingStateLoss lets the dialog be added even after the
                            // activity has saved its state. A dialog added that late is not part
                            // of the saved state.
                            fragmentTransaction.commitAllowingStateLoss();
                            handler.sendEmptyMessage(100);
                            break;
                        }
                        case 3: {
                            WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10008);
                            bundle.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", responseMessage);
                            dialogFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(dialogFragment, "wirofonDialogFragment");
                            fragmentTransaction.commitAllowingStateLoss();
                            handler.sendEmptyMessage(100);
                            break;
                        }
                        case 9: {
                            WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
                            Bundle bundle = new Bundle();
                            bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10008);
                            bundle.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", responseMessage);
                            dialogFragment.setArguments(bundle);
                            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(dialogFragment, "wirofonDialogFragment");
                            fragmentTransaction.commitAllowingStateLoss();
                            handler.sendEmptyMessage(100);
                            break;
                        }
                    }
                } else {
                    // A malformed or wrongly shaped reply shows dialog type 10010 with no message
                    // and sends nothing to the handler.
                    WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                    dialogFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(dialogFragment, "wirofonDialogFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                }

            }
            else {
                // A non-200 status shows dialog type 10009 with the status as text; for example,
                // 500 becomes "500".
                WirofonDialogFragment dialogFragment = new WirofonDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
                bundle.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(statusCode));
                dialogFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(dialogFragment, "wirofonDialogFragment");
                fragmentTransaction.commitAllowingStateLoss();
                handler.sendEmptyMessage(100);
            }
        }

    }

    protected HttpResponse sendRequest(String... params){
        // Only the first parameter is used; executing with no arguments makes this index throw.
        String requestUrl = params[0];
        String xmlPayload = buildSubscriberXml();
        // The payload is encoded with the platform default charset, which is UTF-8 on Android.
        return postRequest(requestUrl, xmlPayload.getBytes());
    }

    private HttpResponse postRequest(String url, byte[] data) {
        return HttpHelper.postXmlBytesWithCookie(url, data, activity.getApplicationContext());

    }

    /**
     * Builds a document that the identity transformer serialises. For msisdn "123" it gives an XML
     * declaration followed by <subscriber><msisdn>123</msisdn></subscriber>.
     */
    private String buildSubscriberXml() {
        //build an xml file with selected parameters
        Document doc = null;
        try {
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            doc = docBuilder.newDocument();
        } catch(ParserConfigurationException pce) {
            pce.printStackTrace();
        }
        Element rootElement = doc.createElement("subscriber");
        doc.appendChild(rootElement);
        Element msisdnElement = doc.createElement("msisdn");
        msisdnElement.setTextContent(msisdn);
        rootElement.appendChild(msisdnElement);

        Transformer transformer = null;
        try {
            // newTransformer() with no stylesheet is the identity transform, which copies the DOM
            // to the writer unchanged.
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        }
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        try {
            transformer.transform(new DOMSource(doc), result);
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return writer.toString();
    }

    /**
     * Tells whether the value parses as an int after trimming. For example, " 1 " gives true,
     * while "1.0" and "" give false. handleResponse trims again before parsing, so the two agree.
     */
    private static boolean isResponseCode(String value) {
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns null on any parse failure. Otherwise it returns the text of the root's direct child
     * elements named code, message, pinTimeOut or summary (any case), in document order. Other and
     * nested elements are skipped. Each duplicate is added, so two code elements give five
     * entries, which handleResponse rejects.
     */
    private ArrayList<String> parseResponseCodes(String xmlString) {

        Document doc = null;
        try {
            DocumentBuilderFactory factory =
                    DocumentBuilderFactory.newInstance();
            // do not expand entity references coming from the server response
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xmlString));
            doc = builder.parse(is);
            // normalize merges adjacent text nodes, so each element's text is read as one piece.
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

        ArrayList<String> result = new ArrayList<String>();

        if(doc != null) {
            // Get root element.
            Node rootNode = doc.getDocumentElement();
            // Get all child nodes.
            NodeList rootChildNodes = rootNode.getChildNodes();
            try {
                // Move through all child nodes.
                for (int i = 0; i < rootChildNodes.getLength(); i++) {
                    // Get one child node.
                    Node rootChildNode = rootChildNodes.item(i);
                    if (rootChildNode instanceof Element) {
                        final Element rootChildElement = (Element)rootChildNode;
                        // Get child node content text.
                        String nodeContent = rootChildNode.getTextContent();
                        if(rootChildElement.getTagName().equalsIgnoreCase("code")){
                           result.add(nodeContent);
                        } else if(rootChildElement.getTagName().equalsIgnoreCase("message")){
                            // The message is encoded with the platform default charset and decoded
                            // as UTF-8. Where the default is UTF-8, as on Android, the text comes
                            // back unchanged.
                            result.add(new String(nodeContent.getBytes(), "UTF-8"));
                        } else if(rootChildElement.getTagName().equalsIgnoreCase("pinTimeOut")){
                            result.add(nodeContent);
                        } else if(rootChildElement.getTagName().equalsIgnoreCase("summary")){
                            result.add(nodeContent);
                        }
                    }
                }
            }
            catch(UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support. Were this thrown, the
                // entries gathered so far would still be returned.
                e.printStackTrace();
            }
        }

        return result;
    }
}
