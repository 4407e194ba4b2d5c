// Stand-in for Bukkit's FileConfiguration: YAML values by dotted path.
package org.bukkit.configuration.file;

import java.util.*;

public class FileConfiguration {
    protected Map<?, ?> root = Map.of();

    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value;
    }

    public String getString(String path) { return getString(path, null); }
    public String getString(String path, String def) { return get(path) != null ? String.valueOf(get(path)) : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean value ? value : def; }
    /**
     * Only an Integer counts here; Bukkit also converts other numbers, such as a long or a double.
     */
    public int getInt(String path, int def) { return get(path) instanceof Integer value ? value : def; }
    public List<String> getStringList(String path) { return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : new ArrayList<>(); }
}
