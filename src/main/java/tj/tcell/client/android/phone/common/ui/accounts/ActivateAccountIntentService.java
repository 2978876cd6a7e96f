/*
 * Sends the first account-activation request on the IntentService worker thread. onHandleIntent
 * copies the subscriber data from the intent into fields, buildActivationXml turns those fields
 * into a <subscriber> document, and requestActivation posts it with
 * HttpHelper.postXmlBytesWithCookie. The result code and data are then broadcast under
 * AccountStepOneFragment.accountCreationAction. The fields are shared state between the two
 * methods, so they must be set before the XML is built. The static parseActivationResponse turns a
 * response body into a list of values for whoever handles that broadcast.
 */
package tj.tcell.client.android.phone.common.ui.accounts;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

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

import unnamed.AccountStepOneFragment;
import unnamed.Utils;
import unnamed.HttpHelper;
import unnamed.HttpResponse;

public class ActivateAccountIntentService extends IntentService{
	
	private String msisdn;
	/**
	 * Selects the XML shape: true sends only msisdn and captcha, false adds the personal details;
	 * a missing extra counts as false.
	 */
	private boolean isTcellUser = false;
	
	
	/**
	 * These empty defaults hold only until a false-flag request arrives; getStringExtra returns
	 * null for an absent key, so a missing extra leaves the field null rather than empty.
	 */
	private String nonTcellName = "";
	private String nonTcellSurname = "";
	private String nonTcellMsisdn = "";
	private String passportNumber = "";
	private  String passportType ="";
	private String birthDateText = "";
	private String email = "";
	
	public ActivateAccountIntentService(){
		super("MyIntentServiceForActivateAccount");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
				
		String urloffered = intent.getStringExtra("urlForActivateAccount");
		msisdn = intent.getStringExtra("MSISDNNoForIntentService");
		isTcellUser = intent.getBooleanExtra("TcellUserForIntentService", false);
		
		if(!isTcellUser){
			nonTcellName = intent.getStringExtra("NonTcellName");
			nonTcellSurname = intent.getStringExtra("NonTcellSurname");
			// Read from the same extra key as msisdn, so both fields hold the same number.
			nonTcellMsisdn = intent.getStringExtra("MSISDNNoForIntentService");
			passportNumber = intent.getStringExtra("NonTcellPassportNo");
			passportType = intent.getStringExtra("NonTcellPassportType");
			birthDateText = intent.getStringExtra("NonTcellDate");
			email = intent.getStringExtra("NonTcellEmail");
		}
		
		// Blocks the worker thread until the HTTP call returns, so the broadcast below always
		// carries the finished result.
		HttpResponse result = requestActivation(urloffered, buildActivationXml().getBytes());
		
		Intent intentIS = new Intent(AccountStepOneFragment.accountCreationAction);	
		intentIS.putExtra("com.argela.wirofon.AccountCreationResultCode", result.getResultCode());
		intentIS.putExtra("com.argela.wirofon.AccountCreationData", result.getData());
		getApplicationContext().sendBroadcast(intentIS);
		
	}
	
	private HttpResponse requestActivation(String url, byte[] xmlData){
		return HttpHelper.postXmlBytesWithCookie(url, xmlData, getApplicationContext());
	}
	
