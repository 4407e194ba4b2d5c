// Stand-in for Bukkit's JavaPlugin.
package org.bukkit.plugin.java;

import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.*;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private final Map<String, Command> commands = new HashMap<>();
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    // The stand-in server's loader hands in plugin.yml
    public void init(File dataFolder, Map<String, Object> description) {
        this.dataFolder = dataFolder;
        this.logger = Logger.getLogger((String) description.get("name"));
        ((Map<?, ?>) description.get("commands")).keySet().forEach(name -> commands.put((String) name, new Command()));
    }

    public void onEnable() { }
    public void onDisable() { }
    public String getName() { return logger.getName(); }
    public Server getServer() { return Bukkit.getServer(); }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public Command getCommand(String name) { return commands.get(name); }
    /**
     * Reads only the data folder's file, while Bukkit's reloadConfig also takes the jar's
     * config.yml as defaults.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null)
            reloadConfig();
        return config;
    }

    /**
     * A resource absent from the jar is only logged here; Bukkit throws IllegalArgumentException
     * for it.
     */
    public void saveResource(String path, boolean replace) {
        File file = new File(dataFolder, path);
        try {
            file.getParentFile().mkdirs();
            if (replace || !file.exists())
                Files.write(file.toPath(), getClass().getClassLoader().getResourceAsStream(path).readAllBytes());
        } catch (Exception e) {
            logger.severe("Could not save " + path + ": " + e);
        }
    }
}
