// Stand-in for ProtocolLib's PacketEvent.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;

import org.bukkit.entity.Player;

/**
 * No cancellation support, unlike ProtocolLib's PacketEvent.
 */
public record PacketEvent(PacketContainer packet, Player player) {
    public PacketContainer getPacket() { return packet; }
    public Player getPlayer() { return player; }
    public PacketType getPacketType() { return packet.getType(); }
}
