/*
 * Purges old stored translations on an asynchronous timer, deleting rows older than
 * cache.expire-days (30 by default), and logs the count as a PURGE debug line.
 */
package it.pelriza.service;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;

public class BackgroundService {
    private final MultiPlanet plugin;
    private final DatabaseManager databaseManager;

    public BackgroundService(MultiPlanet plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    public void start() {
        // First run after 20 ticks, then every 72000 ticks, one hour at 20 ticks a second.
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            int days = plugin.getConfig().getInt("cache.expire-days", 30);
            // The long literal keeps the product from overflowing int: 30 days is 2,592,000,000
            // ms, above int's maximum.
            int purged = databaseManager.purgeTranslations(System.currentTimeMillis() - days * 86400000L);
            plugin.logDebug("Purged " + purged + " translations older than " + days + " days", "PURGE");
        }, 20L, 72000L);
    }
}
