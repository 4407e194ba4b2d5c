// Stand-in for ProtocolLib's ProtocolManager: a packet goes through the adapters for its type, then the player is
// shown what it carries (an entity's name only when it changed).
package com.comphenix.protocol;

import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedDataValue;

import java.util.List;
import java.util.Optional;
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
        if (type == PacketType.Play.Server.OPEN_WINDOW)
            player.sendMessage("window: " + packet.getChatComponents().read(0).getText());
        else if (type == PacketType.Play.Server.WINDOW_ITEMS)
            player.sendMessage("items: " + String.join(" | ", packet.getItemListModifier().read(0).stream().map(item -> item.getItemMeta().getDisplayName()).toList()));
        else
            for (WrappedDataValue value : packet.getDataValueCollectionModifier().read(0))
                if (value.getIndex() == 2 && value.getValue() instanceof Optional<?> name)
                    player.show(packet.getIntegers().read(0), "name: " + WrappedChatComponent.fromHandle(name.get()).getText());
    }

    // The stand-in has no asynchronous listeners to take off
    public static class AsynchronousManager {
        public void unregisterAsyncHandlers(Plugin plugin) { }
    }
}
