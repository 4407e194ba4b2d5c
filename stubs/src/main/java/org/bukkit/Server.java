// Stand-in for Bukkit's Server.
package org.bukkit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final List<Player> players = new CopyOnWriteArrayList<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();

    /**
     * The list handed out is the server's own and can be changed; Bukkit returns an unmodifiable
     * view.
     */
    public List<Player> getOnlinePlayers() { return players; }
    public List<Entity> getEntities() { return entities; }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
}
