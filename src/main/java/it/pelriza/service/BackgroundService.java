package it.pelriza.service;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;

import java.util.concurrent.TimeUnit;

public class BackgroundService {
    private final MultiPlanet plugin;
    private final DatabaseManager databaseManager;

    public BackgroundService(MultiPlanet plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    // Purges the stored translations older than cache.expire-days, one second after start and then every hour
    public void start() {
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            int days = plugin.getConfig().getInt("cache.expire-days", 30);
            int purged = databaseManager.purgeTranslations(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
            plugin.logDebug("Purged " + purged + " translations older than " + days + " days", "PURGE");
        }, 20L, 72000L);
    }
}
