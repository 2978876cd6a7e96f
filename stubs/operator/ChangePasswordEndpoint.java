package operator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Stand-in for the provisioning server's change-password request
 * ({@code provisioning_url + "/password/change"}), which can't be had. The app posts
 * {@code <subscriber><msisdn/><password/><newPassword/><newPasswordRe/></subscriber>}; the old
 * password is checked against the subscriber's ({@link Subscribers#passwordOf}), and on success
 * the new one is recorded with {@link Subscribers#setPassword}, so the next registration needs it.
 * Answer: {@code <response><code/><message/><summary/></response>} on one line; code 1 = changed,
 * 0 = no such subscriber, 9 = wrong old password, 11 = the two new passwords differ, 12 = the new
 * password is empty or the same as the old one.
 */
public final class ChangePasswordEndpoint implements OperatorServer.Endpoint {
    /** Path below PROVISIONING_PATH. */
    public static final String PATH = "/password/change";

    @Override
    public OperatorServer.Reply handle(OperatorServer.Request request) throws Exception {
        if (!"POST".equals(request.method)) {
            return OperatorServer.Reply.status(405);
        }
        Document d;
        try {
            d = request.xml();
        } catch (Exception e) {
            return answer(0, "The request could not be read.");
        }
        String msisdn = text(d, "msisdn");
        String old = text(d, "password");
        String next = text(d, "newPassword");
        String again = text(d, "newPasswordRe");
        synchronized (ChangePasswordEndpoint.class) {
            String current = Subscribers.passwordOf(msisdn);
            if (current == null) {
                return answer(0, "No account exists for " + msisdn + ".");
            }
            if (!current.equals(old)) {
                return answer(9, "The old password is wrong.");
            }
            if (!next.equals(again)) {
                return answer(11, "The new passwords do not match.");
            }
            if (next.isEmpty() || next.equals(old)) {
                return answer(12, "Choose a new password that differs from the old one.");
            }
            Subscribers.setPassword(msisdn, next);
            return answer(1, "Your password was changed.");
        }
    }

    private static String text(Document d, String tag) {
        Node n = d.getElementsByTagName(tag).item(0);
        return n == null ? "" : n.getTextContent().trim();
    }

    private static OperatorServer.Reply answer(int code, String message) {
        return OperatorServer.Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><code>" + code
                + "</code><message>" + OperatorServer.escape(message) + "</message><summary></summary></response>");
    }
}
