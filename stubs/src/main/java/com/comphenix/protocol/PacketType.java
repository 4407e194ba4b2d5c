// Stand-in for ProtocolLib's PacketType.
package com.comphenix.protocol;

public class PacketType {
    public static class Play {
        public static class Server {
            /**
             * Carries no id or name, unlike ProtocolLib's.
             */
            public static final PacketType OPEN_WINDOW = new PacketType();
            public static final PacketType SET_SLOT = new PacketType();
            public static final PacketType WINDOW_ITEMS = new PacketType();
            public static final PacketType ENTITY_METADATA = new PacketType();
        }
    }
}
