package operator;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the operator's file-transfer server ({@code ft_http_server_url}), which can't be
 * had. {@code POST /ft/upload?uri=...} takes the app's multipart upload (a "tid" field, an optional
 * "Thumbnail" part and the "File" part), keeps each part's bytes in memory and answers with the
 * file-info XML that {@code XmlMetadataParser.parseFileInfo} reads:
 * {@code <file-info type="thumbnail|file">} with content-type, file-size, file-name and
 * {@code <data url=... until=...>}. {@code GET} on such a url serves the stored bytes (downloads);
 * an unknown url is 404, an upload without a "File" part 400.
 */
public final class FileTransferEndpoint implements OperatorServer.Endpoint {
    /** ft_http_server_url of res/raw/config is BASE_URL + PATH. */
    public static final String PATH = "/ft";
    private static final String UPLOAD = "/upload";
    private static final String FILES = "/files/";

    private static final Map<String, OperatorServer.Part> STORED = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    @Override
    public OperatorServer.Reply handle(OperatorServer.Request request) {
        if ("POST".equals(request.method) && UPLOAD.equals(request.subPath)) {
            return upload(request);
        }
        if ("GET".equals(request.method) && request.subPath.startsWith(FILES)) {
            OperatorServer.Part part = STORED.get(request.subPath.substring(FILES.length()));
            if (part == null) {
                return OperatorServer.Reply.status(404);
            }
            return OperatorServer.Reply.bytes(part.contentType == null ? "application/octet-stream" : part.contentType,
                    part.data);
        }
        return OperatorServer.Reply.status("POST".equals(request.method) || "GET".equals(request.method) ? 404 : 405);
    }

    private static OperatorServer.Reply upload(OperatorServer.Request request) {
        OperatorServer.Part file = null, thumbnail = null;
        for (OperatorServer.Part p : request.multipart()) {
            if ("File".equals(p.name)) {
                file = p;
            } else if ("Thumbnail".equals(p.name)) {
                thumbnail = p;
            }
        }
        if (file == null) {
            return OperatorServer.Reply.status(400);
        }
        // files are kept for a week, as the until attribute says
        String until = Instant.now().plus(7, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<file xmlns=\"urn:gsma:params:xml:ns:rcs:rcs:fthttp\">");
        if (thumbnail != null) {
            xml.append(fileInfo("thumbnail", thumbnail, store(thumbnail), until));
        }
        xml.append(fileInfo("file", file, store(file), until));
        return OperatorServer.Reply.xml(xml.append("</file>").toString());
    }

    /** Keeps the part and returns the url that serves it. */
    private static String store(OperatorServer.Part part) {
        String id = NEXT_ID.getAndIncrement() + "-" + (part.fileName == null ? part.name : part.fileName);
        STORED.put(id, part);
        return OperatorServer.BASE_URL + PATH + FILES + id;
    }

    private static String fileInfo(String type, OperatorServer.Part part, String url, String until) {
        return "<file-info type=\"" + type + "\">"
                + "<file-size>" + part.data.length + "</file-size>"
                + (part.fileName == null ? "" : "<file-name>" + OperatorServer.escape(part.fileName) + "</file-name>")
                + "<content-type>" + OperatorServer.escape(part.contentType) + "</content-type>"
                + "<data url=\"" + OperatorServer.escape(url) + "\" until=\"" + until + "\"/>"
                + "</file-info>";
    }
}
