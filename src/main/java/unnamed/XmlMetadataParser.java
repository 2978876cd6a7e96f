/*
 * Turns XML message bodies into flat string maps. parseFileInfo reads thumbnail and file
 * descriptors, and parseLocationInfo reads a pushed location's id, label, coordinates and radius.
 * Both parse the whole string into a DOM with a builder that is not namespace aware, so prefixed
 * tags such as gml:pos are matched by their literal name. A parse failure returns null, while a
 * well-formed body without the expected elements returns an empty map. Values are stored as raw
 * text, not converted to numbers.
 */
package unnamed;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlMetadataParser
{
  /**
   * Each file-info element is classed by its type attribute, compared ignoring case, and other
   * types are skipped. Within one element only the first descendant with each tag is read. A later
   * file-info of the same type overwrites the keys an earlier one set.
   */
  public static HashMap<String, String> parseFileInfo(String xmlbody)
  {
    // Stays null and is what the catch blocks return, so callers get null rather than an empty map
    // on failure.
    HashMap result = null;

    HashMap params = new HashMap();

    DocumentBuilder parser = null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      // reject DOCTYPE declarations so that external entities are never resolved
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      // the parser does not support this feature
    }

    Document document = null;

    InputSource in = null;
    String value;
    try {
      parser = factory.newDocumentBuilder();
      in = new InputSource();
      in.setCharacterStream(new StringReader(xmlbody));

      document = parser.parse(in);

      // Puts the tree's text nodes into normal form, merging adjacent ones and removing empty
      // ones.
      document.getDocumentElement().normalize();
    }
    catch (ParserConfigurationException e) {
      System.out.println("XML parse error: " + e.getMessage());
      return result;
    } catch (SAXException e) {
   
      System.out.println("Wrong XML file structure: " + e.getMessage());
      return result;
    } catch (IOException e) {
      System.out.println("I/O exeption: " + e.getMessage());
      return result;
    } finally {
      // Because this runs in finally, the reader is closed on both the success and the failure
      // paths.
      if ((in != null) && (in.getCharacterStream() != null)) {
		try {
			in.getCharacterStream().close();
        } catch (IOException e) {
        e.printStackTrace();
      }
	}
}
    

    if (document != null)
    {
      // getElementsByTagName searches all descendants of the root in document order, not only its
      // direct children.
      NodeList nodes = document.getDocumentElement().getElementsByTagName("file-info");

      for (int i = 0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);

        if (node instanceof Element) {
				Element element = (Element)node;

				// A missing type attribute gives an empty string, which matches neither branch.
				String type = element.getAttribute("type");

				if (type.equalsIgnoreCase("thumbnail")) {
					NodeList ctypenodelist = element.getElementsByTagName("content-type");

					// item(0) returns null on an empty list and the cast keeps it null, so a
					// missing child tag just leaves its key out of the map.
					Element nodelement = (Element)ctypenodelist.item(0);

					if (nodelement != null) {
						params.put("thumbNailContentType", nodelement.getTextContent());
					}
					NodeList fsizenodelist = element.getElementsByTagName("file-size");

					nodelement = (Element)fsizenodelist.item(0);

					if (nodelement != null) {
						params.put("thumbNailFileSize", nodelement.getTextContent());
					}
					NodeList datanodelist = element.getElementsByTagName("data");
					nodelement = (Element)datanodelist.item(0);
					if (nodelement != null) {
						// Attributes missing from the data element are stored as empty strings,
						// not left out.
						params.put("thumbNailUntil", nodelement.getAttribute("until"));
						params.put("thumbNailDataUrl", nodelement.getAttribute("url"));
					}
				}
				else if (type.equalsIgnoreCase("file")) {
					NodeList ctypenodelist = element.getElementsByTagName("content-type");

					Element nodelement = (Element)ctypenodelist.item(0);

					if (nodelement != null) {
						params.put("imageFileContentType", nodelement.getTextContent());
					}
					NodeList fsizenodelist = element.getElementsByTagName("file-size");

					nodelement = (Element)fsizenodelist.item(0);
					if (nodelement != null) {
						value = nodelement.getTextContent();
						AppLog.i("Audio","STEP audio x size: "+value);

						params.put("imageFileSize", value);
					}
					NodeList fnamenodelist = element.getElementsByTagName("file-name");

					nodelement = (Element)fnamenodelist.item(0);

					if (nodelement != null) {
						params.put("imageFileName", nodelement.getTextContent());
					}
					NodeList datanodelist = element.getElementsByTagName("data");
					nodelement = (Element)datanodelist.item(0);
					if (nodelement != null) {
						params.put("imageFileUntil", nodelement.getAttribute("until"));
						params.put("imageFileDataUrl", nodelement.getAttribute("url"));
					}
					// The prefixed name is matched literally:
					// <am:playing-length>12</am:playing-length> stores "12" under
					// audioFileDuration.
					NodeList durnodelist = element.getElementsByTagName("am:playing-length");

					nodelement = (Element)durnodelist.item(0);

					if (nodelement != null) {
						value = nodelement.getTextContent();
						AppLog.i("Audio","STEP audio x duration: "+value);
						params.put("audioFileDuration", value);
					}
				}
			}
	}
}
    

    return params;
  }

  /**
   * Each rcspushlocation element writes locationID and locationLabel, and each gml:pos and
   * gs:radius element writes its own key. With several matches the last one in document order
   * wins, and missing attributes become empty strings.
   */
  public static HashMap<String, String> parseLocationInfo(String xmlbody)
  {
    HashMap result = null;

    HashMap params = new HashMap();

    DocumentBuilder parser = null;
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    try {
      // reject DOCTYPE declarations so that external entities are never resolved
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    } catch (ParserConfigurationException e) {
      // the parser does not support this feature
    }

    Document document = null;

    InputSource in = null;
    try {
      parser = factory.newDocumentBuilder();
      in = new InputSource();
      in.setCharacterStream(new StringReader(xmlbody));

      document = parser.parse(in);

      document.getDocumentElement().normalize();
    }
    catch (ParserConfigurationException e) {
      System.out.println("XML parse error: " + e.getMessage());
      return result;
    } catch (SAXException e) {
      System.out.println("Wrong XML file structure: " + e.getMessage());
      return result;
    }
    catch (IOException e) {
      System.out.println("I/O exeption: " + e.getMessage());
      return result;
    } finally {
      if ((in != null) && (in.getCharacterStream() != null)) {
		try {
			in.getCharacterStream().close();
        } catch (IOException e) {
        e.printStackTrace();
      }
	}
    }
    
    if (document != null) {
      NodeList nodes = document.getDocumentElement().getElementsByTagName("rcspushlocation");

      for (int i = 0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);

        if ((node instanceof Element)) {
          Element element = (Element)node;

          String id = element.getAttribute("id");
          params.put("locationID", id);
          String label = element.getAttribute("label");
          params.put("locationLabel", label);
        }
      }

      nodes = document.getDocumentElement().getElementsByTagName("gml:pos");

      for (int i = 0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);

        if ((node instanceof Element)) {
          Element element = (Element)node;

          // The coordinate text is stored unsplit, so "41.0 29.0" stays one value.
          String location = element.getTextContent();
          params.put("locationLatLon", location);
        }

      }

      nodes = document.getDocumentElement().getElementsByTagName("gs:radius");

      for (int i = 0; i < nodes.getLength(); i++) {
        Node node = nodes.item(i);

        if ((node instanceof Element)) {
          Element element = (Element)node;

          String acc = element.getTextContent();
          params.put("locationAcc", acc);
        }

      }

    }

    return params;
  }
}
