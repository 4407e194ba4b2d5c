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
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("multiplanet.admin")) {
                sender.sendMessage(plugin.getMessage("language.no-permission"));
                return true;
            }
            plugin.reloadPlugin();
            sender.sendMessage(plugin.getMessage("language.reloaded"));
            return true;
        }
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("language.players-only"));
            return true;
        }
        List<String> languages = plugin.getConfig().getStringList("languages");
        if (args.length == 0) {
            String current = plugin.getDatabaseManager().getLanguage(player.getUniqueId());
            player.sendMessage(plugin.getMessage("language.current").replace("{lang}", current));
            player.sendMessage(plugin.getMessage("language.available").replace("{languages}", String.join(", ", languages)));
            return true;
        }
        String language = args[0].toLowerCase();
        if (!languages.contains(language)) {
            player.sendMessage(plugin.getMessage("language.unknown").replace("{lang}", language));
            return true;
        }
        plugin.getDatabaseManager().setLanguage(player.getUniqueId(), language);
        player.sendMessage(plugin.getMessage("language.changed").replace("{lang}", language));
        plugin.updateAllHolograms(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> options = new ArrayList<>(plugin.getConfig().getStringList("languages"));
        if (sender.hasPermission("multiplanet.admin")) {
            options.add("reload");
        }
        String typed = args.length == 1 ? args[0].toLowerCase() : "";
        options.removeIf(option -> args.length > 1 || !option.startsWith(typed));
        return options;
    }
}
