// Stand-in for ProtocolLib's WrappedChatComponent.
package com.comphenix.protocol.wrappers;

import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

public record WrappedChatComponent(String json) {
    public static WrappedChatComponent fromJson(String json) { return new WrappedChatComponent(json); }
    /**
     * The handle is the record itself, so only what getHandle returned can come back here;
     * ProtocolLib's handle is the server's own chat component.
     */
    public static WrappedChatComponent fromHandle(Object handle) { return (WrappedChatComponent) handle; }
    public static WrappedChatComponent fromText(String text) { return fromJson(GsonComponentSerializer.gson().serialize(LegacyComponentSerializer.legacySection().deserialize(text))); }
    public String getJson() { return json; }
    public Object getHandle() { return this; }
    public String getText() { return LegacyComponentSerializer.legacySection().serialize(GsonComponentSerializer.gson().deserialize(json)); }
}
