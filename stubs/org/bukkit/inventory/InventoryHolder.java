package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's inventory holder, the owner a menu is created with.
 */
public interface InventoryHolder {
    Inventory getInventory();
}
