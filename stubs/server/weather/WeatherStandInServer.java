// Stand-in for the OpenWeatherMap API on this machine (127.0.0.1, ephemeral port). It answers the one
// call WeatherService makes, GET {base}weather?lat=..&lon=..&units=metric&appid=KEY, with a current-weather
// answer in OpenWeatherMap's JSON shape for the asked coordinates.
package server.weather;

import com.sun.net.httpserver.HttpExchange;

import server.StandInServer;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class WeatherStandInServer extends StandInServer {

    /** City name, description, icon code, temperature (Celsius) and wind speed (m/s) it answers with. */
    public volatile String city = "Cupertino";
    public volatile String description = "clear sky";
    public volatile String icon = "01d";
    public volatile float temperature = 21.4f;
    public volatile float wind = 3.6f;
    /** The query parameters of the last request. */
    public volatile Map<String, String> lastQuery;

    public WeatherStandInServer() throws IOException {
    }

    /** Base URL to hand to WeatherService.baseUrl */
    public String baseUrl() {
        return root() + "data/2.5/";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = fields(exchange.getRequestURI().getRawQuery());
        lastQuery = query;
        int status;
        String body;
        if (!exchange.getRequestURI().getPath().endsWith("/weather")) {
            status = 404;
            body = "{\"cod\":\"404\",\"message\":\"Internal error\"}";
        } else if (query.get("appid") == null || query.get("appid").isEmpty()) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (query.get("lat") == null || query.get("lon") == null) {
            status = 400;
            body = "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}";
        } else {
            status = 200;
            float temp = "metric".equals(query.get("units")) ? temperature : temperature + 273.15f;
            body = String.format(Locale.US,
                    "{\"coord\":{\"lon\":%s,\"lat\":%s},"
                            + "\"weather\":[{\"id\":800,\"main\":\"Weather\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                            + "\"base\":\"stations\",\"main\":{\"temp\":%.2f,\"pressure\":1016,\"humidity\":50,"
                            + "\"temp_min\":%.2f,\"temp_max\":%.2f},\"wind\":{\"speed\":%.1f,\"deg\":250},"
                            + "\"clouds\":{\"all\":0},\"dt\":%d,\"sys\":{\"country\":\"US\"},\"id\":5341145,"
                            + "\"name\":\"%s\",\"cod\":200}",
                    query.get("lon"), query.get("lat"), description, icon, temp, temp - 2, temp + 2, wind,
                    System.currentTimeMillis() / 1000, city);
        }
        send(exchange, status, "application/json; charset=utf-8", body);
    }
}
