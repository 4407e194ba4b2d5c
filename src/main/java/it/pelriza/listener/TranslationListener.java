/*
 * Replaces the server's join and quit broadcasts with one yellow line per online player. The line
 * holds "joined the game" or "left the game" translated from English into that player's language.
 * The joiner gets its own join line, but the leaver gets no quit line. Languages come from
 * PlayerListener.getLanguage, so a player without a stored row still gets the client locale's
 * language.
 */
package it.pelriza.listener;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;
import it.pelriza.player.PlayerListener;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class TranslationListener implements Listener {
    private final MultiPlanet plugin;
    private final PlayerListener playerListener;

    public TranslationListener(MultiPlanet plugin, DatabaseManager databaseManager, PlayerListener playerListener) {
        this.plugin = plugin;
        this.playerListener = playerListener;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // null stops the server's own join line, so players don't see it twice.
        event.setJoinMessage(null);
        announce(event, "joined the game");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        event.setQuitMessage(null);
        announce(event, "left the game");
    }

    /**
     * The key is the English phrase itself and is kept when translation fails; e.g. Alex with "es"
     * gets "§eBo entró en el juego".
     */
    private void announce(PlayerEvent event, String key) {
        for (Player player : Bukkit.getOnlinePlayers())
            if (player != event.getPlayer() || event instanceof PlayerJoinEvent)
                plugin.getTranslationEngine().translate("en", playerListener.getLanguage(player), key).thenAccept(
                        text -> player.sendMessage("§e" + event.getPlayer().getName() + " " + (text != null ? text : key)));
    }
}
