// Stand-in for TAB's TabPlayer.
package me.neznamy.tab.api;

import java.util.UUID;

import org.bukkit.entity.Player;

public record TabPlayer(Player player) {
    public UUID getUniqueId() { return player.getUniqueId(); }
}
