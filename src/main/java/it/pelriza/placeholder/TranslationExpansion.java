/*
 * A PlaceholderAPI expansion whose placeholders all start with multiplanet. Every request reads
 * the player's stored or default language first, then answers "lang" with that language or
 * "translate_<text>" with the engine's result.
 */
package it.pelriza.placeholder;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;
import it.pelriza.translation.TranslationCache;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;

// %multiplanet_lang%, and %multiplanet_translate_<text>%: the cached translation, else the text while it starts
public class TranslationExpansion extends PlaceholderExpansion {
    private final MultiPlanet plugin;
    private final DatabaseManager databaseManager;

    public TranslationExpansion(MultiPlanet plugin, TranslationCache cache, DatabaseManager databaseManager) {
        this.plugin = plugin;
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
        if (!params.startsWith("translate_"))
            return params.equals("lang") ? language : null;
        String text = params.substring("translate_".length());
        // getNow does not wait: the first request for "hello" returns "hello" and starts the
        // translation, and a later one returns "hola" once it is done. A finished failed
        // translation is null and is returned as such.
        return plugin.getTranslationEngine().translate("auto", language, text).getNow(text);
    }
}
