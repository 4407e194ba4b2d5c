/*
 * Gives every chat recipient the message in their own language. Recipients whose language equals
 * the sender's stay on the event and get the normal line. Every other recipient is removed from
 * the event and later gets a private line built with the event's format. That line holds the
 * message translated from the sender's language to theirs, looked up in the TranslationCache
 * before the engine.
 */
package it.pelriza.listener;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;
import it.pelriza.translation.TranslationCache;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class MessageListener implements Listener {
    private final MultiPlanet plugin;
    private final TranslationCache cache;
    private final DatabaseManager databaseManager;

    public MessageListener(MultiPlanet plugin, TranslationCache cache, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.cache = cache;
        this.databaseManager = databaseManager;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        String message = event.getMessage();
        String source = databaseManager.getLanguage(event.getPlayer().getUniqueId());
        // Iterates a copy, since recipients are removed from the live set inside the loop.
        for (Player recipient : List.copyOf(event.getRecipients())) {
            String target = databaseManager.getLanguage(recipient.getUniqueId());
            if (target.equals(source))
                continue;
            // Without this removal the recipient would also get the original line.
            event.getRecipients().remove(recipient);
            String cached = cache.get(target, message);
            // On a cache hit the future is already complete, so thenAccept runs at once on the
            // chat thread. Otherwise it runs when the engine's worker finishes.
            CompletableFuture<String> translation = cached != null ? CompletableFuture.completedFuture(cached)
                    : plugin.getTranslationEngine().translate(source, target, message);
            translation.thenAccept(translated -> {
                // Only successes are cached, so a failed text is tried again on the next message.
                if (translated != null)
                    cache.put(target, message, translated);
                // With the default format "<%1$s> %2$s" this gives e.g. "<Bo> hola amigos". When
                // translation fails, the original message is sent.
                recipient.sendMessage(String.format(event.getFormat(), event.getPlayer().getName(), translated != null ? translated : message));
            });
        }
    }
}
