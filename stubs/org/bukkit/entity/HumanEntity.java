package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/**
 * Stand-in for Bukkit's human entity, as menu events name the player in them.
 */
public interface HumanEntity {
    PlayerInventory getInventory();

    void setItemOnCursor(ItemStack item);
}
