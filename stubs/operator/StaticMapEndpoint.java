package operator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the static map picture service that location messages take their map image from
 * ({@code center=lat,lng&zoom=z&size=WxH&scale=s&markers=color:c|lat,lng|...}). No map data is at
 * hand, so it draws a plain land-coloured picture of the asked size (times the scale) with a line
 * along every whole degree and a pin at each marker, placed around the centre by the Web Mercator
 * projection at the asked zoom; answered as PNG. A missing or unreadable centre or size is a 400.
 */
final class StaticMapEndpoint implements OperatorServer.Endpoint {

    static final String PATH = "/maps/api/staticmap";

    @Override
    public OperatorServer.Reply handle(OperatorServer.Request request) throws Exception {
        double[] center = point(request.query.get("center"));
        String size = request.query.get("size");
        if (center == null || size == null || !size.matches("\\d+x\\d+")) {
            return OperatorServer.Reply.status(400);
        }
        int scale = request.query.containsKey("scale") ? Integer.parseInt(request.query.get("scale")) : 1;
        int zoom = request.query.containsKey("zoom") ? Integer.parseInt(request.query.get("zoom")) : 0;
        int width = Integer.parseInt(size.substring(0, size.indexOf('x'))) * scale;
        int height = Integer.parseInt(size.substring(size.indexOf('x') + 1)) * scale;
        double world = 256 * Math.pow(2, zoom) * scale;
        double cx = x(center[1], world);
        double cy = y(center[0], world);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE5, 0xE3, 0xDF));
        g.fillRect(0, 0, width, height);
        g.setColor(new Color(0xB0, 0xB0, 0xB0));
        double degrees = 360 / world; // degrees of longitude per pixel
        for (long d = (long) Math.ceil(center[1] - width / 2 * degrees); d <= center[1] + width / 2 * degrees; d++) {
            int px = (int) Math.round(x(d, world) - cx + width / 2.0);
            g.drawLine(px, 0, px, height);
        }
        for (long d = (long) Math.ceil(center[0] - height / 2 * degrees); d <= center[0] + height / 2 * degrees; d++) {
            int py = (int) Math.round(y(d, world) - cy + height / 2.0);
            g.drawLine(0, py, width, py);
        }
        String markers = request.query.get("markers");
        if (markers != null) {
            Color color = Color.RED;
            for (String part : markers.split("\\|")) {
                if (part.startsWith("color:")) {
                    color = colour(part.substring("color:".length()), color);
                    continue;
                }
                double[] p = point(part);
                if (p != null) {
                    int px = (int) Math.round(x(p[1], world) - cx + width / 2.0);
                    int py = (int) Math.round(y(p[0], world) - cy + height / 2.0);
                    g.setColor(color);
                    g.fillOval(px - 5 * scale, py - 15 * scale, 10 * scale, 10 * scale);
                    g.drawLine(px, py - 5 * scale, px, py);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return OperatorServer.Reply.bytes("image/png", out.toByteArray());
    }

    /** "lat,lng" as {lat, lng}; null when it is not two numbers. */
    private static double[] point(String s) {
        if (s == null || s.split(",").length != 2) {
            return null;
        }
        try {
            return new double[] {Double.parseDouble(s.split(",")[0].trim()), Double.parseDouble(s.split(",")[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double x(double lng, double world) {
        return (lng + 180) / 360 * world;
    }

    private static double y(double lat, double world) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    private static Color colour(String name, Color otherwise) {
        switch (name) {
            case "red": return Color.RED;
            case "blue": return Color.BLUE;
            case "green": return Color.GREEN;
            case "black": return Color.BLACK;
            default:
                try {
                    return Color.decode(name.replace("0x", "#"));
                } catch (NumberFormatException e) {
                    return otherwise;
                }
        }
    }
}
