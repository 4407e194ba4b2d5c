// Stand-in for ProtocolLib's ProtocolLibrary.
package com.comphenix.protocol;

public final class ProtocolLibrary {
    private static final ProtocolManager MANAGER = new ProtocolManager();

    public static ProtocolManager getProtocolManager() { return MANAGER; }
}
