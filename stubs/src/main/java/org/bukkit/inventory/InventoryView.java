// Stand-in for Bukkit's InventoryView: a window's title and items.
package org.bukkit.inventory;

import java.util.List;

public record InventoryView(String title, List<ItemStack> items) {
    public String getTitle() { return title; }
}
