// Stand-in for TAB's API.
package me.neznamy.tab.api;

import org.bukkit.Bukkit;

public final class TabAPI {
    private static final TabAPI INSTANCE = new TabAPI();

    public static TabAPI getInstance() { return INSTANCE; }
    public TabPlayer[] getOnlinePlayers() { return Bukkit.getOnlinePlayers().stream().map(TabPlayer::new).toArray(TabPlayer[]::new); }
    public HeaderFooterManager getHeaderFooterManager() { return new HeaderFooterManager(); }

    // Stand-in for TAB's HeaderFooterManager
    public static class HeaderFooterManager {
        /**
         * Prints header and footer as chat lines through show, each only when it changed, whereas
         * TAB puts them in the player's tab list.
         */
        public void setHeaderAndFooter(TabPlayer player, String header, String footer) {
            player.player().show("header", "header: " + header);
            player.player().show("footer", "footer: " + footer);
        }
    }
}
