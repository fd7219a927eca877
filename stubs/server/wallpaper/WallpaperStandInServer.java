// Stand-in for the preloaded-wallpaper server on this machine (127.0.0.1, ephemeral port). It holds a folder
// of wallpapers (full image, thumbnail and blurred copy of each, PNG) and answers GET {base}wallpapers with
// their list in the app's JSON shape (name, url, burl, turl) and GET {base}images/FILE with the file.
// Setting failing makes the list answer HTTP 500, as an unreachable server would.
package server.wallpaper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

public class WallpaperStandInServer implements HttpHandler {

    private static final Color[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.MAGENTA};

    private final HttpServer server;
    /** The folder the images are served from. */
    public final File folder;
    private final int count;
    /** When set, the list answers HTTP 500. */
    public volatile boolean failing;
    /** Number of list requests served. */
    public volatile int listRequests;

    public WallpaperStandInServer(int count) throws IOException {
        this.count = count;
        folder = Files.createTempDirectory("wallpapers").toFile();
        for (int i = 0; i < count; i++) {
            Color color = COLORS[i % COLORS.length];
            writeImage("wall" + i + ".png", 270, 480, color);
            writeImage("wall" + i + "_thumb.png", 90, 160, color);
            writeImage("wall" + i + "_blur.png", 270, 480, color.brighter());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    private void writeImage(String name, int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ImageIO.write(image, "png", new File(folder, name));
    }

    /** Base URL to hand to GetWallpaperData.baseUrl */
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
        if (path.equals("/wallpapers")) {
            listRequests++;
            if (failing) {
                status = 500;
                body = "{\"error\":\"unavailable\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                StringBuilder json = new StringBuilder("[");
                for (int i = 0; i < count; i++) {
                    String images = baseUrl() + "images/wall" + i;
                    json.append(i == 0 ? "" : ",")
                            .append("{\"name\":\"wall").append(i).append(".png\",")
                            .append("\"url\":\"").append(images).append(".png\",")
                            .append("\"burl\":\"").append(images).append("_blur.png\",")
                            .append("\"turl\":\"").append(images).append("_thumb.png\"}");
                }
                body = json.append("]").toString().getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("/images/") && new File(folder, path.substring(8)).isFile()) {
            type = "image/png";
            body = Files.readAllBytes(new File(folder, path.substring(8)).toPath());
        } else {
            status = 404;
            body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
