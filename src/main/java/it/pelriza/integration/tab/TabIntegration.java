/*
 * Sets each TAB player's header and footer, on an asynchronous timer, to the config texts
 * tab.header and tab.footer translated into that player's language. translate uses the config text
 * when translation fails and does not call the engine when the path is empty or missing.
 */
package it.pelriza.integration.tab;

import it.pelriza.MultiPlanet;
import it.pelriza.database.DatabaseManager;

import me.neznamy.tab.api.TabAPI;
import me.neznamy.tab.api.TabPlayer;

public class TabIntegration {
    private final MultiPlanet plugin;
    private final DatabaseManager databaseManager;

    public TabIntegration(MultiPlanet plugin, DatabaseManager databaseManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
    }

    public void enable() {
        // First run after 20 ticks, then every 20 ticks.
        plugin.getServer().getScheduler().runTaskTimerAsynchronously(plugin, () -> {
            for (TabPlayer player : TabAPI.getInstance().getOnlinePlayers()) {
                String language = databaseManager.getLanguage(player.getUniqueId());
                TabAPI.getInstance().getHeaderFooterManager().setHeaderAndFooter(player, translate(language, "tab.header"), translate(language, "tab.footer"));
            }
        }, 20L, 20L);
    }

    private String translate(String language, String path) {
        String text = plugin.getConfig().getString(path, "");
        // join blocks the timer thread until a provider answers or all fail. The null that comes
        // when all fail keeps the config text; a missing tab.footer gives "" and an empty footer.
        String translated = text.isEmpty() ? null : plugin.getTranslationEngine().translate("auto", language, text).join();
        return translated != null ? translated : text;
    }
}
