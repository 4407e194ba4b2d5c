/*
 * Resends named entities to one player. Every entity near the player whose custom name is visible
 * is hidden and then shown again, so the server sends it anew with its name. The hook reports
 * itself available only while ProtocolLib is enabled.
 */
package it.pelriza.integration.hologram;

import it.pelriza.MultiPlanet;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

// Vanilla holograms: entities with a visible custom name near the player
public class DefaultHologramHook implements HologramUpdater {
    private final MultiPlanet plugin;

    public DefaultHologramHook(MultiPlanet plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean isAvailable() {
        return plugin.getServer().getPluginManager().isPluginEnabled("ProtocolLib");
    }

    @Override
    public String getName() {
        return "Vanilla";
    }

    @Override
    public void update(Player player) {
        // 48 blocks along each axis, so the area searched is a box, not a sphere.
        for (Entity entity : player.getNearbyEntities(48, 48, 48)) {
            if (entity.isCustomNameVisible()) {
                // Both calls pass this plugin, so they use the plugin's own hide record for that
                // entity.
                player.hideEntity(plugin, entity);
                player.showEntity(plugin, entity);
            }
        }
    }
}
