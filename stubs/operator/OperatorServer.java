package operator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stand-in for the operator's HTTP servers (provisioning config, account portal, profile manager
 * with the subscriber check, credit and recharge, file transfer, log server) and the static map
 * pictures of location messages, which can't be had.
 * One small server on 127.0.0.1:18080 that the app's settings (res/raw/init and res/raw/config)
 * point at. It reads what the app sends (query strings, XML bodies, multipart uploads) and answers
 * in the form that the app's own parsers read, keeping its state in memory.
 * <p>
 * Each path has one {@link Endpoint}, listed in {@link #endpoints()}; a path serves itself and
 * everything below it ({@link Request#subPath}). {@link #start()} and {@link #stop()} are called by
 * the start example and the tests; starting a running server does nothing.
 */
public final class OperatorServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = 18080;
    public static final String BASE_URL = "http://" + HOST + ":" + PORT;
    /** The SIP domain that the operator serves (the SIP stand-in answers for it). */
    public static final String SIP_DOMAIN = "127.0.0.1";

    /** Provisioning config, for a config_url of BASE_URL + CONFIG_PATH. */
    public static final String CONFIG_PATH = "/config";
    /** http_profile_manager of res/raw/config. */
    public static final String PROFILE_MANAGER_PATH = "/pm/";
    /** The account portal, for a provisioning_url (res/raw/init) of BASE_URL + PROVISIONING_PATH. */
    public static final String PROVISIONING_PATH = "/provisioning";
    /** subscriber_check_servlet of res/raw/init. */
    public static final String SUBSCRIBER_CHECK_SERVLET = "SubscriberCheckServlet";

    /** The static map pictures of location messages, for the devices whose network routes them here. */
    public static final String STATIC_MAP_PATH = StaticMapEndpoint.PATH;

    private static HttpServer server;
    private static ExecutorService executor;

    private OperatorServer() {}

    /** The endpoints, one per path. */
    private static Map<String, Endpoint> endpoints() {
        Map<String, Endpoint> m = new LinkedHashMap<>();
        m.put(CONFIG_PATH, new ConfigEndpoint());
        m.put(PROFILE_MANAGER_PATH + SUBSCRIBER_CHECK_SERVLET, new SubscriberCheckEndpoint());
        m.put(PROVISIONING_PATH, new AccountPortalEndpoint());
        m.put(PROVISIONING_PATH + ChangePasswordEndpoint.PATH, new ChangePasswordEndpoint());
        m.put(PROFILE_MANAGER_PATH + CreditEndpoint.SERVLET, new CreditEndpoint());
        m.put(FileTransferEndpoint.PATH, new FileTransferEndpoint());
        m.put(STATIC_MAP_PATH, new StaticMapEndpoint());
        return m;
    }

    /** Starts listening on 127.0.0.1:18080; does nothing when already running. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("operator stand-in can't listen on " + HOST + ":" + PORT, e);
        }
        for (Map.Entry<String, Endpoint> e : endpoints().entrySet()) {
            final String path = e.getKey();
            final Endpoint endpoint = e.getValue();
            s.createContext(path, exchange -> serve(path, endpoint, exchange));
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "operator-http");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    /** Stops listening; later requests are refused. Does nothing when not running. */
    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        executor.shutdownNow();
        server = null;
        executor = null;
    }

    private static void serve(String path, Endpoint endpoint, HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = endpoint.handle(new Request(path, exchange));
        } catch (Exception e) {
            reply = Reply.status(500);
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                exchange.getResponseHeaders().add(h.getKey(), h.getValue());
            }
            if (reply.contentType != null) {
                exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            }
            if (reply.body == null || "HEAD".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** One path of the server. */
    interface Endpoint {
        Reply handle(Request request) throws Exception;
    }

    /** What the app sent: method, path, query, headers and body, with the parsers its forms need. */
    static final class Request {
        final String method;
        /** The part of the path below the endpoint's own path, "" for the path itself. */
        final String subPath;
        final Map<String, String> query;
        private final HttpExchange exchange;
        final byte[] body;

        Request(String path, HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            String full = exchange.getRequestURI().getPath();
            this.subPath = full.length() > path.length() ? full.substring(path.length()) : "";
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                this.body = in.readAllBytes();
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as an XML document; throws when it is not well-formed XML. */
        Document xml() throws Exception {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setExpandEntityReferences(false);
            DocumentBuilder builder = f.newDocumentBuilder();
            // a malformed body is answered, not printed
            builder.setErrorHandler(new DefaultHandler());
            Document d = builder.parse(new ByteArrayInputStream(body));
            d.getDocumentElement().normalize();
            return d;
        }

        /** The parts of a multipart/form-data body, in the order sent; empty for other bodies. */
        List<Part> multipart() {
            String type = header("Content-Type");
            if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
                return Collections.emptyList();
            }
            String boundary = null;
            for (String p : type.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                    boundary = p.substring("boundary=".length()).replace("\"", "");
                }
            }
            if (boundary == null) {
                return Collections.emptyList();
            }
            return Part.parse(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        }

        /**
         * Query values are percent-decoded; a '+' stays a '+', as the app puts numbers such as
         * "+992..." into its query strings without encoding them. Empty pairs ("?&uri=") are skipped.
         */
        static Map<String, String> parseQuery(String raw) {
            Map<String, String> m = new LinkedHashMap<>();
            if (raw == null) {
                return m;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(decode(k), decode(v));
            }
            return m;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final String fileName;
        final String contentType;
        final byte[] data;

        Part(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }

        static List<Part> parse(byte[] body, byte[] delimiter) {
            List<Part> parts = new ArrayList<>();
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                // "--" after the delimiter closes the body
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int headersStart = skipLineEnd(body, start);
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (headersEnd < 0) {
                    break;
                }
                byte[] next = concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), delimiter);
                int dataStart = headersEnd + 4;
                int dataEnd = indexOf(body, next, dataStart);
                int following = dataEnd < 0 ? -1 : dataEnd + 2;
                if (dataEnd < 0) {
                    dataEnd = body.length;
                }
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                String name = null, fileName = null, contentType = null;
                for (String line : headers.split("\r\n")) {
                    int colon = line.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String h = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                    String v = line.substring(colon + 1).trim();
                    if (h.equals("content-disposition")) {
                        name = attribute(v, "name");
                        fileName = attribute(v, "filename");
                    } else if (h.equals("content-type")) {
                        contentType = v;
                    }
                }
                byte[] data = new byte[dataEnd - dataStart];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.add(new Part(name, fileName, contentType, data));
                pos = following;
            }
            return parts;
        }

        private static String attribute(String disposition, String key) {
            for (String p : disposition.split(";")) {
                p = p.trim();
                if (p.toLowerCase(Locale.ROOT).startsWith(key + "=")) {
                    return p.substring(key.length() + 1).replace("\"", "");
                }
            }
            return null;
        }

        private static int skipLineEnd(byte[] b, int i) {
            if (i < b.length && b[i] == '\r') {
                i++;
            }
            if (i < b.length && b[i] == '\n') {
                i++;
            }
            return i;
        }

        private static byte[] concat(byte[] a, byte[] b) {
            byte[] r = new byte[a.length + b.length];
            System.arraycopy(a, 0, r, 0, a.length);
            System.arraycopy(b, 0, r, a.length, b.length);
            return r;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (hay[i + j] != needle[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** The answer to one request. */
    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply status(int status) {
            return new Reply(status, null, null);
        }

        /** An XML answer on a single line (HttpHelper.postXml reads only the first line). */
        static Reply xml(String xml) {
            return new Reply(200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String contentType, byte[] data) {
            return new Reply(200, contentType, data);
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    /** Escapes text for an XML attribute value or element content. */
    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }
}
