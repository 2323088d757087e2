package org.bukkit;

/**
 * Stand-in for Bukkit's sounds: the ones the plug-in plays. The stand-in server plays nothing.
 */
public enum Sound {
    UI_BUTTON_CLICK,
    ENTITY_VILLAGER_NO,
    ENTITY_ITEM_PICKUP,
    ENTITY_PLAYER_LEVELUP
}
