// Stand-in for the maker's banner feed (ApiClient / BannerApi) on this machine (127.0.0.1, ephemeral port).
// GET {base}ads/banner1.1.php?user=N answers a list of one banner in the feed's JSON shape; its image
// (a PNG it draws) is served from {base}images/banner.png.
package server.banner;

import com.sun.net.httpserver.HttpExchange;

import server.StandInServer;

import java.awt.Color;
import java.io.IOException;

public class BannerStandInServer extends StandInServer {

    private final byte[] image = png(320, 100, new Color(0x2196F3));
    /** Title and store link of the banner it answers with. */
    public volatile String title = "iOS Dialer";
    public volatile String link = "market://details?id=com.example.dialer";
    /** Number of feed requests served. */
    public volatile int feedRequests;

    public BannerStandInServer() throws IOException {
    }

    /** Base URL to hand to ApiClient.baseUrl */
    public String baseUrl() {
        return root();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/ads/banner1.1.php")) {
            feedRequests++;
            send(exchange, 200, "application/json; charset=utf-8", "[{\"title\":\"" + title
                    + "\",\"subtitle\":\"Calls, contacts, favorites\","
                    + "\"img\":\"" + baseUrl() + "images/banner.png\",\"icon\":\"" + baseUrl() + "images/banner.png\","
                    + "\"url\":\"" + link + "\",\"download_text\":\"Install\",\"footer\":\"Ad\",\"on\":1}]");
        } else if (path.equals("/images/banner.png")) {
            send(exchange, 200, "image/png", image);
        } else {
            send(exchange, 404, "application/json; charset=utf-8", "[]");
        }
    }
}
