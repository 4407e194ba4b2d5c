// Stand-in for Bukkit's Player: every message it gets is printed as "[Name] text".
package org.bukkit.entity;

import com.comphenix.protocol.*;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class Player extends Entity implements CommandSender {
    private final String name;
    private final String locale;
    private final boolean op;
    private final Map<Object, String> shown = new ConcurrentHashMap<>();
    private InventoryView openInventory = new InventoryView("Crafting", List.of());

    public Player(String name, String locale, boolean op) {
        super(null);
        this.name = name;
        this.locale = locale;
        this.op = op;
    }

    public String getName() { return name; }
    public String getLocale() { return locale; }
    public boolean isOp() { return op; }
    /**
     * Every permission follows op status here, whereas in Bukkit permissions granted by default
     * also hold for non-ops.
     */
    public boolean hasPermission(String permission) { return op; }
    public boolean isOnline() { return Bukkit.getOnlinePlayers().contains(this); }
    public UUID getUniqueId() { return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()); }
    public InventoryView getOpenInventory() { return openInventory; }
    /**
     * Ignores the distances and returns every entity the server holds, unlike Bukkit's box search.
     */
    public List<Entity> getNearbyEntities(double x, double y, double z) { return Bukkit.getServer().getEntities(); }
    /**
     * Does nothing here; Bukkit stops showing the entity to this player until showEntity.
     */
    public void hideEntity(Plugin plugin, Entity entity) { }
    public void showEntity(Plugin plugin, Entity entity) { send(entity.metadataPacket()); }
    public void sendMessage(String message) { System.out.println("[" + name + "] " + message); }
    public void sendMessage(Component message) { sendMessage(LegacyComponentSerializer.legacySection().serialize(message)); }

    // Prints a place's text when it changed
    public void show(Object place, String text) {
        if (!text.equals(shown.put(place, text)))
            sendMessage(text);
    }

    public void openInventory(InventoryView view) {
        openInventory = view;
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.OPEN_WINDOW, 1);
        packet.getChatComponents().write(0, WrappedChatComponent.fromText(view.title()));
        send(packet);
        updateInventory();
    }

    public void updateInventory() {
        PacketContainer packet = new PacketContainer(PacketType.Play.Server.WINDOW_ITEMS, 1);
        packet.getItemListModifier().write(0, openInventory.items());
        send(packet);
    }

    private void send(PacketContainer packet) { ProtocolLibrary.getProtocolManager().sendServerPacket(this, packet); }

    // Stand-in for Bukkit's InventoryView
    public record InventoryView(String title, List<ItemStack> items) {
        public String getTitle() { return title; }
    }
}
