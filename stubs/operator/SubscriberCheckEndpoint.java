package operator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the profile manager's subscriber check (http_profile_manager +
 * subscriber_check_servlet): the app posts {@code <users><user tel="..."/>...</users>} with
 * {@code ?&uri=<own uri>}, and the answer lists, in the same form, the numbers that are the
 * operator's subscribers ({@link Subscribers}), each with the SIP uri it is reached at:
 * {@code <users><user tel="..." uri="number@domain"/></users>} (the uri without "sip:", as the
 * app passes buddy uris to the stack).
 */
final class SubscriberCheckEndpoint implements OperatorServer.Endpoint {

    @Override
    public OperatorServer.Reply handle(OperatorServer.Request request) {
        if (!request.method.equals("POST")) {
            return OperatorServer.Reply.status(405);
        }
        NodeList users;
        try {
            users = request.xml().getDocumentElement().getChildNodes();
        } catch (Exception e) {
            return OperatorServer.Reply.status(400);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><users>");
        for (int i = 0; i < users.getLength(); i++) {
            Node n = users.item(i);
            if (!(n instanceof Element) || !((Element) n).getTagName().equalsIgnoreCase("user")) {
                continue;
            }
            String tel = ((Element) n).getAttribute("tel");
            String number = subscriberNumber(tel);
            if (number != null) {
                xml.append("<user tel=\"").append(OperatorServer.escape(tel))
                        .append("\" uri=\"").append(OperatorServer.escape(
                                number + "@" + OperatorServer.SIP_DOMAIN))
                        .append("\"/>");
            }
        }
        xml.append("</users>");
        return OperatorServer.Reply.xml(xml.toString());
    }

    /**
     * The number under which tel is a subscriber: as sent, as digits only, or as digits with a
     * leading '+'; null when the operator has no such subscriber.
     */
    private static String subscriberNumber(String tel) {
        if (tel == null || tel.isEmpty()) {
            return null;
        }
        String digits = tel.replaceAll("[^0-9]", "");
        for (String candidate : new String[] { tel, digits, "+" + digits }) {
            if (!candidate.isEmpty() && !candidate.equals("+") && Subscribers.passwordOf(candidate) != null) {
                return candidate;
            }
        }
        return null;
    }
}
