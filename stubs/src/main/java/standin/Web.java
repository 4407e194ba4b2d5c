// Stand-in for the web services, on the JDK's HTTP server: a LibreTranslate-like POST /translate that translates
// word by word from dictionary.txt, POST /api/debug that prints what it gets, and GET of the files in its folder.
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
    private final List<String> languages;
    private final List<String[]> words;
    private final HttpServer server;

    public Web(int port, Path folder) throws IOException {
        this.folder = folder;
        List<String[]> rows = Files.readAllLines(folder.resolve("dictionary.txt")).stream().map(row -> row.split("\\|")).toList();
        this.languages = List.of(rows.get(0));
        this.words = rows.subList(1, rows.size());
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }
    public void stop() { server.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Path file = folder.resolve(path.substring(1));
        String answer = "{}";
        int status = 200;
        if (path.equals("/translate")) {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            JsonObject response = new JsonObject();
            response.addProperty("translatedText", translate(request.get("q").getAsString(),
                    request.get("source").getAsString(), request.get("target").getAsString()));
            answer = response.toString();
        } else if (path.equals("/api/debug")) {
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

    // A word found in the source language's column (any column for "auto") becomes the target language's word
    private String translate(String text, String source, String target) {
        int from = languages.indexOf(source);
        int to = languages.indexOf(target);
        return Pattern.compile("\\p{L}+").matcher(text).replaceAll(match -> {
            String word = match.group();
            for (String[] row : words) {
                for (int i = 0; i < row.length && to >= 0; i++) {
                    if ((from < 0 || i == from) && row[i].equalsIgnoreCase(word)) {
                        String result = row[to];
                        return Matcher.quoteReplacement(Character.isUpperCase(word.charAt(0))
                                ? Character.toUpperCase(result.charAt(0)) + result.substring(1) : result);
                    }
                }
            }
            return word;
        });
    }
}
