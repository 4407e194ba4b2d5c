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
import it.pelriza.translation.TranslationEngine;

import java.util.List;
import java.util.Optional;

import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

// Translates the custom name of every entity sent to a player, whichever plug-in made it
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

    public void register(Plugin owner) {
        ProtocolLibrary.getProtocolManager().addPacketListener(new PacketAdapter(owner != null ? owner : plugin,
                ListenerPriority.NORMAL, PacketType.Play.Server.ENTITY_METADATA) {
            @Override
            public void onPacketSending(PacketEvent event) {
                List<WrappedDataValue> values = event.getPacket().getDataValueCollectionModifier().read(0);
                for (WrappedDataValue value : values != null ? values : List.<WrappedDataValue>of()) {
                    if (value.getIndex() == 2 && value.getValue() instanceof Optional<?> name && name.isPresent()) {
                        String text = LegacyComponentSerializer.legacySection().serialize(GsonComponentSerializer.gson()
                                .deserialize(WrappedChatComponent.fromHandle(name.get()).getJson()));
                        String translated = cachedTranslation(event.getPlayer(), text);
                        if (translated != null) {
                            value.setValue(Optional.of(WrappedChatComponent.fromText(translated).getHandle()));
                        }
                    }
                }
            }
        });
    }

    // The engine's cached translation, else null while the translation starts: the next refresh shows it
    private String cachedTranslation(Player player, String text) {
        String language = databaseManager.getLanguage(player.getUniqueId());
        TranslationEngine engine = plugin.getTranslationEngine();
        String translated = engine.getCache().get(language, text);
        if (translated == null) {
            engine.translate("auto", language, text);
        }
        return translated;
    }
}
