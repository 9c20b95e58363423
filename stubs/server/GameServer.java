package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the game's server, which can't be had here. It answers WebServices.userTeamName's
 * POST /userTeamName (form fields user_id and team_name) from its own state: NOK1 for an empty
 * user id or name, NOK2 for a name that another user holds, else it records the name for that
 * user and answers OK with the user's fans count (0 for a user it doesn't know).
 */
public class GameServer {

    private final HttpServer server;
    private final Map<String, Integer> fansCounts;
    private final Map<String, String> teamNames;

    /** Listens on this machine's port; teamNames maps user ids to the names they hold. */
    public GameServer(int port, Map<String, Integer> fansCounts, Map<String, String> teamNames) throws IOException {
        this.fansCounts = fansCounts;
        this.teamNames = new HashMap<>(teamNames);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/userTeamName", this::userTeamName);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void userTeamName(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        String userId = form.getOrDefault("user_id", "");
        String teamName = form.getOrDefault("team_name", "");

        String reply;
        if (userId.isEmpty() || teamName.isEmpty()) {
            reply = "{\"status\":\"NOK1\"}";
        } else if (teamNames.entrySet().stream().anyMatch(e -> e.getValue().equals(teamName) && !e.getKey().equals(userId))) {
            reply = "{\"status\":\"NOK2\"}";
        } else {
            teamNames.put(userId, teamName);
            reply = "{\"status\":\"OK\",\"fansCount\":" + fansCounts.getOrDefault(userId, 0) + "}";
        }

        send(exchange, 200, "application/json", reply.getBytes(UTF_8));
    }

    /** The fields of a URL-encoded form or query. */
    static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        for (String field : encoded.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2) {
                form.put(URLDecoder.decode(pair[0], UTF_8), URLDecoder.decode(pair[1], UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
