/*
 * Bootstraps the plugin. onEnable loads the config and messages, then builds the database manager,
 * stats manager and translation engine. It wires the translation cache, hologram hooks, commands,
 * listeners, TAB integration, placeholder expansion, background service and update check around
 * them. The database manager, cache and engine are passed into most collaborators, so they must
 * exist before those objects are constructed. After startup, two repeating tasks run: a
 * synchronous hologram refresh over the hooks that registerHolograms collected, and an
 * asynchronous cache save. Other classes use the static instance for debug logging, message lookup
 * and colour-code translation.
 */
package it.pelriza;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.comphenix.protocol.ProtocolLibrary;
import com.google.gson.Gson;

import eu.decentsoftware.holograms.api.DecentHologramsAPI;
import eu.decentsoftware.holograms.api.holograms.HologramManager;

import it.pelriza.command.LanguageCommand;
import it.pelriza.database.DatabaseManager;
import it.pelriza.integration.hologram.DecentHologramsHook;
import it.pelriza.integration.hologram.DefaultHologramHook;
import it.pelriza.integration.hologram.HologramUpdater;
import it.pelriza.integration.hologram.UniversalPacketHologramHook;
import it.pelriza.integration.tab.TabIntegration;
import it.pelriza.integration.update.UpdateChecker;
import it.pelriza.listener.MessageListener;
import it.pelriza.listener.TranslationListener;
import it.pelriza.placeholder.TranslationExpansion;
import it.pelriza.player.PlayerListener;
import it.pelriza.service.BackgroundService;
import it.pelriza.service.StatsManager;
import it.pelriza.translation.GuiTranslator;
import it.pelriza.translation.TranslationCache;
import it.pelriza.translation.TranslationEngine;
import it.pelriza.translation.provider.PrimaryProvider;
import it.pelriza.translation.provider.QuaternaryProvider;
import it.pelriza.translation.provider.QuinaryProvider;
import it.pelriza.translation.provider.SecondaryProvider;
import it.pelriza.translation.provider.SenaryProvider;
import it.pelriza.translation.provider.TertiaryProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class MultiPlanet extends JavaPlugin {
    /**
     * Set first in onEnable, so getInstance returns null before enabling and this plugin
     * afterwards.
     */
    private static MultiPlanet instance;
    private TranslationEngine translationEngine;
    private TranslationCache translationCache;
    private DatabaseManager databaseManager;
    private FileConfiguration messagesConfig;
    /**
     * Public and reassigned from config in onEnable and reloadPlugin; logDebug returns immediately
     * while it is false.
     */
    public boolean debug;
    /**
     * Stays null unless DecentHolograms is enabled, and it is passed to DecentHologramsHook either
     * way; that hook's isAvailable decides whether it is kept.
     */
    private HologramManager hologramManager;
    /**
     * Filled once by registerHolograms with only hooks that report themselves available, then
     * iterated by the refresh timer, updateAllHolograms and printBanner.
     */
    private final List<HologramUpdater> hologramHooks = new ArrayList<>();
    private final OkHttpClient httpClient = new OkHttpClient();
    private final List<Map<String, String>> debugEntries = Collections.synchronizedList(new ArrayList<>());
    /**
     * Keeps this initial value unless loadLicense successfully decodes the license file.
     */
    private String vipKey = "NOT_SET";
    private LanguageCommand languageCommand;
    private GuiTranslator guiTranslator;
    private StatsManager statsManager;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();
        this.loadMessages();

        // Built before every component below that takes it as a constructor argument.
        this.databaseManager = new DatabaseManager(this);
        this.statsManager = new StatsManager();
        this.translationEngine = new TranslationEngine(this);

        // The DecentHolograms API is only queried when that plugin is enabled.
        if (getServer().getPluginManager().isPluginEnabled("DecentHolograms")) {
            this.hologramManager = DecentHologramsAPI.get().getHologramManager();
        }

        // The cache needs the database manager built above, and registerHolograms must follow the
        // hologramManager lookup because the DecentHolograms hook is built from it.
        this.translationCache = new TranslationCache(this, this.databaseManager);
        registerHolograms();
        UniversalPacketHologramHook universalHook = new UniversalPacketHologramHook(this, getDatabaseManager());

            this.languageCommand = new LanguageCommand(this);
            // Bukkit's getCommand returns null for a command not declared in the plugin
            // descriptor, so these calls depend on that declaration.
            getCommand("language").setExecutor(languageCommand);
            getCommand("language").setTabCompleter(languageCommand);

            getServer().getPluginManager().registerEvents(new PlayerListener(this, databaseManager), this);

            // TranslationListener gets its own new PlayerListener rather than the instance
            // registered on the previous line.
            getServer().getPluginManager().registerEvents(new TranslationListener(this, databaseManager, new PlayerListener(this, databaseManager)), this);

            // The assignment inside the call keeps a reference to the GUI translator so
            // reloadPlugin can clear its cache.
            getServer().getPluginManager().registerEvents(guiTranslator = new GuiTranslator(this), this);

            getServer().getPluginManager().registerEvents(new MessageListener(this, translationCache, databaseManager), this);

            if (universalHook.isAvailable()) {
                universalHook.register(null);
                getLogger().info("UniversalPacketHologramHook registrato e attivo per tutti i plugin esterni!");
            }

        // Refresh every hologram hook for each online player every 5 seconds
        getServer().getScheduler().runTaskTimer(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                for (HologramUpdater hook : hologramHooks) {
                    // Rechecked before each hook call, so a player who is no longer online is
                    // skipped for the remaining hooks.
                    if (player != null && player.isOnline()) {
                        hook.update(player);
                    }
                }
            }
        }, 100L, 100L);

        // Tablist translation is wired only when TAB is enabled; otherwise just a warning is
        // logged.
        if (getServer().getPluginManager().isPluginEnabled("TAB")) {
            new TabIntegration(this, databaseManager).enable();
        } else {
            getLogger().warning("Plugin TAB non trovato. L'integrazione delle traduzioni per la Tablist non sarà attiva.");
        }

        // Persist the translation cache every 30 minutes
        getServer().getScheduler().runTaskTimerAsynchronously(this, () -> {
            // 36000 ticks is 30 minutes at 20 ticks per second, and the first save also waits that
            // long; the save runs off the main thread.
            if (this.translationEngine != null) {
                this.translationEngine.getCache().save();
                this.logDebug("CACHE-L3: Saving...", "DEBUG");
            }
        }, 36000L, 36000L);

        // Providers are registered after the listeners and hooks above have been created.
        registerTranslators();

        new BackgroundService(this, databaseManager).start();

            new TranslationExpansion(this, translationCache, databaseManager).register();

        // The debug flag is read only here, after everything above has been constructed, so
        // logDebug calls made earlier in enabling see false.
        this.debug = getConfig().getBoolean("debug", false);

        new UpdateChecker(this).startCheck();

            // Runs after registerTranslators, so the engine already has its providers when
            // preloading.
            registerTranslations();

        loadLicense();

        printBanner();
    }

    /**
     * Asks the engine to preload four fixed phrases in three languages (it, en, es), up to 12
     * translations in total.
     */
    private void registerTranslations() {
        List<String> keys = Arrays.asList(
                "joined the game",
                "left the game",
                "Welcome to the server!",
                "staff is now online"
        );
        List<String> langs = Arrays.asList("it", "en", "es");

        this.translationEngine.preload(keys, langs);
    }

    @Override
    public void onDisable() {
        // The null checks cover an onEnable that stopped before these fields were set; the engine
        // is shut down before the database is closed.
        if (translationEngine != null) {
            translationEngine.shutdown();
        }

        if (databaseManager != null) {
            databaseManager.close();
        }

            // ProtocolLib classes are touched only when that plugin is loaded, and then this
            // plugin's packet listeners and async handlers are removed.
            if (getServer().getPluginManager().getPlugin("ProtocolLib") != null) {
                ProtocolLibrary.getProtocolManager().removePacketListeners(this);
                ProtocolLibrary.getProtocolManager().getAsynchronousManager().unregisterAsyncHandlers(this);
            }
    }

    /**
     * Registers all six providers in a fixed order; reloadPlugin calls this again on the same
     * engine, so how repeats are handled depends on registerProvider.
     */
    private void registerTranslators() {
        translationEngine.registerProvider(new PrimaryProvider());
        translationEngine.registerProvider(new SecondaryProvider());
        translationEngine.registerProvider(new TertiaryProvider());
        translationEngine.registerProvider(new QuaternaryProvider());
        translationEngine.registerProvider(new QuinaryProvider());
        translationEngine.registerProvider(new SenaryProvider());
    }

    public static MultiPlanet getInstance() {
        return instance;
    }

    public TranslationEngine getTranslationEngine() {
        return translationEngine;
    }

    public DatabaseManager getDatabaseManager() {
        return this.databaseManager;
    }

    public StatsManager getStatsManager() {
        return this.statsManager;
    }

    /**
     * Does nothing while debug is off. Otherwise it logs "[type] message" and posts a one-element
     * JSON array of a message/type/timestamp map. For example, logDebug("CACHE-L3: Saving...",
     * "DEBUG") logs "[DEBUG] CACHE-L3: Saving..." and sends that map with an HH:mm:ss timestamp.
     */
    public void logDebug(String message, String type) {
        if (!this.debug) {
            return;
        }

        getLogger().info("[" + type + "] " + message);

        Map<String, String> entry = new HashMap<>();
        entry.put("message", message);
        entry.put("type", type);
        entry.put("timestamp", LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")));

        // The singleton list makes the body always a JSON array, even for a single entry.
        String jsonBody = new Gson().toJson(Collections.singletonList(entry));

        RequestBody body = RequestBody.create(jsonBody, MediaType.get("application/json; charset=utf-8"));

        // Also posts the debug entry to the remote debug endpoint, asynchronously
        Request request = new Request.Builder()
            .url(getConfig().getString("debug-endpoint", "http://api.debug-service.example:3000/api/debug"))
            .header("x-vip-key", "YOUR_VIP_KEY")
            .post(body)
            .build();

        // enqueue returns at once and runs the callback on OkHttp's threads; failures are ignored,
        // and every response is closed to release its connection.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    /**
     * Re-reads config.yml and messages.yml, clears the GUI translator cache and refreshes the
     * debug flag. The engine is created only if missing, and providers are registered again either
     * way. Listeners, hooks and timers set up in onEnable are not rebuilt.
     */
    public void reloadPlugin() {
        this.reloadConfig();

        if (guiTranslator != null) {
            guiTranslator.clearCache();
        }

        this.loadMessages();
        this.debug = getConfig().getBoolean("debug", false);

            if (this.translationEngine == null) {
                this.translationEngine = new TranslationEngine(this);
            }
            registerTranslators();
    }

    /**
     * Writes to standard output with ANSI colour escapes instead of the plugin logger; the Hooks
     * line appears only if at least one hologram hook was registered.
     */
    private void printBanner() {
        final String RESET = "\u001B[0m";
        final String CYAN = "\u001B[36m";
        final String MAGENTA = "\u001B[35m";
        final String BLUE = "\u001B[34m";
        final String GREEN = "\u001B[32m";
        final String GRAY = "\u001B[90m";

        String[] art = {
                CYAN + "  __  __       _ _   _ " + MAGENTA + "  ____  _                  _ " + RESET,
                CYAN + " |  \\/  |_   _| | |_(_) " + MAGENTA + "|  _ \\| | __ _ _ __   ___| |_" + RESET,
                CYAN + " | |\\/| | | | | | __| | " + MAGENTA + "| |_) | |/ _` | '_ \\ / _ \\ __|" + RESET,
                CYAN + " | |  | | |_| | | |_| | " + MAGENTA + "|  __/| | (_| | | | |  __/ |_" + RESET,
                CYAN + " |_|  |_|\\__,_|_|\\__|_|" + MAGENTA + " |_|   |_|\\__,_|_| |_|\\___|\\__|" + RESET
        };

        for (String line : art) {
            System.out.println(line);
        }

        System.out.println(GRAY + " ---------------------------------------------------------- " + RESET);
        System.out.println(GREEN + "  Status:    " + RESET + "Plugin successfully enabled!");
        System.out.println(GREEN + "  Version:   " + RESET + "0.2.1");
        System.out.println(BLUE + "  Author:    " + RESET + "PluginAuthor");
        System.out.println(BLUE + "  Studio:    " + RESET + "AcmeDev");

        if (!hologramHooks.isEmpty()) {
            StringBuilder hooks = new StringBuilder();
            // Joins hook names with a comma and space only between entries; for example, two hooks
            // named A and B give "A, B".
            for (int i = 0; i < hologramHooks.size(); i++) {
                hooks.append(hologramHooks.get(i).getName());
                if (i < hologramHooks.size() - 1) {
                    hooks.append(", ");
                }
            }
            System.out.println(BLUE + "  Hooks:     " + RESET + hooks);
        }

        System.out.println(GRAY + " ---------------------------------------------------------- " + RESET);
    }

    /**
     * mkdirs ensures the data folder exists, and the bundled file is copied only when none is
     * present, so a server's edited copy is never overwritten.
     */
    private void loadMessages() {
        File file = new File(getDataFolder(), "messages.yml");
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            saveResource("messages.yml", false);
        }
        this.messagesConfig = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Reads .license.dat from the data folder and Base64-decodes its whole content into vipKey. A
     * missing file leaves vipKey unchanged without logging, and any read or decode error only logs
     * a warning.
     */
    public void loadLicense() {
        File licenseFile = new File(getDataFolder(), ".license.dat");
        if (licenseFile.exists()) {
            try {
                String encoded = Files.readString(licenseFile.toPath());
                this.vipKey = new String(Base64.getDecoder().decode(encoded));
                getLogger().info("Licenza caricata correttamente.");
            } catch (Exception e) {
                getLogger().warning("Impossibile leggere il file di licenza.");
            }
        }
    }

    public String getVipKey() {
        return vipKey;
    }

    // Translates "&#RRGGBB" hex codes and legacy "&" color codes
    public static String colorize(String message) {
        // Null or empty input yields an empty string, never null.
        if (message == null || message.isEmpty()) return "";

        Pattern pattern = Pattern.compile("&#[a-fA-F0-9]{6}");
        Matcher matcher = pattern.matcher(message);

        // Each pass replaces every occurrence of the first code found and rebuilds the matcher on
        // the new string, so duplicates go in one pass and the loop ends when none remain. For
        // example, "&#FF0000Hi" becomes the colour for "#FF0000" followed by "Hi", and codes like
        // "&a" are then translated.
        while (matcher.find()) {
            // Skipping the ampersand leaves "#RRGGBB", the form ChatColor.of accepts.
            String color = message.substring(matcher.start() + 1, matcher.end());
            message = message.replace("&" + color, ChatColor.of(color).toString());
            matcher = pattern.matcher(message);
        }

        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public String getMessage(String path) {
        // A missing key returns a red "Missing path" notice naming the key instead of null, and
        // found values go through colorize.
        String msg = messagesConfig.getString(path);
        if (msg == null) return "§cMissing path: " + path;

        return colorize(msg);
    }

    /**
     * Each hook is added only if available, so the list may end up empty; the DecentHolograms
     * hook, when kept, comes before the default hook and is updated first.
     */
    private void registerHolograms() {
        DecentHologramsHook dh = new DecentHologramsHook(this, hologramManager);
        if (dh.isAvailable()) {
            hologramHooks.add(dh);
        }

        DefaultHologramHook defaultHook = new DefaultHologramHook(this);
        if (defaultHook.isAvailable()) {
            hologramHooks.add(defaultHook);
        }
    }

    /**
     * Performs the same per-hook update as the timer, but for one player on demand and without the
     * online check.
     */
    public void updateAllHolograms(Player player) {
        for (HologramUpdater hook : hologramHooks) {
            hook.update(player);
        }
    }
}
