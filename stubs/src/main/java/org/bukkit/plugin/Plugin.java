// Stand-in for Bukkit's Plugin: the stand-in server's other plug-ins are a name alone.
package org.bukkit.plugin;

import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {
    String getName();

    default FileConfiguration getConfig() { return new FileConfiguration(); }
}
