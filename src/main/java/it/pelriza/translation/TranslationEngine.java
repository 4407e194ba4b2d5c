/*
 * All translation lookups pass through here. It first checks its own TranslationCache. On a miss,
 * it tries the providers in registration order on four worker threads until one returns non-null,
 * and caches that result. The constructor needs the plugin's DatabaseManager to exist already.
 * shutdown stops the workers and then writes the unsaved translations.
 */
package it.pelriza.translation;

import it.pelriza.MultiPlanet;
import it.pelriza.translation.provider.TranslationProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TranslationEngine {
    private final MultiPlanet plugin;
    private final TranslationCache cache;
    /**
     * LinkedHashMap keeps insertion order, which is the fallback order.
     */
    private final Map<String, TranslationProvider> providers = Collections.synchronizedMap(new LinkedHashMap<>());
    private final ExecutorService workers = Executors.newFixedThreadPool(4);

    public TranslationEngine(MultiPlanet plugin) {
        this.plugin = plugin;
        this.cache = new TranslationCache(plugin, plugin.getDatabaseManager());
    }

    // Registered again, a provider keeps its place
    public void registerProvider(TranslationProvider provider) {
        providers.put(provider.getName(), provider);
    }

    // The cached result, else the first provider's answer; null when all fail
    public CompletableFuture<String> translate(String source, String target, String text) {
        // Cached by target and text only, so source plays no part in a hit.
        String cached = cache.get(target, text);
        if (cached != null)
            return CompletableFuture.completedFuture(cached);
        return CompletableFuture.supplyAsync(() -> {
            // Iterates a snapshot, so a provider registered meanwhile is used only from the next
            // call.
            for (TranslationProvider provider : List.copyOf(providers.values())) {
                try {
                    String result = provider.translate(source, target, text);
                    // A null result means the provider skipped this text, e.g. it has no endpoint,
                    // and the next one is tried.
                    if (result != null) {
                        cache.put(target, text, result);
                        return result;
                    }
                } catch (Exception e) {
                    plugin.logDebug(provider.getName() + " failed on \"" + text + "\": " + e, "PROVIDER");
                }
            }
            // Every provider returned null or threw; callers then keep the original text.
            return null;
        }, workers);
    }

    public void preload(List<String> keys, List<String> languages) {
        // Starts every language and key pair without waiting, so later calls find the results in
        // the cache.
        languages.forEach(language -> keys.forEach(key -> translate("auto", language, key)));
    }

    public TranslationCache getCache() {
        return cache;
    }

    public void shutdown() {
        // shutdownNow interrupts requests in flight; save then writes what was already cached.
        workers.shutdownNow();
        cache.save();
    }
}
