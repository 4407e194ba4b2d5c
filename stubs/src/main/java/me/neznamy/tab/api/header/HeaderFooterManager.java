// Stand-in for TAB's HeaderFooterManager: shows the player its header and footer when they change.
package me.neznamy.tab.api.header;

import me.neznamy.tab.api.TabPlayer;

public class HeaderFooterManager {
    public void setHeaderAndFooter(TabPlayer player, String header, String footer) {
        player.player().show("header", "header: " + header);
        player.player().show("footer", "footer: " + footer);
    }
}
