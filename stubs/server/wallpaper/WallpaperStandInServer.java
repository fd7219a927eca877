// Stand-in for the preloaded-wallpaper server on this machine (127.0.0.1, ephemeral port). It holds a folder
// of wallpapers (full image, thumbnail and blurred copy of each, PNG) and answers GET {base}wallpapers with
// their list in the app's JSON shape (name, url, burl, turl) and GET {base}images/FILE with the file.
// Setting failing makes the list answer HTTP 500, as an unreachable server would.
package server.wallpaper;

import com.sun.net.httpserver.HttpExchange;

import server.StandInServer;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WallpaperStandInServer extends StandInServer {

    private static final Color[] COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.ORANGE, Color.MAGENTA};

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
            Files.write(new File(folder, "wall" + i + ".png").toPath(), png(270, 480, color));
            Files.write(new File(folder, "wall" + i + "_thumb.png").toPath(), png(90, 160, color));
            Files.write(new File(folder, "wall" + i + "_blur.png").toPath(), png(270, 480, color.brighter()));
        }
    }

    /** Base URL to hand to GetWallpaperData.baseUrl */
    public String baseUrl() {
        return root();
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
        send(exchange, status, type, body);
    }
}
