package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Stand-in for a Bukkit inventory: its slots, its holder and the title it was created with.
 * Setting air or null empties a slot.
 */
public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] contents;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public int getSize() {
        return contents.length;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    /** The slots in order; the stacks are the inventory's own, as on the real server. */
    public ItemStack[] getContents() {
        return contents.clone();
    }

    String getTitle() {
        return title;
    }
}
