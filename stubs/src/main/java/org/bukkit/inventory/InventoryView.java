// Stand-in for Bukkit's InventoryView.
package org.bukkit.inventory;

import java.util.List;

public record InventoryView(String title, List<ItemStack> items) {
    public String getTitle() { return title; }
}
