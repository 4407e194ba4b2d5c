/*
 * Rewrites entity names in outgoing ENTITY_METADATA packets into each receiving player's language.
 * register adds one ProtocolLib listener. For every packet, the listener reads the receiver's
 * stored language, finds the name entry, turns its chat component into § legacy text and swaps in
 * the translation when the engine already has one. It never waits: getNow(null) gives null while
 * the translation is pending, and that call also starts the translation.
 */
package it.pelriza.integration.hologram;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import com.comphenix.protocol.wrappers.WrappedDataValue;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;

import java.util.Optional;

import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.plugin.Plugin;

public class UniversalPacketHologramHook {
    private final MultiPlanet plugin;
    private final DatabaseManager databaseManager;

    public UniversalPacketHologramHook(MultiPlanet plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    public boolean isAvailable() {
        return plugin.getServer().getPluginManager().isPluginEnabled("ProtocolLib");
    }

    // A name not yet cached shows translated on the next refresh
    public void register(Plugin owner) {
        // With a null owner, this plugin owns the listener.
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(owner != null ? owner : plugin,
                ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_METADATA) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // One database query for each metadata packet sent.
                String language = databaseManager.getLanguage(event.getPlayer().getUniqueId());
                for (WrappedDataValue value : event.getPacket().getDataValueCollectionModifier().read(0)) {
                    // Only entry 2 holding a present Optional is treated as the name; all other
                    // entries pass unchanged.
                    if (value.getIndex() != 2 || !(value.getValue() instanceof Optional<?> name) || name.isEmpty())
                        continue;
                    // JSON component to Adventure to § text, so the text has the same form as
                    // translations keyed on § colour codes.
                    String text = LegacyComponentSerializer.legacySection().serialize(
                            GsonComponentSerializer.gson().deserialize(WrappedChatComponent.fromHandle(name.get()).getJson()));
                    String translated = MultiPlanet.getInstance().getTranslationEngine().translate("auto", language, text).getNow(null);
                    if (translated != null)
                        value.setValue(Optional.of(WrappedChatComponent.fromText(translated).getHandle()));
                }
            }
        });
    }
}
