// Stand-in for Bukkit's Bukkit.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    public static Server getServer() { return server; }
    /**
     * Overwrites; Bukkit's throws on a second call.
     */
    public static void setServer(Server server) { Bukkit.server = server; }
    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
