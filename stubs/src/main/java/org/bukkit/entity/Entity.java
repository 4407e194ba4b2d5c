// Stand-in for Bukkit's Entity: an id and a custom name.
package org.bukkit.entity;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.*;

import java.util.*;

public class Entity {
    private static int lastId;
    private final int id = ++lastId;
    private final String customName;

    public Entity(String customName) { this.customName = customName; }
    /**
     * True whenever a name is set; Bukkit reads a separate visibility flag.
     */
    public boolean isCustomNameVisible() { return customName != null; }

    public PacketContainer metadataPacket() {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.ENTITY_METADATA, id);
        Object name = WrappedChatComponent.fromText(customName).getHandle();
        packet.getDataValueCollectionModifier().write(0, List.of(new WrappedDataValue(2, Optional.of(name))));
        return packet;
    }
}
