/*
 * Checks Modrinth once per startCheck call for the project's newest version and tells operators
 * and admins about it when they join. The HTTP request runs on an async scheduler thread, and only
 * a version that differs from the built-in one leads to registering this listener back on the main
 * thread. When the plugin is up to date or the check fails, no join listener exists. latestVersion
 * is written before that registration and read by onPlayerJoin.
 */
package it.pelriza.integration.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import it.pelriza.MultiPlanet;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateChecker implements Listener {

    private final MultiPlanet plugin;
    /**
     * Compared case-insensitively with the first listed version, so any difference, older or
     * newer, counts as an update.
     */
    private final String currentVersion = "0.2.1";
    private final String projectSlug = "multiplanet";
    /**
     * Stays null until a differing version is found; onPlayerJoin returns early while it is null.
     */
    private String latestVersion = null;

        public UpdateChecker(MultiPlanet plugin) {
            this.plugin = plugin;
    }

    // Queries Modrinth for the newest version; the join listener is only registered when an update exists
    public void startCheck() {
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpClient client = HttpClient.newHttpClient();

                        HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(plugin.getConfig().getString("modrinth-api", "https://api.modrinth.com") + "/v2/project/" + projectSlug + "/version"))
                        .header("User-Agent", "AcmeDev/MultiPlanet/0.2.0 (contact@acmedev.example)")
                        .GET()
                        .build();

                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

                // Only status 200 is parsed; any other code logs a warning and leaves
                // latestVersion null.
                if (response.statusCode() == 200) {
                    JsonArray versions = JsonParser.parseString(response.body()).getAsJsonArray();

                    if (versions.size() > 0) {
                        // The first array element is taken as the newest, following the API's
                        // ordering; an empty array does nothing and logs nothing.
                        String newest = versions.get(0).getAsJsonObject().get("version_number").getAsString();

                            if (!currentVersion.equalsIgnoreCase(newest)) {
                                latestVersion = newest;

                                // Listener registration is moved back to the main server thread
                                // with runTask.
                                plugin.getServer().getScheduler().runTask(plugin, () -> {
                                    plugin.getServer().getPluginManager().registerEvents(this, plugin);
                            });
                            } else {
                                plugin.getLogger().info("MultiPlanet is updated! (" + currentVersion + ").");
                            }
                    }
                } else {
                    plugin.getLogger().warning("Impossible to connect with Modrinth API. Status: " + response.statusCode());
                }
            } catch (Exception e) {
                // Network, JSON and missing-field errors all end here, logging only the exception
                // message.
                plugin.getLogger().log(Level.WARNING, "Thread Error: " + e.getMessage());
            }
        });
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        if (latestVersion == null) return;

        Player player = event.getPlayer();

        // Only operators or holders of multiplanet.admin see the notice.
        if (player.isOp() || player.hasPermission("multiplanet.admin")) {
            player.sendMessage(" ");
            player.sendMessage("§8§m--- §b§lᴍᴜʟᴛɪᴘʟᴀɴᴇᴛ ᴜᴘᴅᴀᴛᴇ §8§m---");
            player.sendMessage("§7 A new stable version of the plugin has been released.");
            player.sendMessage(" ");
            player.sendMessage(" §f• Current Version:  §c" + currentVersion);
            player.sendMessage(" §f• Latest Version:   §a" + latestVersion);
            player.sendMessage(" ");

            // Falls back to a plain link where Adventure components are not supported
            try {
                Component message = Component.text("  §b§l[CLICK HERE] §7to download the update on §fModrinth§7.")
                        .clickEvent(ClickEvent.openUrl("https://modrinth.com/plugin/" + projectSlug))
                        .hoverEvent(HoverEvent.showText(Component.text("§dOpen the official Modrinth page")));

                player.sendMessage(message);
            } catch (Throwable e) {
                player.sendMessage("  §dWeb Link: §bhttps://modrinth.com/plugin/" + projectSlug);
            }
            player.sendMessage("§8§m------------------------------------------------");
            player.sendMessage(" ");
        }
    }
}
