/*
 * Looks up translations in two levels: an in-memory map keyed "language:text", then the database,
 * whose hits are copied into memory. put writes memory at once but only queues the row in unsaved;
 * save writes the queued rows to the database.
 */
package it.pelriza.translation;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// Memory in front of the stored translations (L3)
public class TranslationCache {
    private final MultiPlanet plugin;
    private final DatabaseManager databaseManager;
    private final Map<String, String> memory = new ConcurrentHashMap<>();
    private final Map<String, String[]> unsaved = new ConcurrentHashMap<>();

    public TranslationCache(MultiPlanet plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    public String get(String language, String text) {
        // The key holds the target language and text only, e.g. "es:hello friends", so the same
        // text from different source languages shares one entry.
        String result = memory.get(language + ":" + text);
        if (result == null && (result = databaseManager.getTranslation(language, text)) != null)
            memory.put(language + ":" + text, result);
        return result;
    }

    public void put(String language, String text, String result) {
        memory.put(language + ":" + text, result);
        // A later put for the same key replaces the queued row, so save writes each key once with
        // its newest result.
        unsaved.put(language + ":" + text, new String[] {language, text, result});
    }

    public void save() {
        for (String key : unsaved.keySet()) {
            // Taking each row by remove means a put made during save is queued again rather than
            // lost.
            String[] row = unsaved.remove(key);
            databaseManager.saveTranslation(row[0], row[1], row[2]);
        }
    }
}
