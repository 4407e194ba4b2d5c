/*
 * Sends text as JSON {q, source, target} by POST to the configured endpoint and returns the
 * translatedText field. The call blocks the calling thread until the reply arrives. Every subclass
 * only supplies the name that picks its config key.
 */
package it.pelriza.translation.provider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.pelriza.MultiPlanet;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

// A slot of the fallback chain: the LibreTranslate endpoint in config providers.<name>, skipped when empty
public abstract class TranslationProvider {
    /**
     * One client shared by all providers.
     */
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private final String name;

    protected TranslationProvider(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String translate(String source, String target, String text) throws IOException, InterruptedException {
        // Read on every call, so a reload changes endpoints at once.
        String endpoint = MultiPlanet.getInstance().getConfig().getString("providers." + name, "");
        if (endpoint.isEmpty())
            return null;
        JsonObject body = new JsonObject();
        body.addProperty("q", text);
        body.addProperty("source", source);
        body.addProperty("target", target);
        HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
        // A non-200 status throws, which the engine logs before trying the next provider.
        if (response.statusCode() != 200)
            throw new IOException("HTTP " + response.statusCode());
        // A reply without translatedText throws here, which the engine also treats as a failed
        // provider.
        return JsonParser.parseString(response.body()).getAsJsonObject().get("translatedText").getAsString();
    }
}
