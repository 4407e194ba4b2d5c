// Stand-in for ProtocolLib's PacketContainer: fields by kind and index.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.wrappers.*;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.inventory.ItemStack;

public class PacketContainer {
    private final PacketType type;
    private final Map<String, StructureModifier<?>> fields = new ConcurrentHashMap<>();

    // The first integer is the window or entity id
    public PacketContainer(PacketType type, int id) {
        this.type = type;
        getIntegers().write(0, id);
    }

    public PacketType getType() { return type; }
    public StructureModifier<Integer> getIntegers() { return fields("integers"); }
    public StructureModifier<ItemStack> getItemModifier() { return fields("item"); }
    public StructureModifier<List<ItemStack>> getItemListModifier() { return fields("items"); }
    public StructureModifier<WrappedChatComponent> getChatComponents() { return fields("chat"); }
    public StructureModifier<List<WrappedDataValue>> getDataValueCollectionModifier() { return fields("data"); }

    @SuppressWarnings("unchecked")
    private <T> StructureModifier<T> fields(String kind) { return (StructureModifier<T>) fields.computeIfAbsent(kind, key -> new StructureModifier<>()); }

    // Stand-in for ProtocolLib's StructureModifier
    public static class StructureModifier<T> extends ConcurrentHashMap<Integer, T> {
        /**
         * An index that was never written reads as null here, whereas ProtocolLib reads the
         * packet's real field and throws for an index past the fields of that type.
         */
        public T read(int index) { return get(index); }
        public void write(int index, T value) { put(index, value); }
    }
}