	private String buildActivationXml(){
		
		Document doc = null;
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			// root elements
			doc = docBuilder.newDocument();
			Element rootElement = doc.createElement("subscriber");
			doc.appendChild(rootElement);
			
			// elements
			Element msisdnElem = doc.createElement("msisdn");
			msisdnElem.setTextContent(this.msisdn);
			rootElement.appendChild(msisdnElem);
			
			if(isTcellUser){
				// elements
				String captchaStr = "activate:" + msisdn;
				String md5str = Utils.md5Hex(captchaStr);
				
				Element captcha = doc.createElement("captcha");
				captcha.setTextContent(md5str);
				rootElement.appendChild(captcha);				
			}else{
				// Uses a different prefix from the other branch, for example
				// "activate-nontcell:123", so the two request types never share a captcha value.
				String captchaStr = "activate-nontcell:" + nonTcellMsisdn;
				String md5str = Utils.md5Hex(captchaStr);		
				
				Element captchaElem = doc.createElement("captcha");
				captchaElem.setTextContent(md5str);
				rootElement.appendChild(captchaElem);
				
				Element nameElem = doc.createElement("name");
				nameElem.setTextContent(nonTcellName);
				rootElement.appendChild(nameElem);
				
				Element surnameElem = doc.createElement("surname");
				surnameElem.setTextContent(nonTcellSurname);
				rootElement.appendChild(surnameElem);
				
				Element passportNumberElem = doc.createElement("passportNumber");
				passportNumberElem.setTextContent(passportNumber);
				rootElement.appendChild(passportNumberElem);
				
				Element passportTypeElem = doc.createElement("passportType");
				// Sent lowercased, for example "ID" becomes "id", whatever case the form supplied.
				passportTypeElem.setTextContent(passportType.toLowerCase());
				rootElement.appendChild(passportTypeElem);
				
				Element clientTypeElem = doc.createElement("clientType");
				clientTypeElem.setTextContent("android");
				rootElement.appendChild(clientTypeElem);
				
				String macAdress = Utils.getMacAddress(this);
				Element macAdressElem = doc.createElement("macAddress");
				macAdressElem.setTextContent(macAdress);
				rootElement.appendChild(macAdressElem);
				
				// the service expects the birth date as yyyy-MM-dd
				String myFormatString = "dd/MM/yyyy";
				// Parses input such as "05/03/1990" and reformats it as 1990-03-05;
				// SimpleDateFormat is lenient by default, so "31/02/1990" rolls over to 1990-03-03
				// instead of failing.
				SimpleDateFormat df = new SimpleDateFormat(myFormatString);
				
				SimpleDateFormat targetSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
																		
				String birthDateStr = "";
				try {
					Date birtdhdateToBeFormatted = df.parse(birthDateText);
					birthDateStr = targetSimpleDateFormat.format(birtdhdateToBeFormatted);
				} catch (ParseException e) {
					e.printStackTrace();
				}				
				Element birthDateElem = doc.createElement("birthday");
				birthDateElem.setTextContent(""+birthDateStr);
				rootElement.appendChild(birthDateElem);
				
				Element emailElem = doc.createElement("email");
				emailElem.setTextContent(this.email);
				rootElement.appendChild(emailElem);
				
			}
			
			// serialize the document into a string
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = null;
			try {
				// With no stylesheet this is an identity transform, so the DOM is written out
				// unchanged into the StringWriter.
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
	 * Returns null when parsing fails. Otherwise it collects the text of the root's direct
	 * children whose tag matches code, message, pinTimeOut or summary, ignoring case, in document
	 * order. Duplicates are each added and other tags are skipped. For example,
	 * <r><code>0</code><summary>x</summary></r> gives ["0","x"], so a value's position depends on
	 * the order in the response.
	 */
	public static ArrayList parseActivationResponse(String xmlText){ 
        
        //DOM parser instance 
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        try {
        	// When the parser supports this feature, any DOCTYPE makes parse throw SAXException,
        	// so such input yields null; when it does not, the parser's defaults apply.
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
			// Merges adjacent text nodes, so getTextContent below returns each element's text as
			// one piece.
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
		
		ArrayList retList = new ArrayList();
        if (document != null){        	
            try{

				NodeList list = document.getDocumentElement().getChildNodes();
				for(int i = 0; i < list.getLength(); i++){
					Node currentNode = list.item(i);
					if(currentNode instanceof Element){
						Element el =  (Element)currentNode;
						String value = currentNode.getTextContent();
						if(el.getTagName().equalsIgnoreCase("code")){
							retList.add(value);
						}else if(el.getTagName().equalsIgnoreCase("message")){
							// Re-encodes the text with the platform default charset and decodes
							// the bytes as UTF-8; the text is unchanged when the default charset
							// is UTF-8.
							String utf8Message = new String(value.getBytes(), "UTF-8");
							retList.add(utf8Message);
						}else if(el.getTagName().equalsIgnoreCase("pinTimeOut")){
							retList.add(value);
						}else if(el.getTagName().equalsIgnoreCase("summary")){
							retList.add(value);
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
