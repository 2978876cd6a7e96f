/*
 * Sends the second, finalizing activation request on the IntentService worker thread.
 * onHandleIntent reads the URL and number from the intent, and buildFinalizeXml wraps that number
 * and AccountManager.pendingAccountId in a <subscriber> document. submitActivation uploads the
 * document together with the two image byte arrays held statically by ActivationStepTwoFragment
 * through HttpHelper.uploadSubscriberImages. The result is broadcast under
 * ActivationStepTwoFragment.finalizeActionName with the same extra keys as the first step. The
 * static parseFinalizeResponse maps the recognized response tags, including username and password,
 * to values.
 */
package tj.tcell.client.android.phone.common.ui.accounts;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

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

public class FinalizeActivationIntentService extends IntentService{

	private String msisdn;
	private String pincode = "";
	
	public FinalizeActivationIntentService(){
		super("MyIntentServiceForFinalizeActivation");
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		
		String urloffered = arg0.getStringExtra("urlForActivateAccount");
		msisdn = arg0.getStringExtra("MSISDNNoForIntentService");
		pincode = arg0.getStringExtra("PincodeForIntentService");
		
		// The file-name and passport-type extras pass straight through to the upload; a missing
		// key arrives as null.
		HttpResponse result = submitActivation(
				urloffered, 
				buildFinalizeXml(), 
				null, 
				null, 
				arg0.getStringExtra("fileNameImageFront"), 
				arg0.getStringExtra("fileNameImageAddress"),
				arg0.getStringExtra("passportType"));
		
		Intent intent = new Intent(ActivationStepTwoFragment.finalizeActionName);	
		// Uses the same result-code and data keys as the first-step broadcast, so a receiver can
		// read both results the same way.
		intent.putExtra("com.argela.wirofon.AccountCreationResultCode", result.getResultCode());
		intent.putExtra("com.argela.wirofon.AccountCreationData", result.getData());
		getApplicationContext().sendBroadcast(intent);
	}
	
	// the image bytes are taken from the step two fragment
	private HttpResponse submitActivation(String url, String xml, byte[] frontImage, byte[] addressImage, String frontImageName, String addressImageName, String passportType){
		// ActivationStepTwoFragment.frontImageBytes and addressImageBytes must already be filled
		// before this intent is handled, because the upload reads them here rather than from the
		// frontImage and addressImage parameters.
		return HttpHelper.uploadSubscriberImages(url, xml, ActivationStepTwoFragment.frontImageBytes, 
				ActivationStepTwoFragment.addressImageBytes, 
				frontImageName, 
				addressImageName,
				passportType, getApplicationContext());
	}
	
	private String buildFinalizeXml(){
		
		Document doc = null;
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root element
			doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("subscriber");
			doc.appendChild(rootElement);
			
			// elements
			Element msisdnElem = doc.createElement("msisdn");
			msisdnElem.setTextContent(this.msisdn);
			rootElement.appendChild(msisdnElem);
			
			Element jsessionIdElem = doc.createElement("jSessionId");
			// jSessionId carries AccountManager.pendingAccountId, so that value must be set by the
			// earlier step before this service runs.
			jsessionIdElem.setTextContent(AccountManager.pendingAccountId);
			rootElement.appendChild(jsessionIdElem);
			
			// serialize the document into a string
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = null;
			try {
				transformer = transformerFactory.newTransformer();
			} catch (TransformerConfigurationException e) {
				e.printStackTrace();
			} catch (TransformerFactoryConfigurationError e) {
				e.printStackTrace();
			}
			StringWriter writer = new StringWriter();
			StreamResult streamResult = new StreamResult(writer);
			
			DOMSource domSource = new DOMSource(doc);
			try {
				// Identity transform of the two-element DOM into the StringWriter, returned below
				// as the request body.
				transformer.transform(domSource, streamResult);
			} catch (TransformerException e) {
				e.printStackTrace();
			}
			
			return writer.toString();
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		
		// Reached only when the parser factory cannot be configured.
		return null;
	}
	
	/**
	 * Returns null when parsing fails, and an empty map when no recognized tag is present. Tags on
	 * the root's direct children are matched ignoring case but stored under fixed keys, and a
	 * repeated tag keeps its last value. For example, <r><Code>0</Code><username>u</username></r>
	 * gives {code=0, username=u}.
	 */
	public static HashMap parseFinalizeResponse(String xmlText){ 
        
        //DOM parser instance 
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
        	// When supported, a DOCTYPE in the response makes parse throw SAXException, which this
        	// method turns into null.
        	builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException pce) {
        	// parser does not support the feature; keep its defaults
        }
                 
        //parse the XML text into a DOM tree 
        Document document = null;
		try {
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
	        InputSource src = new InputSource();
	        src.setCharacterStream(new StringReader(xmlText));
			document = builder.parse(src);
			document.getDocumentElement().normalize();
		} catch (ParserConfigurationException pce) {
			System.out.println("XML parse error: " + pce.getMessage());
			return null;
		} catch (SAXException se) {
			System.out.println("Wrong XML file structure: " + se.getMessage());
			return null;
		}catch(IOException ioe){
			System.out.println("I/O exeption: " + ioe.getMessage());
			return null;
		}
        
		HashMap retList = new HashMap();
        if (document != null){        	
            try{

				NodeList list = document.getDocumentElement().getChildNodes();
				for(int i = 0; i < list.getLength(); i++){
					Node currentNode = list.item(i);
					if(currentNode instanceof Element){
						Element el =  (Element)currentNode;
						String value = currentNode.getTextContent();
						if(el.getTagName().equalsIgnoreCase("code")){
							retList.put("code", value);
						}else if(el.getTagName().equalsIgnoreCase("message")){
							// Decodes the default-charset bytes as UTF-8, which leaves the text
							// unchanged when the platform default is UTF-8.
							String utf8Message = new String(value.getBytes(), "UTF-8");
							retList.put("message", utf8Message);
						}else if(el.getTagName().equalsIgnoreCase("pinTimeOut")){
							retList.put("pinTimeOut", value);
						}else if(el.getTagName().equalsIgnoreCase("summary")){
							retList.put("summary", value);
						}else if(el.getTagName().equalsIgnoreCase("username")){
							retList.put("username", value);
						}else if(el.getTagName().equalsIgnoreCase("password")){
							retList.put("password", value);
						} 
					}
				}
            }catch(UnsupportedEncodingException ue){
            	ue.printStackTrace();
            }
        }
        return retList;
	}
	
}
