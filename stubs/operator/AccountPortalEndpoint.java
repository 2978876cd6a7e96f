package operator;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the operator's account portal (provisioning_url of res/raw/init, {@link
 * OperatorServer#PROVISIONING_PATH}): account creation with pincode activation, for the operator's
 * subscribers and for another operator's subscribers (with their personal details and passport
 * images), and the password reset.
 * <p>
 * Every request is a POST of {@code <subscriber>..</subscriber>} XML (the finalize step sends it as
 * the "content" part of a multipart body with the "front-image" and "address-image" parts). Every
 * answer is one line of {@code <response>} XML whose children the app's parsers read in document
 * order: {@code code}, {@code message}, {@code pinTimeOut}, {@code summary}, {@code username},
 * {@code password} (each path sends the ones its parser counts: four for creation, activation,
 * resend and refusals, six for an activation with the account, three for the reset request, five
 * for a reset's new password). The creation and reset requests
 * answer with a JSESSIONID cookie that the app sends back (as {@code jSessionId} or as the cookie).
 * <p>
 * Accounts, pending activations and resets and the pincodes issued for them are kept in memory; an
 * account's password is handed to {@link Subscribers#setPassword}, which the SIP stand-in checks at
 * registration. The pincode that would go out by SMS is read with {@link #pincodeOf(String)}.
 * <p>
 * Codes: creation 1 = pincode sent, 0 = the number has an account already, 2 = invalid request,
 * 3 = the number is blocked; activation 1 = done (the operator's subscriber gets username and
 * password at once; another operator's subscriber sends the finalize step next), 0 = wrong pincode,
 * 7 = too many wrong pincodes (a new one has to be requested), 5 = the pincode expired, 2 = the
 * number has an account already, 3 = the number is blocked; resend 1 = a new pincode was sent, 8 =
 * the limit of pincodes is reached, 0 = nothing pending; finalize 1 = done with username and
 * password, 0 = rejected; reset 1 = pincode sent, 2 = no account for the number, 3 = blocked;
 * resume reset 1 = new password, 0 = wrong pincode, 7 = too many wrong pincodes, 5 = expired.
 */
public final class AccountPortalEndpoint implements OperatorServer.Endpoint {

    /** Minutes a pincode stays valid (the app counts down pinTimeOut minutes). */
    static final int PIN_TIMEOUT_MINUTES = 3;
    /** Wrong pincodes accepted before a new one must be requested. */
    static final int MAX_TRIES = 3;
    /** Pincodes issued for one request (the first and the resent ones). */
    static final int MAX_PINCODES = 5;

    private static final SecureRandom random = new SecureRandom();

    /** One account: the number, its password and, for another operator's subscriber, the details. */
    private static final class Account {
        final String msisdn;
        String password;
        final Map<String, String> details;

        Account(String msisdn, Map<String, String> details) {
            this.msisdn = msisdn;
            this.details = details;
        }
    }

    /** A pincode step in progress: creation or reset of one number, under one session. */
    private static final class Pending {
        final String msisdn;
        final String session;
        /** True for another operator's subscriber, whose activation ends with the finalize step. */
        final boolean otherOperator;
        final Map<String, String> details;
        String pincode;
        long expiresAt;
        int wrongTries;
        int pincodes;
        boolean verified;

        Pending(String msisdn, boolean otherOperator, Map<String, String> details) {
            this.msisdn = msisdn;
            this.session = newToken(32);
            this.otherOperator = otherOperator;
            this.details = details;
        }
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, Pending> activations = new HashMap<>();
    private static final Map<String, Pending> resets = new HashMap<>();
    private static final Set<String> blocked = new HashSet<>();

    // ------------------------------------------------------------------ for the tests

    /** The pincode last sent to the number (by SMS on the real portal), or null. */
    public static synchronized String pincodeOf(String msisdn) {
        Pending p = activations.get(msisdn);
        if (p == null || p.verified) {
            Pending r = resets.get(msisdn);
            if (r != null) {
                p = r;
            }
        }
        return p == null ? null : p.pincode;
    }

    /** The password of the number's account, or null. */
    public static synchronized String passwordOf(String msisdn) {
        Account a = accounts.get(msisdn);
        return a == null ? null : a.password;
    }

    /** Makes an account for the number with this password, as an activation would. */
    public static synchronized void addAccount(String msisdn, String password) {
        Account a = new Account(msisdn, new LinkedHashMap<String, String>());
        a.password = password;
        accounts.put(msisdn, a);
        Subscribers.setPassword(msisdn, password);
    }

    /** The details that another operator's subscriber gave, or null (field name to value). */
    public static synchronized Map<String, String> detailsOf(String msisdn) {
        Account a = accounts.get(msisdn);
        return a == null ? null : new LinkedHashMap<>(a.details);
    }

    /** Blocks the number: its creation, activation and reset requests are refused. */
    public static synchronized void block(String msisdn) {
        blocked.add(msisdn);
    }

    /** Forgets all accounts, pending steps and blocks. */
    public static synchronized void reset() {
        accounts.clear();
        activations.clear();
        resets.clear();
        blocked.clear();
    }

    // ------------------------------------------------------------------ requests

    @Override
    public OperatorServer.Reply handle(OperatorServer.Request request) throws Exception {
        if (!request.method.equals("POST")) {
            return OperatorServer.Reply.status(405);
        }
        String path = request.subPath;
        synchronized (AccountPortalEndpoint.class) {
            if (path.equals("/subscription/finalizeactivation/nontcell")) {
                return finalizeActivation(request);
            }
            Map<String, String> fields;
            try {
                fields = fields(request.xml());
            } catch (Exception e) {
                return OperatorServer.Reply.status(400);
            }
            switch (path) {
                case "/subscription/activate":
                    return activate(fields, false);
                case "/subscription/activate/nontcell":
                    return activate(fields, true);
                case "/subscription/resumeactivation":
                case "/subscription/resumeactivation/nontcell":
                    return resumeActivation(fields, path.endsWith("/nontcell"));
                case "/subscription/resendpin":
                    return resend(activations, fields, request);
                case "/password/reset":
                    return resetPassword(fields);
                case "/password/resendpin":
                    return resend(resets, fields, request);
                case "/password/resumereset":
                    return resumeReset(fields, request);
                default:
                    return OperatorServer.Reply.status(404);
            }
        }
    }

    /** Creation: checks the captcha and the details, then issues a pincode under a new session. */
    private OperatorServer.Reply activate(Map<String, String> f, boolean otherOperator) {
        String msisdn = f.get("msisdn");
        String prefix = otherOperator ? "activate-nontcell:" : "activate:";
        if (isEmpty(msisdn) || !md5Hex(prefix + msisdn).equalsIgnoreCase(value(f, "captcha"))) {
            return answer(2, "The request is not valid.", null, null);
        }
        if (blocked.contains(msisdn)) {
            return answer(3, "This number is blocked. Please contact customer care.", null, null);
        }
        if (accounts.containsKey(msisdn)) {
            return answer(0, "An account already exists for " + msisdn + ". Sign in, or reset the password.", null, null);
        }
        Map<String, String> details = new LinkedHashMap<>();
        if (otherOperator) {
            for (String key : new String[] { "name", "surname", "passportNumber", "passportType", "birthday", "email" }) {
                if (isEmpty(f.get(key))) {
                    return answer(2, "Please fill in every field (" + key + " is missing).", null, null);
                }
                details.put(key, f.get(key));
            }
        }
        Pending p = new Pending(msisdn, otherOperator, details);
        issuePincode(p);
        activations.put(msisdn, p);
        return answer(1, "An activation code was sent to " + msisdn + " by SMS.",
                String.valueOf(PIN_TIMEOUT_MINUTES), "activation", null, null)
                .header("Set-Cookie", "JSESSIONID=" + p.session + "; Path=/");
    }

    /**
     * Activation: checks the pincode. The operator's subscriber gets the account at once; another
     * operator's subscriber is marked verified and sends the finalize step.
     */
    private OperatorServer.Reply resumeActivation(Map<String, String> f, boolean otherOperator) {
        String msisdn = f.get("msisdn");
        Pending p = msisdn == null ? null : activations.get(msisdn);
        if (p == null) {
            return answer(5, "No activation is pending for this number. Please start again.", null, null);
        }
        if (blocked.contains(msisdn)) {
            return answer(3, "This number is blocked. Please contact customer care.", null, null);
        }
        if (accounts.containsKey(msisdn)) {
            activations.remove(msisdn);
            return answer(2, "An account already exists for " + msisdn + ".", null, null);
        }
        OperatorServer.Reply refused = checkPincode(p, f.get("pincode"));
        if (refused != null) {
            return refused;
        }
        if (otherOperator || p.otherOperator) {
            p.verified = true;
            return answer(1, "The code is correct. Your documents are being sent.",
                    String.valueOf(PIN_TIMEOUT_MINUTES), "finalize", null, null);
        }
        activations.remove(msisdn);
        Account a = createAccount(p);
        return answer(1, "Your account is active.", String.valueOf(PIN_TIMEOUT_MINUTES), "activated", a.msisdn, a.password);
    }

    /** Another operator's subscriber's last step: the session's verified activation and both images. */
    private OperatorServer.Reply finalizeActivation(OperatorServer.Request request) throws Exception {
        List<OperatorServer.Part> parts = request.multipart();
        Map<String, String> f = null;
        byte[] front = null, address = null;
        for (OperatorServer.Part part : parts) {
            if ("content".equals(part.name)) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                Document d = factory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(part.data));
                f = fields(d);
            } else if ("front-image".equals(part.name)) {
                front = part.data;
            } else if ("address-image".equals(part.name)) {
                address = part.data;
            }
        }
        if (f == null) {
            return OperatorServer.Reply.status(400);
        }
        String msisdn = f.get("msisdn");
        Pending p = msisdn == null ? null : activations.get(msisdn);
        if (p == null || !p.verified || !p.session.equals(f.get("jSessionId"))) {
            return answer(0, "The activation could not be completed. Please start again.", null, null);
        }
        if (isEmpty(front) || isEmpty(address)) {
            return answer(16, "The passport images could not be read. Please attach them again.", null, null);
        }
        activations.remove(msisdn);
        Account a = createAccount(p);
        return answer(1, "Your account is active.", String.valueOf(PIN_TIMEOUT_MINUTES), "activated", a.msisdn, a.password);
    }

    /** Reset: an account's number gets a pincode under a new session. */
    private OperatorServer.Reply resetPassword(Map<String, String> f) {
        String msisdn = f.get("msisdn");
        if (isEmpty(msisdn) || !md5Hex("reset:" + msisdn).equalsIgnoreCase(value(f, "captcha"))) {
            return answerNoPin(2, "The request is not valid.", null, null);
        }
        if (blocked.contains(msisdn)) {
            return answerNoPin(3, "This number is blocked. Please contact customer care.", null, null);
        }
        if (!accounts.containsKey(msisdn)) {
            return answerNoPin(2, "There is no account for " + msisdn + ".", null, null);
        }
        Pending p = new Pending(msisdn, false, null);
        issuePincode(p);
        resets.put(msisdn, p);
        return answerNoPin(1, "A code was sent to " + msisdn + " by SMS.", null, null)
                .header("Set-Cookie", "JSESSIONID=" + p.session + "; Path=/");
    }

    /** Reset, pincode step: the right pincode gives the account a new password. */
    private OperatorServer.Reply resumeReset(Map<String, String> f, OperatorServer.Request request) {
        String msisdn = f.get("msisdn");
        Pending p = msisdn == null ? null : resets.get(msisdn);
        if (p == null || !p.session.equals(session(f, request))) {
            return answer(5, "No password reset is pending for this number. Please start again.", null, null);
        }
        if (blocked.contains(msisdn)) {
            return answer(3, "This number is blocked. Please contact customer care.", null, null);
        }
        OperatorServer.Reply refused = checkPincode(p, f.get("pincode"));
        if (refused != null) {
            return refused;
        }
        resets.remove(msisdn);
        Account a = accounts.get(msisdn);
        a.password = newToken(8);
        Subscribers.setPassword(a.msisdn, a.password);
        return answerNoPin(1, "Your password was reset.", a.msisdn, a.password);
    }

    /** Resend, for an activation or a reset: a new pincode for the session's number. */
    private OperatorServer.Reply resend(Map<String, Pending> pending, Map<String, String> f, OperatorServer.Request request) {
        String msisdn = f.get("msisdn");
        Pending p = msisdn == null ? null : pending.get(msisdn);
        if (p == null || !p.session.equals(session(f, request))) {
            return answer(0, "Nothing is pending for this number. Please start again.", null, null);
        }
        if (p.pincodes >= MAX_PINCODES) {
            return answer(8, "You have asked for too many codes. Please try again later.", null, null);
        }
        issuePincode(p);
        return answer(1, "A new code was sent to " + msisdn + " by SMS.", null, null);
    }

    /** Null when the pincode is right and in time; else the answer that refuses it. */
    private OperatorServer.Reply checkPincode(Pending p, String pincode) {
        if (p.wrongTries >= MAX_TRIES) {
            return answer(7, "You entered a wrong code too many times. Request a new code.", null, null);
        }
        if (System.currentTimeMillis() > p.expiresAt) {
            return answer(5, "The code has expired. Request a new code.", null, null);
        }
        if (pincode == null || !pincode.trim().equalsIgnoreCase(p.pincode)) {
            p.wrongTries++;
            if (p.wrongTries >= MAX_TRIES) {
                return answer(7, "You entered a wrong code too many times. Request a new code.", null, null);
            }
            return answer(0, "The code is wrong. Tries left: " + (MAX_TRIES - p.wrongTries) + ".", null, null);
        }
        return null;
    }

    private static void issuePincode(Pending p) {
        // a resent code is never the one it replaces
        String previous = p.pincode;
        do {
            p.pincode = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        } while (p.pincode.equals(previous));
        p.expiresAt = System.currentTimeMillis() + PIN_TIMEOUT_MINUTES * 60000L;
        p.wrongTries = 0;
        p.pincodes++;
    }

    private static Account createAccount(Pending p) {
        Account a = new Account(p.msisdn, p.details == null ? new LinkedHashMap<String, String>() : p.details);
        a.password = newToken(8);
        accounts.put(a.msisdn, a);
        Subscribers.setPassword(a.msisdn, a.password);
        return a;
    }

    // ------------------------------------------------------------------ forms

    /**
     * code, message, pinTimeOut and summary (the four values that the creation, activation and
     * resend parsers count), then username and password when given.
     */
    private static OperatorServer.Reply answer(int code, String message, String username, String password) {
        return answer(code, message, String.valueOf(PIN_TIMEOUT_MINUTES), "", username, password);
    }

    private static OperatorServer.Reply answer(int code, String message, String pinTimeOut, String summary,
            String username, String password) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        element(xml, "code", String.valueOf(code));
        element(xml, "message", message);
        element(xml, "pinTimeOut", pinTimeOut);
        element(xml, "summary", summary);
        if (username != null) {
            element(xml, "username", username);
            element(xml, "password", password);
        }
        return OperatorServer.Reply.xml(xml.append("</response>").toString());
    }

    /**
     * The reset's form: code, message and summary (the three values that the reset parser counts),
     * then username and password (the five values of a successful pincode step).
     */
    private static OperatorServer.Reply answerNoPin(int code, String message, String username, String password) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        element(xml, "code", String.valueOf(code));
        element(xml, "message", message);
        element(xml, "summary", code == 1 ? "pincode" : "");
        if (username != null) {
            element(xml, "username", username);
            element(xml, "password", password);
        }
        return OperatorServer.Reply.xml(xml.append("</response>").toString());
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(OperatorServer.escape(value)).append("</").append(name).append('>');
    }

    /** The root's child elements, tag name to text. */
    private static Map<String, String> fields(Document d) {
        Map<String, String> m = new LinkedHashMap<>();
        NodeList children = d.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            if (n instanceof Element) {
                m.put(((Element) n).getTagName(), n.getTextContent().trim());
            }
        }
        return m;
    }

    /** The session that the app sent: the jSessionId element, or else the JSESSIONID cookie. */
    private static String session(Map<String, String> f, OperatorServer.Request request) {
        if (!isEmpty(f.get("jSessionId"))) {
            return f.get("jSessionId");
        }
        String cookie = request.header("Cookie");
        if (cookie != null) {
            for (String c : cookie.split(";")) {
                c = c.trim();
                if (c.startsWith("JSESSIONID=")) {
                    return c.substring("JSESSIONID=".length());
                }
            }
        }
        return "";
    }

    private static boolean isEmpty(byte[] data) {
        return data == null || data.length == 0;
    }

    private static String value(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String newToken(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    private static String md5Hex(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
