// The stand-in server's console, the host's part and the example: it loads the plug-in that plugin.yml names into
// the stand-in server with a data folder, enables it, and runs the lines typed on it until "stop".
package standin;

import eu.decentsoftware.holograms.api.DecentHologramsAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {
    private final Server server = new Server();
    private final Map<String, Player> players = new ConcurrentHashMap<>();
    private final JavaPlugin plugin;

    public Console(ClassLoader loader, File dataFolder) throws Exception {
        Bukkit.setServer(server);
        DecentHologramsAPI.get().getHologramManager().getHolograms().clear();
        for (String name : List.of("ProtocolLib", "DecentHolograms", "TAB", "PlaceholderAPI")) {
            server.getPluginManager().enablePlugin(() -> name);
        }
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(server, dataFolder, description);
        server.getPluginManager().enablePlugin(plugin);
        onMainThread(plugin::onEnable);
    }

    // Arguments: the plug-in's jar, the data folder, the web stand-in's port
    public static void main(String[] args) throws Exception {
        Web web = new Web(args.length > 2 ? Integer.parseInt(args[2]) : 8765, Path.of("stubs/web"));
        System.out.println("[web] stand-in on http://127.0.0.1:" + web.getPort());
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader());
        new Console(loader, new File(args.length > 1 ? args[1] : "run")).run(new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }

    // Runs the lines until "stop" or the end of the input, then disables the plug-in and stops the server
    public void run(BufferedReader in) throws Exception {
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String[] words = line.split(" ", 3);
            String rest = line.substring(words[0].length()).trim();
            if (words[0].equals("wait")) {
                Thread.sleep((long) (Double.parseDouble(rest) * 1000));
            } else if (!line.isBlank()) {
                onMainThread(() -> handle(words, rest));
            }
        }
        onMainThread(plugin::onDisable);
        server.getScheduler().shutdown();
    }

    private void onMainThread(Runnable task) throws InterruptedException {
        try {
            server.getScheduler().callSyncMethod(plugin, () -> {
                task.run();
                return null;
            }).get();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace();
        }
    }

    private void handle(String[] words, String rest) {
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                String[] options = words.length > 2 ? words[2].split(" ") : new String[] {"en_US"};
                Player joined = new Player(words[1], options[0], Arrays.asList(options).contains("op"));
                players.put(words[1], joined);
                server.getOnlinePlayers().add(joined);
                call(new PlayerJoinEvent(joined, "§e" + words[1] + " joined the game"));
            }
            case "quit" -> {
                players.remove(player.getName());
                call(new PlayerQuitEvent(player, "§e" + player.getName() + " left the game"));
            }
            case "chat" -> call(new AsyncPlayerChatEvent(player, words[2], new HashSet<>(server.getOnlinePlayers())));
            case "cmd", "tab" -> {
                String[] line = words[2].split(" ", -1);
                String[] args = Arrays.copyOfRange(line, 1, line.length);
                PluginCommand command = server.getCommands().get(line[0]);
                if (command == null) {
                    player.sendMessage("Unknown command: " + line[0]);
                } else if (words[0].equals("tab")) {
                    player.sendMessage("tab: " + String.join(", ", command.tabComplete(player, line[0], args)));
                } else {
                    command.execute(player, line[0], args);
                }
            }
            case "gui" -> {
                String[] parts = words[2].split(" \\| ");
                List<ItemStack> items = Arrays.stream(parts).skip(1).map(name -> {
                    ItemStack item = new ItemStack(Material.PAPER);
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(name);
                    item.setItemMeta(meta);
                    return item;
                }).toList();
                player.openInventory(new InventoryView(parts[0], items));
            }
            case "holo" -> server.getEntities().add(new Entity(rest));
            case "dh" -> DecentHologramsAPI.get().getHologramManager().getHolograms().add(new Hologram(List.of(rest)));
            case "papi" -> player.sendMessage(PlaceholderAPI.setPlaceholders(player, words[2]));
            default -> System.out.println("Unknown line: " + String.join(" ", words));
        }
    }

    // Calls the event; then the server sends a chat line to its recipients, or a join or quit line to every player
    private void call(PlayerEvent event) {
        server.getPluginManager().callEvent(event);
        if (event instanceof PlayerQuitEvent) {
            server.getOnlinePlayers().remove(event.getPlayer());
        }
        String line = event instanceof AsyncPlayerChatEvent chat
                ? String.format(chat.getFormat(), event.getPlayer().getDisplayName(), event.getMessage()) : event.getMessage();
        for (Player player : event instanceof AsyncPlayerChatEvent chat ? chat.getRecipients() : server.getOnlinePlayers()) {
            if (line != null) {
                player.sendMessage(line);
            }
        }
    }
}
