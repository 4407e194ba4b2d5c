// Stand-in for ProtocolLib's StructureModifier: a packet's fields of one kind, by index.
package com.comphenix.protocol.reflect;

import java.util.Map;

public class StructureModifier<T> {
    private final Map<Integer, Object> fields;

    public StructureModifier(Map<Integer, Object> fields) { this.fields = fields; }
    public int size() { return fields.size(); }

    @SuppressWarnings("unchecked")
    public T read(int index) { return (T) fields.get(index); }

    public StructureModifier<T> write(int index, T value) {
        fields.put(index, value);
        return this;
    }
}
