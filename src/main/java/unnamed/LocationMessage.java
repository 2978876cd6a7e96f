/*
 * Models a location chat message with coordinates, accuracy, a label and decoded binary data. A
 * location travels either packed in the body, where buildBody joins the fields with a separator
 * and setBody splits them, or as an XML push-location envelope built by toXml. The constructors
 * set the coordinates directly, and setBody overwrites them from a received body.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.StringWriter;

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

public class LocationMessage extends ChatMessage {

	private String label;
	private double latitude;
	private double longitude;
	private double altitude;
	/**
	 * Set only by the constructors and shown by toString; setBody and toXml do not use it.
	 */
	private long expiration;
	private float accuracy;
	private byte[] data;

	public LocationMessage() {
		this.accuracy = 0;

	}

	/**
	 * Leaves accuracy at 0 and data null; the six-argument form delegates here and then sets
	 * accuracy.
	 */
	public LocationMessage(String label, double latitude, double longitude, double altitude, long expiration) {

		this.label = label;
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.expiration = expiration;
	}
	
	public LocationMessage(String label, double latitude, double longitude, double altitude, long expiration, float accuracy){
		this(label, latitude, longitude, altitude, expiration);
		this.accuracy = accuracy;
	}

	 
    @Override
    public void setBody(String body) {
    	super.setBody(body); 
    	String separator = "--WiroImageSep--"; 
    	// setBody reads position 0 as Base64 data, then latitude, longitude, altitude, accuracy
    	// and label at positions 1 to 5. Missing trailing fields keep their current values.
    	String[] search = body.split(separator);
    	for(int i = 0; i < search.length; i++) {
    		String field = search[i];
    		switch(i) { 
	    		case 0:
	    			data = Base64.decode(field, Base64.DEFAULT); 
	    		break;
	    		case 1:
	    			// Double.parseDouble throws NumberFormatException for non-numeric text, which
	    			// ends the parse.
	    			latitude = Double.parseDouble(field);
	    		break; 
	    		case 2:
	    			longitude = Double.parseDouble(field); 
				break;
	    		case 3: 
	    			altitude = Double.parseDouble(field); 
				break;
	    		case 4:
	    			accuracy = Float.parseFloat(field);
	    		break;
	    		case 5:
	    			label = field;
	    		break;
	    		default: 
    		}
    	}
    }
    
	/**
	 * Joins label, latitude, longitude, altitude and accuracy, then adds the thumbnail as a sixth
	 * field when it is non-empty; null and empty thumbnails give the same string. For example,
	 * label home, 48.1, 11.5, 0.0, 5.0 and thumbnail T give
	 * home--WiroImageSep--48.1--WiroImageSep--11.5--WiroImageSep--0.0--WiroImageSep--5.0--WiroImageSep--T.
	 */
	public static synchronized String buildBody(String label, double latitude, double longitude, double altitude, float accuracy, String thumbnail)
	{

		if (thumbnail == null) {
			return label + "--WiroImageSep--" + String.valueOf(latitude) + "--WiroImageSep--" + String.valueOf(longitude) +  "--WiroImageSep--"
					+ String.valueOf(altitude) + "--WiroImageSep--" + String.valueOf(accuracy) + "--WiroImageSep---";
		} else if (TextUtils.isEmpty(thumbnail)) {
			return label + "--WiroImageSep--" + String.valueOf(latitude) + "--WiroImageSep--" + String.valueOf(longitude) +  "--WiroImageSep--"
					+ String.valueOf(altitude) + "--WiroImageSep--" + String.valueOf(accuracy) + "--WiroImageSep---";
		} else {
			return label + "--WiroImageSep--" + String.valueOf(latitude) + "--WiroImageSep--" + String.valueOf(longitude) +  "--WiroImageSep--"
					+ String.valueOf(altitude) + "--WiroImageSep--" + String.valueOf(accuracy) + "--WiroImageSep--" + thumbnail;
		}
	} 
	
	public String getLabel() {
		return label;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getAltitude() {
		return altitude;
	}
 

	public float getAccuracy() {
		return accuracy;
	}
	
	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return "Label=" + label + ", Latitude=" + latitude + ", Longitude=" + longitude
				+ ", Altitude=" + altitude + ", Expiration=" + expiration + ", Accuracy=" + accuracy;
	}

	public String toXml() {

		// Builds the nesting rcsenvelope, rcspushlocation, gp:geopriv, gp:location-info, then
		// gs:Circle holding gml:pos and gs:radius, and serializes it with a default Transformer.
		TransformerFactory transformerFactory = null;
		Transformer transformer = null;

		Document mDocument = null;
		// Configuration errors here and below are printed and not rethrown.
		try {
			mDocument = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		// <rcsenvelope>
		Element root = mDocument.createElement("rcsenvelope");
		mDocument.appendChild(root);

		// <rcspushlocation>
		Element rcspushlocation = mDocument.createElement("rcspushlocation");
		// The id is the first five characters of Utils.md5Hex over the current time in
		// milliseconds, so two calls in the same millisecond get the same id. The label attribute
		// is fixed text, not the label field.
		rcspushlocation.setAttribute("id", Utils.md5Hex(String.valueOf(System.currentTimeMillis())).substring(0, 5));
		rcspushlocation.setAttribute("label", "meeting location");
		root.appendChild(rcspushlocation);

		// <geopriv>
		Element geopriv = mDocument.createElement("gp:geopriv");
		rcspushlocation.appendChild(geopriv);

		// <location-info>
		Element locationInfo = mDocument.createElement("gp:location-info");
		geopriv.appendChild(locationInfo);

		// <gs:Circle>
		Element gsCircle = mDocument.createElement("gs:Circle");
		locationInfo.appendChild(gsCircle);

		// <gml:pos>
		Element gmlPos = mDocument.createElement("gml:pos");
		// Latitude and longitude are joined by a hyphen: 48.1 and 11.5 give 48.1-11.5, and 51.5
		// with a longitude of -0.12 gives 51.5--0.12.
		gmlPos.setTextContent(String.valueOf(latitude) + "-" + String.valueOf(longitude));
		gsCircle.appendChild(gmlPos);

		// <gs:radius>
		Element gsRadius = mDocument.createElement("gs:radius");
		// Accuracy is written as the circle radius, for example 5.0.
		gsRadius.setTextContent(String.valueOf(accuracy));
		gsCircle.appendChild(gsRadius);
   
		try {
			transformerFactory = TransformerFactory.newInstance();
			transformer = transformerFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerFactoryConfigurationError e) {
			e.printStackTrace();
		}

		StringWriter stringWriter = new StringWriter();
		StreamResult streamResult = new StreamResult(stringWriter);
		try {
			transformer.transform(new DOMSource(mDocument), streamResult);
		} catch (TransformerException e) {
			e.printStackTrace();
		} finally {
			// Closing a StringWriter has no effect, so toString below still returns the written
			// XML.
			if(stringWriter != null) {
			    try {
					stringWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		String result = stringWriter.toString();

		// The unformatted string is returned; only the logged copy is reformatted.
		LogFactory.log("Request envelope:");
		LogFactory.log(XmlFormatter.formatXml(result));

		return result;
	}

}
