// Stand-in for the core daemon's local authorization endpoint, for trying the library on a
// machine with no core. Not the core: it knows only the tokens given on its command line.
// Run: java stubs/CoreStub.java PORT TOKEN...

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreStub {
    private static final Pattern AUTH_TOKEN = Pattern.compile("\"AuthToken\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        List<String> tokens = Arrays.asList(args).subList(1, args.length);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/2016-11-01/isLocalProcessAuthorized/", exchange -> {
            if (!tokens.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
                respond(exchange, 401, "caller token not known");
                return;
            }
            Matcher body = AUTH_TOKEN.matcher(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!body.find()) {
                respond(exchange, 400, "no AuthToken in body");
                return;
            }
            respond(exchange, 200, "{\"IsAuthorized\": " + tokens.contains(body.group(1)) + "}");
        });
        server.start();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
