// The stand-in server's console: runs the plug-in that plugin.yml names and the lines typed.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import eu.decentsoftware.holograms.api.DecentHologramsAPI;
import eu.decentsoftware.holograms.api.holograms.Hologram;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ExecutionException;
import java.util.regex.*;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.*;
import org.bukkit.command.Command;
import org.bukkit.entity.*;
import org.bukkit.event.player.*;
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
        plugin.init(dataFolder, description);
        onMainThread(plugin::onEnable);
    }

    // Arguments: the data folder, the web stand-in's port
    public static void main(String[] args) throws Exception {
        System.out.println("[web] stand-in on port " + new Web(Integer.parseInt(args[1]), Path.of("stubs/web")).getPort());
        new Console(Console.class.getClassLoader(), new File(args[0])).run(new BufferedReader(new InputStreamReader(System.in)));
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
                player.openInventory(new Player.InventoryView(parts.get(0), parts.stream().skip(1).map(name -> new ItemStack(Material.PAPER, name)).toList()));
            }
            case "holo" -> server.getEntities().add(new Entity(rest));
            case "dh" -> DecentHologramsAPI.get().getHologramManager().getHolograms().add(new Hologram(List.of(rest)));
            case "papi" -> player.sendMessage(PlaceholderAPI.setPlaceholders(player, text));
            default -> System.out.println("Unknown line: " + verb);
        }
    }

    // The join or quit line left goes to every player still online
    private void broadcast(PlayerEvent event) {
        server.getPluginManager().callEvent(event);
        if (event instanceof PlayerQuitEvent)
            server.getOnlinePlayers().remove(event.getPlayer());
        if (event.getMessage() != null)
            server.getOnlinePlayers().forEach(player -> player.sendMessage(event.getMessage()));
    }

    // Stand-in for the web services: LibreTranslate word by word from dictionary.txt, the debug endpoint, GET of files
    public static class Web {
        private final Path folder;
        private final List<List<String>> rows;
        private final HttpServer server;

        public Web(int port, Path folder) throws IOException {
            this.folder = folder;
            this.rows = Files.readAllLines(folder.resolve("dictionary.txt")).stream().map(row -> List.of(row.split("\\|"))).toList();
            this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", this::handle);
            server.start();
        }

        public int getPort() { return server.getAddress().getPort(); }

        private void handle(HttpExchange exchange) throws IOException {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            String answer = "{}";
            int status = 200;
            if (file.endsWith("translate")) {
                JsonObject request = JsonParser.parseString(body).getAsJsonObject();
                String target = request.get("target").getAsString();
                // A target missing from the dictionary's header row gives index -1, so the text
                // comes back unchanged; LibreTranslate answers such a request with an error
                // instead.
                answer = new Gson().toJson(Map.of("translatedText", translate(request.get("q").getAsString(), rows.get(0).indexOf(target))));
            } else if (file.endsWith("debug")) {
                System.out.println("[web] debug entry: " + body);
            } else if (Files.isRegularFile(file)) {
                answer = Files.readString(file);
            } else {
                status = 404;
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }

        // A word of any language's column becomes the target's
        private String translate(String text, int target) {
            return Pattern.compile("\\p{L}+").matcher(text).replaceAll(match -> {
                for (List<String> row : rows.subList(1, rows.size()))
                    if (target >= 0 && row.stream().anyMatch(match.group()::equalsIgnoreCase) && !row.get(target).equalsIgnoreCase(match.group()))
                        return Matcher.quoteReplacement(row.get(target));
                return match.group();
            });
        }
    }
}
