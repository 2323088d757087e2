package org.bukkit.inventory;

/**
 * Stand-in for Bukkit's item flags: the one the plug-in sets.
 */
public enum ItemFlag {
    HIDE_ATTRIBUTES
}
