// The stand-in server's console: it loads the plug-in that plugin.yml names, with a data folder, and runs the lines typed.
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
import java.util.concurrent.ExecutionException;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Console {
    private final Server server = new Server();
    private final JavaPlugin plugin;

    public Console(ClassLoader loader, File dataFolder) throws Exception {
        Bukkit.setServer(server);
        for (String name : List.of("ProtocolLib", "DecentHolograms", "TAB", "PlaceholderAPI"))
            server.getPluginManager().enablePlugin(() -> name);
        Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(server, dataFolder, description);
        onMainThread(plugin::onEnable);
    }

    // Arguments: the plug-in's jar, the data folder, the web stand-in's port
    public static void main(String[] args) throws Exception {
        System.out.println("[web] stand-in on port " + new Web(Integer.parseInt(args[2]), Path.of("stubs/web")).getPort());
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Console.class.getClassLoader());
        new Console(loader, new File(args[1])).run(new BufferedReader(new InputStreamReader(System.in)));
        System.exit(0);
    }

    // Runs the lines until "stop", then disables the plug-in and stops the server
    public void run(BufferedReader in) throws Exception {
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            String verb = line.split(" ")[0];
            String rest = line.substring(verb.length()).stripLeading();
            if (verb.equals("wait"))
                Thread.sleep((long) (Double.parseDouble(rest) * 1000));
            else
                onMainThread(() -> handle(verb, rest));
        }
        onMainThread(plugin::onDisable);
        server.getScheduler().shutdown();
    }

    private void onMainThread(Runnable task) throws InterruptedException {
        try {
            server.getScheduler().getMainThread().submit(task).get();
        } catch (ExecutionException e) {
            e.getCause().printStackTrace();
        }
    }

    // rest: the player's name and what follows, or a hologram's text
    private void handle(String verb, String rest) {
        String[] words = rest.split(" ", -1);
        String text = rest.substring(words[0].length()).strip();
        Player player = server.getOnlinePlayers().stream().filter(online -> online.getName().equals(words[0])).findAny().orElse(null);
        Command command = plugin.getCommand(words.length > 1 ? words[1] : "");
        String[] args = Arrays.copyOfRange(words, Math.min(2, words.length), words.length);
        switch (verb) {
            case "join" -> {
                Player joined = new Player(words[0], words.length > 1 ? words[1] : "en_US", rest.endsWith(" op"));
                server.getOnlinePlayers().add(joined);
                broadcast(new PlayerJoinEvent(joined, "§e" + words[0] + " joined the game"));
            }
            case "quit" -> broadcast(new PlayerQuitEvent(player, "§e" + words[0] + " left the game"));
            case "chat" -> {
                AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, text, new HashSet<>(server.getOnlinePlayers()));
                server.getPluginManager().callEvent(event);
                event.getRecipients().forEach(recipient -> recipient.sendMessage(String.format(event.getFormat(), words[0], text)));
            }
            case "cmd" -> command.execute(player, words[1], args);
            case "tab" -> player.sendMessage("tab: " + String.join(", ", command.tabComplete(player, words[1], args)));
            case "gui" -> {
                List<String> parts = List.of(text.split(" \\| "));
                player.openInventory(new InventoryView(parts.get(0), parts.stream().skip(1).map(name -> new ItemStack(Material.PAPER, name)).toList()));
            }
            case "holo" -> server.getEntities().add(new Entity(rest));
            case "dh" -> DecentHologramsAPI.get().getHologramManager().getHolograms().add(new Hologram(List.of(rest)));
            case "papi" -> player.sendMessage(PlaceholderAPI.setPlaceholders(player, text));
            default -> System.out.println("Unknown line: " + verb);
        }
    }

    // The join or quit line left by the listeners goes to every player still online
    private void broadcast(PlayerEvent event) {
        server.getPluginManager().callEvent(event);
        if (event instanceof PlayerQuitEvent)
            server.getOnlinePlayers().remove(event.getPlayer());
        if (event.getMessage() != null)
            server.getOnlinePlayers().forEach(player -> player.sendMessage(event.getMessage()));
    }
}
