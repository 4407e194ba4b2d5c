// Stand-in for ProtocolLib's PacketAdapter.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import java.util.Set;

import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter {
    protected Plugin plugin;
    private final Set<PacketType> types;

    /**
     * The priority is ignored here, while ProtocolLib keeps it and calls listeners in its order.
     */
    public PacketAdapter(Plugin plugin, ListenerPriority priority, PacketType... types) {
        this.plugin = plugin;
        this.types = Set.of(types);
    }

    public Plugin getPlugin() { return plugin; }
    public Set<PacketType> getTypes() { return types; }
    public abstract void onPacketSending(PacketEvent event);
}
