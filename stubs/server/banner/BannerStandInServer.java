// Stand-in for the maker's banner feed (ApiClient / BannerApi) on this machine (127.0.0.1, ephemeral port).
// GET {base}ads/banner1.1.php?user=N answers a list of one banner in the feed's JSON shape; its image
// (a PNG it draws) is served from {base}images/banner.png.
package server.banner;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public class BannerStandInServer implements HttpHandler {

    private final HttpServer server;
    private final byte[] image;
    /** Title and store link of the banner it answers with. */
    public volatile String title = "iOS Dialer";
    public volatile String link = "market://details?id=com.example.dialer";
    /** Number of feed requests served. */
    public volatile int feedRequests;

    public BannerStandInServer() throws IOException {
        BufferedImage banner = new BufferedImage(320, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = banner.createGraphics();
        g.setColor(new Color(0x2196F3));
        g.fillRect(0, 0, 320, 100);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(banner, "png", png);
        image = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Base URL to hand to ApiClient.baseUrl */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (path.equals("/ads/banner1.1.php")) {
            feedRequests++;
            body = ("[{\"title\":\"" + title + "\",\"subtitle\":\"Calls, contacts, favorites\","
                    + "\"img\":\"" + baseUrl() + "images/banner.png\",\"icon\":\"" + baseUrl() + "images/banner.png\","
                    + "\"url\":\"" + link + "\",\"download_text\":\"Install\",\"footer\":\"Ad\",\"on\":1}]")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/images/banner.png")) {
            type = "image/png";
            body = image;
        } else {
            status = 404;
            body = "[]".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
