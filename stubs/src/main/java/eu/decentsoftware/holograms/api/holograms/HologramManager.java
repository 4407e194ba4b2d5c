// Stand-in for DecentHolograms' HologramManager.
package eu.decentsoftware.holograms.api.holograms;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class HologramManager {
    private final Collection<Hologram> holograms = new CopyOnWriteArrayList<>();

    public Collection<Hologram> getHolograms() { return holograms; }
}
