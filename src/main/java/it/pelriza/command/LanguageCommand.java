/*
 * Serves the language command and its tab completion. With no argument a player sees the stored
 * language and the configured list. With a listed language the choice is stored and holograms are
 * refreshed. With "reload" a holder of multiplanet.admin reloads the plugin. Both methods read the
 * config "languages" list on every call, so a reload changes the choices at once.
 */
package it.pelriza.command;

import it.pelriza.MultiPlanet;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class LanguageCommand implements CommandExecutor, TabCompleter {
    private final MultiPlanet plugin;

    public LanguageCommand(MultiPlanet plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        List<String> languages = plugin.getConfig().getStringList("languages");
        // The argument is lowercased, so "ES" selects "es"; with no argument it is empty, which
        // later selects the query branch.
        String argument = args.length > 0 ? args[0].toLowerCase() : "";
        boolean admin = sender.hasPermission("multiplanet.admin");
        // This is checked before the player test, so the console can reload too. Without
        // multiplanet.admin nothing reloads and the sender gets language.no-permission.
        if (argument.equals("reload")) {
            if (admin)
                plugin.reloadPlugin();
            sender.sendMessage(plugin.getMessage(admin ? "language.reloaded" : "language.no-permission"));
        } else if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("language.players-only"));
        } else if (argument.isEmpty()) {
            player.sendMessage(plugin.getMessage("language.current").replace("{lang}", plugin.getDatabaseManager().getLanguage(player.getUniqueId())));
            player.sendMessage(plugin.getMessage("language.available").replace("{lang}", String.join(", ", languages)));
        } else if (!languages.contains(argument)) {
            player.sendMessage(plugin.getMessage("language.unknown").replace("{lang}", argument));
        } else {
            plugin.getDatabaseManager().setLanguage(player.getUniqueId(), argument);
            player.sendMessage(plugin.getMessage("language.changed").replace("{lang}", argument));
            // Resends hologram names so they appear in the new language.
            plugin.updateAllHolograms(player);
        }
        // Always true, so Bukkit never prints the command's usage text.
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>(plugin.getConfig().getStringList("languages"));
        if (sender.hasPermission("multiplanet.admin"))
            options.add("reload");
        // Everything is dropped unless exactly one argument is typed, so only the first word
        // completes; e.g. "e" leaves en and es.
        options.removeIf(option -> args.length != 1 || !option.startsWith(args[0].toLowerCase()));
        return options;
    }
}
