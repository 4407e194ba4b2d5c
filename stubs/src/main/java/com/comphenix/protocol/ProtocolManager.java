// Stand-in for ProtocolLib's ProtocolManager: adapters, then the player, see a packet.
package com.comphenix.protocol;

import com.comphenix.protocol.events.*;
import com.comphenix.protocol.wrappers.*;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ProtocolManager {
    private final List<PacketAdapter> adapters = new CopyOnWriteArrayList<>();

    public void addPacketListener(PacketAdapter adapter) { adapters.add(adapter); }
    public void removePacketListeners(Plugin plugin) { adapters.removeIf(adapter -> adapter.getPlugin() == plugin); }
    public AsynchronousManager getAsynchronousManager() { return new AsynchronousManager(); }

    public void sendServerPacket(Player player, PacketContainer packet) {
        PacketType type = packet.getType();
        for (PacketAdapter adapter : adapters)
            if (adapter.getTypes().contains(type))
                adapter.onPacketSending(new PacketEvent(packet, player));
        // Here the packet only becomes a chat line (window title, item names or entity name);
        // ProtocolLib would send it to the client.
        if (type == PacketType.Play.Server.OPEN_WINDOW)
            player.sendMessage("window: " + packet.getChatComponents().read(0).getText());
        else if (type == PacketType.Play.Server.WINDOW_ITEMS)
            player.sendMessage("items: " + String.join(" | ", packet.getItemListModifier().read(0).stream().map(item -> item.getItemMeta().getDisplayName()).toList()));
        else
            for (WrappedDataValue value : packet.getDataValueCollectionModifier().read(0))
                if (value.getIndex() == 2 && value.getValue() instanceof Optional<?> name)
                    player.show(packet.getIntegers().read(0), "name: " + WrappedChatComponent.fromHandle(name.get()).getText());
    }

    public static class AsynchronousManager {
        /**
         * Empty here; ProtocolLib removes the plugin's async handlers.
         */
        public void unregisterAsyncHandlers(Plugin plugin) { }
    }
}
