/*
 * Queries a server about a subscriber in the background and reports the answer through
 * ConfirmationDialogFragment popups. doInBackground builds an XML body from msisdn and
 * AccountManager.pendingAccountId and posts it through HttpHelper. onPostExecute then closes
 * progressDialog and reads the reply. A 200 reply is parsed into values whose code picks the
 * follow-up dialog, while any other status shows a dialog carrying that status. activity, handler
 * and msisdn must be set before execute, because the background and UI steps both read them.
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

class SubscriberQueryTask extends AsyncTask {
    /**
     * Supplies the fragment manager for the result dialogs and the application context for the
     * HTTP call and preferences.
     */
    FragmentActivity activity;
    /**
     * Optional; dismissed on completion or cancel if it is showing, then cleared.
     */
    ProgressDialog progressDialog;
    /**
     * Sent an empty message with what 100 after a code 9 reply.
     */
    Handler handler;
    /**
     * Written as the text of the msisdn element in the request.
     */
    String msisdn;

    @Override
    protected Object doInBackground(Object... object) {
        // The first string argument is the URL to post to. The result becomes the input of
        // onPostExecute on the UI thread.
        return sendRequest((String[])object);
    }

    @Override
    protected void onPostExecute(Object object) {
        handleResponse((HttpResponse)object);
    }

    @Override
    protected void onProgressUpdate(Object[] arrobject) {
        // updateProgress is empty, so progress updates have no effect.
        updateProgress((Void[])arrobject);
    }

    protected void updateProgress(Void ... arrvoid) {
    }

    @Override
    protected void onCancelled() {
        // Dismissing can throw IllegalArgumentException if the dialog's window is already gone.
        // The exception is caught so cancellation still completes and the field is cleared.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            }
            catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            }
        }
        this.progressDialog = null;
        super.onCancelled();
    }

    protected void handleResponse(HttpResponse httpResponse) {
        ArrayList resultList;
        int pinTimeout;
        // Uses the same guarded dismissal as onCancelled, done first so no progress dialog is left
        // behind whatever the outcome.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                this.progressDialog.dismiss();
            }
            catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            }
        }
        this.progressDialog = null;
        // A null response ends here with no dialog shown.
        if (httpResponse != null) {
            pinTimeout = httpResponse.getStatusCode();
            if (pinTimeout == 200) {
                resultList = this.parseResponse(httpResponse.getBody());
                // Exactly four values are needed. A parse failure, which returns null, or any
                // other count shows dialog type 10010.
                if (resultList == null || resultList.size() != 4) {
                    ConfirmationDialogFragment confirmationDialogFragment = new ConfirmationDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10010);
                    confirmationDialogFragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(confirmationDialogFragment, "wirofonDialogFragment");
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    // Values are stored in document order, so index 0 and 1 hold the code and the
                    // message only when the server sends those elements first.
                    String code = (String) resultList.get(0);
                    String message = (String) resultList.get(1);
                    // Only codes 1 and 9 have cases; any other code shows no dialog.
                    switch (Integer.parseInt(code)) {
                        case 1:
                            // Clears the saved preferences before showing type 10011, whose OK
                            // reports request code 100003.
                            UserPreferences.clearUserPreferences(this.activity.getApplicationContext());
                            ConfirmationDialogFragment confirmationDialogFragment = new ConfirmationDialogFragment();
                            Bundle arguments = new Bundle();
                            arguments.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10011);
                            confirmationDialogFragment.setArguments(arguments);
                            // The target is the fragment tagged "accountStepOne", which receives
                            // the OK result through ConfirmationClickListener.
                            confirmationDialogFragment.setTargetFragment(this.activity.getSupportFragmentManager().findFragmentByTag("accountStepOne"), 100003);
                            FragmentTransaction fragmentTransaction = this.activity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction.add(confirmationDialogFragment, "wirofonDialogFragment");
                            fragmentTransaction.commitAllowingStateLoss();
                            break;
                        case 9:
                            ConfirmationDialogFragment confirmationDialogFragment1 = new ConfirmationDialogFragment();
                            Bundle bundle1 = new Bundle();
                            bundle1.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10008);
                            // Passes the server's message, so type 10008 shows it in place of its
                            // resource text.
                            bundle1.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", message);
                            confirmationDialogFragment1.setArguments(bundle1);
                            FragmentTransaction fragmentTransaction1 = this.activity.getSupportFragmentManager().beginTransaction();
                            fragmentTransaction1.add(confirmationDialogFragment1, "wirofonDialogFragment");
                            fragmentTransaction1.commitAllowingStateLoss();
                            this.handler.sendEmptyMessage(100);
                            break;
                    }
                }
            } else {
                // For a non-200 status, the status code is passed as the message of type 10009.
                ConfirmationDialogFragment confirmationDialogFragment2 = new ConfirmationDialogFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putInt("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentKey", 10009);
                bundle2.putString("tj.tcell.client.android.phone.common.ui.fragmentToDialogFragmentMessageKey", String.valueOf(pinTimeout));
                confirmationDialogFragment2.setArguments(bundle2);
                FragmentTransaction fragmentTransaction2 = this.activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction2.add(confirmationDialogFragment2, "wirofonDialogFragment");
                fragmentTransaction2.commitAllowingStateLoss();
            }
        }
    }

    protected HttpResponse sendRequest(String ... arrstring) {
        // Runs on the background thread; the XML string is sent as bytes in the platform's default
        // charset.
        String request = this.buildRequestXml();
        HttpResponse httpResponse = null;
        httpResponse = this.postRequest(arrstring[0], request.getBytes());
        return httpResponse;
    }

    private HttpResponse postRequest(String url, byte[] request) {
        HttpResponse response = HttpHelper.postXmlBytes(url, request, this.activity.getApplicationContext());
        return response;
    }

    /**
     * Builds a subscriber root with msisdn and jSessionId children and serializes it with a
     * default Transformer. For example, msisdn "123" becomes the text of the msisdn element,
     * followed by the pending account id.
     */
    private String buildRequestXml() {
        Document doc;
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
            doc = docBuilder.newDocument();
        } catch (ParserConfigurationException e) {
            doc = null;
            e.printStackTrace();
        }

        Element rootElement = doc.createElement("subscriber");
        doc.appendChild(rootElement);

        Element msisdnElement = doc.createElement("msisdn");
        msisdnElement.setTextContent(this.msisdn);
        rootElement.appendChild(msisdnElement);

        Element sessionIdElement = doc.createElement("jSessionId");
        sessionIdElement.setTextContent(AccountManager.pendingAccountId);
        rootElement.appendChild(sessionIdElement);

        Transformer transformer = null;
        try {
            transformer = TransformerFactory.newInstance().newTransformer();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
        }

        StringWriter sw = new StringWriter();
        DOMSource source = new DOMSource(doc);
        StreamResult result = new StreamResult(sw);
        try {
            transformer.transform(source, result);
        } catch (TransformerException e) {
            e.printStackTrace();
        }

        return sw.toString();
    }

    /**
     * Parses the reply body and collects the text of the root's code, message, pinTimeOut and
     * summary children in the order they appear, skipping other tags. Returns null if parsing
     * throws.
     */
    private ArrayList parseResponse(String param) {
        Document document = null;
        ArrayList resultArrayList = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // external entities resolve to nothing
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(param));
            document = db.parse(is);
            document.getDocumentElement().normalize();

        } catch (ParserConfigurationException e) {
            System.out.println("XML parse error: " + e.getMessage());
            return resultArrayList;
        } catch (SAXException e) {
            System.out.println("Wrong XML file structure: " + e.getMessage());
            return resultArrayList;
        } catch (IOException e) {
            System.out.println("I/O exeption: " + e.getMessage());
            return resultArrayList;
        }

        // From here on the result is non-null; an empty or partial list is left to the size check
        // in handleResponse.
        resultArrayList = new ArrayList();
        try {
        	if (document != null) {
	        	NodeList nl = document.getDocumentElement().getChildNodes();

	        	for (int i = 0; i < nl.getLength(); i++) {

	        	  Node node = nl.item(i);
	        	  // Text, comment and other non-element children of the root are skipped.
	        	  if (node instanceof Element) {
	        		  Element element = (Element) node;

	        		  String value = node.getTextContent();

	        		  if(element.getTagName().equals("code")) {
	        			  resultArrayList.add(value);
	        		  } else if (element.getTagName().equals("message")) {
	        			  String encoded = new String(value.getBytes(), "UTF-8");
	        			  resultArrayList.add(encoded);
	        		  } else if (element.getTagName().equals("pinTimeOut")) {
	        			  resultArrayList.add(value);
	        		  } else if (element.getTagName().equals("summary")) {
	        			  resultArrayList.add(value);
	        		  }
	        	  }
	        	}
        	}
        } catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

    	return resultArrayList;
    }
}
