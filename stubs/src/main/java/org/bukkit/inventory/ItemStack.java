// Stand-in for Bukkit's ItemStack.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type, String displayName) {
        this.type = type;
        this.meta = new ItemMeta();
        meta.setDisplayName(displayName);
    }

    public Material getType() { return type; }
    /**
     * True for every stack built here, because the constructor sets meta; Bukkit answers false for
     * a plain stack.
     */
    public boolean hasItemMeta() { return meta != null; }
    public ItemMeta getItemMeta() { return meta; }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }
}
