package it.pelriza.placeholder;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;
import it.pelriza.translation.TranslationCache;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

// %multiplanet_lang%, and %multiplanet_translate_<text>%: the cached translation, else the text while it starts
public class TranslationExpansion extends PlaceholderExpansion {
    private final MultiPlanet plugin;
    private final TranslationCache cache;
    private final DatabaseManager databaseManager;

    public TranslationExpansion(MultiPlanet plugin, TranslationCache cache, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.cache = cache;
        this.databaseManager = databaseManager;
    }

    @Override
    public String getIdentifier() {
        return "multiplanet";
    }

    @Override
    public String getAuthor() {
        return "PluginAuthor";
    }

    @Override
    public String getVersion() {
        return "0.2.1";
    }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        String language = databaseManager.getLanguage(player.getUniqueId());
        if (!params.startsWith("translate_")) {
            return params.equals("lang") ? language : null;
        }
        String text = params.substring("translate_".length());
        String translated = cache.get(language, text);
        if (translated == null) {
            plugin.getTranslationEngine().translate("auto", language, text).thenAccept(result -> {
                if (result != null) {
                    cache.put(language, text, result);
                }
            });
        }
        return translated != null ? translated : text;
    }
}
