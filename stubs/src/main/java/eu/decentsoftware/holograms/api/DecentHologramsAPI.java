// Stand-in for DecentHolograms' API.
package eu.decentsoftware.holograms.api;

import eu.decentsoftware.holograms.api.holograms.HologramManager;

public final class DecentHologramsAPI {
    private static final DecentHologramsAPI INSTANCE = new DecentHologramsAPI();
    private final HologramManager hologramManager = new HologramManager();

    public static DecentHologramsAPI get() { return INSTANCE; }
    public HologramManager getHologramManager() { return hologramManager; }
}
