// Stand-in for the feedback form (a Google Forms formResponse) on this machine (127.0.0.1, ephemeral port).
// It records each form POSTed to {base}formResponse and answers 200 as the form does.
package server.feedback;

import com.sun.net.httpserver.HttpExchange;

import server.StandInServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackStandInServer extends StandInServer {

    /** The fields of each form received, in order. */
    public final List<Map<String, String>> received = new CopyOnWriteArrayList<>();

    public FeedbackStandInServer() throws IOException {
    }

    /** URL to hand to FeedbackSendTask.formUrl */
    public String formUrl() {
        return root() + "formResponse";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/formResponse")) {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(fields(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            }
            send(exchange, 200, "text/html; charset=utf-8", "<html>Your response has been recorded.</html>");
        } else {
            send(exchange, 404, "text/html; charset=utf-8", "Not found");
        }
    }
}
