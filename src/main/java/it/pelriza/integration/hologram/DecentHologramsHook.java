/*
 * Makes every DecentHolograms hologram send its lines again to one player, using the manager
 * passed in, and reports itself available only when that manager is not null.
 */
package it.pelriza.integration.hologram;

import eu.decentsoftware.holograms.api.holograms.Hologram;
import eu.decentsoftware.holograms.api.holograms.HologramManager;

import it.pelriza.MultiPlanet;

import org.bukkit.entity.Player;

public class DecentHologramsHook implements HologramUpdater {
    private final HologramManager manager;

    public DecentHologramsHook(MultiPlanet plugin, HologramManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean isAvailable() {
        return manager != null;
    }

    @Override
    public String getName() {
        return "DecentHolograms";
    }

    @Override
    public void update(Player player) {
        // Each hologram is updated for this player only; other viewers are unaffected.
        for (Hologram hologram : manager.getHolograms())
            hologram.update(player);
    }
}
