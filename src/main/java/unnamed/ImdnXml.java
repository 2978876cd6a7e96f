/*
 * Builds IMDN delivery and display notification XML strings for a message id and a status,
 * stamping each with the current time in ISO 8601 form; the two builders differ only in the
 * notification element.
 */
package unnamed;

public class ImdnXml
{
  private String messageId = null;
  private String status = null;

  public String getMessageId() {
    return this.messageId;
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  public String getStatus() {
    return this.status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  

  /**
   * The status becomes an empty element name, so it must be a valid XML name: "delivered" yields
   * <status><delivered/></status>. Lines are separated by CRLF.
   */
  public static String buildDeliveryNotification(String messageId, String status)
  {
    String xml_txt = "";
    String datetime = LocalizedTimeText.formatIso8601(System.currentTimeMillis());
    xml_txt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<imdn xmlns=\"urn:ietf:params:xml:ns:imdn\">\r\n <message-id>" + messageId + "</message-id>" + "\r\n <datetime>" + datetime + "</datetime>" + "\r\n <delivery-notification><status><" + status + "/></status></delivery-notification>" + "\r\n</imdn>";
    return xml_txt;
  }

  public static String buildDisplayNotification(String messageId, String status) {
    String xml_txt = "";

    String datetime = LocalizedTimeText.formatIso8601(System.currentTimeMillis());
    xml_txt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<imdn xmlns=\"urn:ietf:params:xml:ns:imdn\">\r\n <message-id>" + messageId + "</message-id>" + "\r\n <datetime>" + datetime + "</datetime>" + "\r\n <display-notification><status><" + status + "/></status></display-notification>" + "\r\n</imdn>";
    return xml_txt;
  }

 
}
