// Stand-in for the web services, on the JDK's HTTP server: a LibreTranslate-like POST /translate, word by word from
// dictionary.txt (its first row names the languages); POST /api/debug prints what it gets; GET serves the folder's files.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Web {
    private final Path folder;
    private final List<List<String>> rows;
    private final HttpServer server;

    public Web(int port, Path folder) throws IOException {
        this.folder = folder;
        this.rows = Files.readAllLines(folder.resolve("dictionary.txt")).stream().map(row -> List.of(row.split("\\|"))).toList();
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
        String answer = "{}";
        int status = 200;
        if (file.endsWith("translate")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject response = new JsonObject();
            response.addProperty("translatedText", translate(request.get("q").getAsString(), rows.get(0).indexOf(request.get("target").getAsString())));
            answer = response.toString();
        } else if (file.endsWith("debug")) {
            System.out.println("[web] debug entry: " + body);
        } else if (Files.isRegularFile(file)) {
            answer = Files.readString(file);
        } else {
            status = 404;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    // A word found in any language's column becomes the target language's word
    private String translate(String text, int target) {
        return Pattern.compile("\\p{L}+").matcher(text).replaceAll(match -> {
            for (List<String> row : rows.subList(1, rows.size()))
                if (target >= 0 && row.stream().anyMatch(match.group()::equalsIgnoreCase))
                    return Matcher.quoteReplacement(row.get(target));
            return match.group();
        });
    }
}
