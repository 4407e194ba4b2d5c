// Stand-in for DecentHolograms' Hologram.
package eu.decentsoftware.holograms.api.holograms;

import com.comphenix.protocol.ProtocolLibrary;

import java.util.List;

import org.bukkit.entity.*;

public class Hologram {
    private final List<Entity> lines;

    public Hologram(List<String> lines) { this.lines = lines.stream().map(Entity::new).toList(); }

    public void update(Player player) {
        lines.forEach(line -> ProtocolLibrary.getProtocolManager().sendServerPacket(player, line.metadataPacket()));
    }
}
