// Stand-in for the SDK's game-info server: answers from <data folder>/roles/<open id>.json and
// servers/<game version>.json (JSON arrays), and prints each request.
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.StringJoiner;

public class GameInfoServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/gameinfo/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            String path = exchange.getRequestURI().getPath();
            String query = "&" + exchange.getRequestURI().getQuery() + "&";
            StringJoiner data = new StringJoiner(",", "{\"code\":0,\"message\":\"success\",\"data\":{", "}}");
            String body = null;
            for (String list : new String[] {"servers", "roles"}) {
                if (!path.contains(list)) {
                    continue;
                }
                String key = query.replaceFirst(".*&" + (list.equals("roles") ? "open_id" : "game_version") + "=([^&]*)&.*", "$1");
                Path file = Path.of(args[0], list, key + ".json");
                if (Files.isRegularFile(file)) {
                    data.add("\"" + list + "\":" + Files.readString(file));
                } else {
                    body = "{\"code\":1,\"message\":\"no " + list + " for " + key + "\"}";
                }
            }
            byte[] bytes = (body != null ? body : data.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }
}
