// Stand-in for Bukkit's Plugin.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    /**
     * New each call.
     */
    default FileConfiguration getConfig() { return new FileConfiguration(); }
}
