// Stand-in for Bukkit's ChatColor.
package org.bukkit;

public final class ChatColor {
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        // Replaces every such char; Bukkit replaces only those followed by a color or format code.
        return text.replace(altColorChar, '§');
    }
}
