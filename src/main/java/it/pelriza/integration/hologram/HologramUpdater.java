/*
 * Each hook says whether it can run, gives a display name and refreshes one player.
 */
package it.pelriza.integration.hologram;

import org.bukkit.entity.Player;

// Has the server send a player the holograms' names again
public interface HologramUpdater {
    boolean isAvailable();

    String getName();

    void update(Player player);
}
