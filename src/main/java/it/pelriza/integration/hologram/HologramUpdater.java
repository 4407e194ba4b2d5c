package it.pelriza.integration.hologram;

import org.bukkit.entity.Player;

// Makes the server send a player the names of the holograms again, for the packet hook to translate
public interface HologramUpdater {
    boolean isAvailable();

    String getName();

    void update(Player player);
}
