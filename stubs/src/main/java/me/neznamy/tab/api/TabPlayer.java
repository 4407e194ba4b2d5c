// Stand-in for TAB's TabPlayer: the Bukkit player behind it.
package me.neznamy.tab.api;

import java.util.UUID;

import org.bukkit.entity.Player;

public record TabPlayer(Player player) {
    public UUID getUniqueId() { return player.getUniqueId(); }
    public Object getPlayer() { return player; }
}
