package operator;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the operator's credit service on the profile manager
 * ({@code http_profile_manager + "UserProfilePropertyServlet"}), which can't be had. It keeps a
 * balance and a list of recharge options per account and answers the app's GET requests, whose
 * {@code content} is one XML element:
 * <ul>
 * <li>{@code <user column="..." uri="number@domain"/>}: the credit query (CreditInfoManager); the
 * answer is the credit as plain text lines, which the app shows as they are;</li>
 * <li>{@code <user act="RECHARGE" uri="..."/>}: the recharge options (BalanceRechargeService),
 * {@code <recharge><item action price_info title/>...<error_message/><error_code>0</error_code></recharge>};</li>
 * <li>{@code <user act="<an option's action>" uri="..."/>}: a recharge with that option. The
 * option's amount is credited to the balance and its service price taken from it, answered with
 * error_code 0 and the new balance. An unknown option is refused with error_code 2; a payment
 * that the balance can't cover (balance below the service price, or payments refused for the
 * account by {@link #refusePayments}) with error_code 10.</li>
 * </ul>
 * A request without a known account (its {@code uri} user part) is answered 404, as the real
 * service does for an account without credit information.
 */
public final class CreditEndpoint implements OperatorServer.Endpoint {
    /** Servlet name below PROFILE_MANAGER_PATH. */
    public static final String SERVLET = "UserProfilePropertyServlet";

    /** One recharge option: credited amount and service price, both in dirams (1/100 somoni). */
    static final class Option {
        final String action;
        final String title;
        final long amount;
        final long price;

        Option(String action, String title, long amount, long price) {
            this.action = action;
            this.title = title;
            this.amount = amount;
            this.price = price;
        }

        String priceInfo() {
            return "Service price " + somoni(price) + " somoni";
        }
    }

    /** One account's credit: balance in dirams, its options, whether payments are refused. */
    static final class Credit {
        long balance;
        final Map<String, Option> options = new LinkedHashMap<>();
        boolean paymentsRefused;
    }

    private static final Map<String, Credit> credits = new ConcurrentHashMap<>();
    private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

    /** Gives the number an account with this balance (dirams) and the default recharge options. */
    public static void setBalance(String number, long dirams) {
        credit(number, true).balance = dirams;
    }

    /** The number's balance in dirams, or -1 when it has no credit account. */
    public static long balanceOf(String number) {
        Credit c = credit(number, false);
        return c == null ? -1 : c.balance;
    }

    /** Makes the number's recharges fail as a refused payment (or succeed again). */
    public static void refusePayments(String number, boolean refused) {
        credit(number, true).paymentsRefused = refused;
    }

    /** Forgets every account's credit. */
    public static void reset() {
        credits.clear();
    }

    private static Credit credit(String number, boolean create) {
        if (number == null) {
            return null;
        }
        Credit c = credits.get(number);
        if (c == null && create) {
            c = new Credit();
            for (int n : new int[] { 1, 5, 8 }) {
                Option o = new Option("RECHARGE_VREMPLATEJ_" + n, "Temporary payment " + n + " somoni",
                        n * 100L, n == 1 ? 20 : 61);
                c.options.put(o.action, o);
            }
            credits.put(number, c);
        }
        return c;
    }

    /** An account is known when the credit service or the subscriber records have it. */
    private static Credit account(String number) {
        Credit c = credit(number, false);
        if (c == null && Subscribers.passwordOf(number) != null) {
            c = credit(number, true);
        }
        return c;
    }

    static String somoni(long dirams) {
        return String.format(Locale.ROOT, "%d,%02d", dirams / 100, dirams % 100);
    }

    @Override
    public OperatorServer.Reply handle(OperatorServer.Request request) {
        String content = request.query.get("content");
        if (content == null) {
            return OperatorServer.Reply.status(400);
        }
        Map<String, String> attrs = new LinkedHashMap<>();
        Matcher m = ATTR.matcher(content);
        while (m.find()) {
            attrs.put(m.group(1), m.group(2));
        }
        String uri = attrs.containsKey("uri") ? attrs.get("uri") : request.query.get("uri");
        String number = uri == null ? null : uri.split("@")[0].replace("sip:", "");
        Credit c = account(number);
        if (c == null) {
            return OperatorServer.Reply.status(404);
        }
        synchronized (c) {
            if (attrs.containsKey("column")) {
                String text = "Balance: " + somoni(c.balance) + " somoni\n\n";
                return OperatorServer.Reply.bytes("text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
            }
            String act = attrs.get("act");
            if (act == null) {
                return OperatorServer.Reply.status(400);
            }
            if (act.equals("RECHARGE")) {
                StringBuilder xml = new StringBuilder("<recharge>");
                for (Option o : c.options.values()) {
                    xml.append("<item action=\"").append(OperatorServer.escape(o.action))
                            .append("\" price_info=\"").append(OperatorServer.escape(o.priceInfo()))
                            .append("\" title=\"").append(OperatorServer.escape(o.title)).append("\"/>");
                }
                return recharge(xml, 0, "List of available recharge options");
            }
            Option o = c.options.get(act);
            if (o == null) {
                return recharge(new StringBuilder("<recharge>"), 2, "Unknown recharge option " + act + ".");
            }
            if (c.paymentsRefused || c.balance < o.price) {
                return recharge(new StringBuilder("<recharge>"), 10,
                        "The payment was refused: the balance of " + somoni(c.balance) + " somoni does not cover the service price.");
            }
            c.balance += o.amount - o.price;
            return recharge(new StringBuilder("<recharge>"), 0,
                    o.title + " was credited. Your balance is " + somoni(c.balance) + " somoni.");
        }
    }

    private static OperatorServer.Reply recharge(StringBuilder xml, int code, String message) {
        xml.append("<error_message>").append(OperatorServer.escape(message)).append("</error_message>");
        xml.append("<error_code>").append(code).append("</error_code></recharge>");
        return OperatorServer.Reply.xml(xml.toString());
    }
}
