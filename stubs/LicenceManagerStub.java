// Stand-in, for this machine, for the licence manager's runtime REST service and its token service,
// which Sample talks to and which can't be had here. It is a licence server's stand-in: it refuses
// every login, so no session exists to refresh, read or log out of. The key, product, feature and
// memory lists come from stubs/data.txt. Start it from the project's root: java stubs/LicenceManagerStub.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class LicenceManagerStub {

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (InputStream input = new FileInputStream("src/main/resources/configure.properties")) {
            settings.load(input);
        }
        List<String> data = Files.readAllLines(Path.of("stubs/data.txt"));
        int port = Integer.parseInt(settings.getProperty("serverPort"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        server.createContext("/token", exchange -> {
            Map<String, String> form = fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Only checks that grant_type is client_credentials and that client_id and
            // client_secret are present, so any values get a fresh random token. An OAuth 2.0
            // token service authenticates the client and refuses a wrong secret.
            if ("client_credentials".equals(form.get("grant_type")) && form.containsKey("client_id") && form.containsKey("client_secret")) {
                answer(exchange, 200, "{\"access_token\":\"" + UUID.randomUUID() + "\",\"token_type\":\"Bearer\"}");
            } else {
                answer(exchange, 401, "{\"error\":\"invalid_client\"}");
            }
        });

        // /vendors/{vendorId}/sessions[/...] or /vendors/{vendorId}/{list}?index=&count=
        server.createContext("/vendors/", exchange -> {
            String list = exchange.getRequestURI().getPath().split("/")[3];
            if (list.equals("sessions")) {
                answer(exchange, 403, "{\"errorCode\":7,\"message\":\"No licence is granted by this stand-in\"}");
            } else if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
                answer(exchange, 401, "{\"errorCode\":1,\"message\":\"No credentials\"}");
            } else {
                List<String> entries = new ArrayList<>();
                for (String line : data) {
                    if (line.startsWith(list + " ")) {
                        entries.add(line.substring(list.length() + 1));
                    }
                }
                Map<String, String> query = fields(exchange.getRequestURI().getQuery());
                int index = Math.min(Integer.parseInt(query.getOrDefault("index", "0")), entries.size());
                int end = Math.min(index + Integer.parseInt(query.getOrDefault("count", "" + entries.size())), entries.size());
                answer(exchange, 200, "{\"total\":" + entries.size() + ",\"" + list + "\":[" + String.join(",", entries.subList(index, end)) + "]}");
            }
        });
        server.start();
        System.out.println("Licence manager stand-in listening on " + server.getAddress());
    }

    private static Map<String, String> fields(String text) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2 && !nameValue[1].isEmpty()) {
                fields.put(nameValue[0], nameValue[1]);
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }
}
