/*
 * Stores a first language for joining players who have none, chosen from the client locale when
 * the config lists it, else the default. getLanguage also serves other listeners that need a
 * player's language before or without a stored row.
 */
package it.pelriza.player;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {
    private final MultiPlanet plugin;
    private final DatabaseManager databaseManager;

    public PlayerListener(MultiPlanet plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Only players without a row get one, so a later /language choice is never overwritten at
        // join.
        if (!databaseManager.hasLanguage(player.getUniqueId()))
            databaseManager.setLanguage(player.getUniqueId(), getLanguage(player));
    }

    // The stored language, else the client locale's (es_ES -> es) when listed, else the default
    public String getLanguage(Player player) {
        // "fr_FR" gives "fr"; a locale without "_" is used whole.
        String locale = player.getLocale().split("_")[0].toLowerCase();
        // A stored choice wins. An unlisted locale falls back to getLanguage's default, e.g. Ana
        // with fr_FR and the list [en, es, it] gets "en".
        if (databaseManager.hasLanguage(player.getUniqueId()) || !plugin.getConfig().getStringList("languages").contains(locale))
            return databaseManager.getLanguage(player.getUniqueId());
        return locale;
    }
}
