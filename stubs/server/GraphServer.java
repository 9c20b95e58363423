/*
 * Fills its maps once in the constructor, takes its TLS key from the key store that the
 * javax.net.ssl.trustStore properties name, and serves both ports until stop.
 */
package server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for Facebook's Graph server, which can't be reached here. The Facebook SDK reaches it
 * through the hosts file beside this one, which maps graph.facebook.com to this machine; its
 * certificate is the one key in the test JVM's trust store. Over HTTPS (port 443) it answers
 * /v2.2/me, /v2.2/me/friends, and an app request by id (GET, and DELETE, which it records) for
 * the user whose access token is given, and a Graph error for anything else; over HTTP (port 80)
 * /{id}/picture with a small PNG.
 */
public class GraphServer {

    public record User(String token, String id, String name, List<String> friendIds) {}

    public record AppRequest(String id, String senderId, String badge, String karma) {}

    /** Ids of the app requests deleted so far. */
    public final Set<String> deleted = ConcurrentHashMap.newKeySet();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, AppRequest> requests = new ConcurrentHashMap<>();
    private final HttpsServer graph;
    private final HttpServer pictures;

    public GraphServer(List<User> users, List<AppRequest> requests) throws Exception {
        users.forEach(user -> this.users.put(user.id(), user));
        requests.forEach(request -> this.requests.put(request.id(), request));

        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        InetAddress loopback = InetAddress.getLoopbackAddress();
        graph = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        graph.setHttpsConfigurator(new HttpsConfigurator(ssl));
        graph.createContext("/v2.2/", this::graph);
        graph.start();
        pictures = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        pictures.createContext("/", this::picture);
        pictures.start();
    }

    public void stop() {
        graph.stop(0);
        pictures.stop(0);
    }

    private void graph(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.form(exchange.getRequestURI().getRawQuery()
                + "&" + new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        String method = params.getOrDefault("method", exchange.getRequestMethod()).toUpperCase();
        String path = exchange.getRequestURI().getPath().substring("/v2.2/".length()).replaceFirst("^/+", "");
        User user = users.values().stream()
                .filter(u -> u.token().equals(params.get("access_token"))).findFirst().orElse(null);
        AppRequest request = requests.get(path);

        String reply;
        if (user == null) {
            reply = null;
        } else if (path.equals("me") && method.equals("GET")) {
            reply = person(user.id());
        } else if (path.equals("me/friends") && method.equals("GET")) {
            reply = "{\"data\":[" + user.friendIds().stream().map(this::person).collect(Collectors.joining(",")) + "]}";
        } else if (request != null && method.equals("GET")) {
            String data = "{\"badge_of_awesomeness\":" + quote(request.badge()) + ",\"social_karma\":" + quote(request.karma()) + "}";
            reply = "{\"id\":" + quote(request.id()) + ",\"from\":" + person(request.senderId()) + ",\"data\":" + quote(data) + "}";
        } else if (request != null && method.equals("DELETE")) {
            requests.remove(path);
            deleted.add(path);
            reply = "true";
        } else {
            reply = null;
        }

        // Every failure here, an unknown token included, gets the same code-100
        // GraphMethodException, whereas Facebook reports a bad token as an OAuthException.
        if (reply == null) {
            GameServer.send(exchange, 400, "application/json",
                    "{\"error\":{\"message\":\"Unsupported request\",\"type\":\"GraphMethodException\",\"code\":100}}".getBytes(UTF_8));
        } else {
            GameServer.send(exchange, 200, "application/json", reply.getBytes(UTF_8));
        }
    }

    /**
     * By default, Facebook's picture endpoint answers with a redirect to the image. This stub
     * instead sends an 8×8 PNG, coloured from the id's hash, directly, and a 404 for any other
     * path or unknown id.
     */
    private void picture(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 3 || !users.containsKey(path[1]) || !path[2].equals("picture")) {
            GameServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(path[1].hashCode()));
        graphics.fillRect(0, 0, 8, 8);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        GameServer.send(exchange, 200, "image/png", png.toByteArray());
    }

    private String person(String id) {
        return "{\"id\":" + quote(id) + ",\"name\":" + quote(users.get(id).name()) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
