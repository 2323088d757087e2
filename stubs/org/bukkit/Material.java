package org.bukkit;

/**
 * Stand-in for Bukkit's materials: a short list of common items, holding every one the plug-in
 * and its shipped config.yml and basic_station.yml name.
 */
public enum Material {
    AIR, CAVE_AIR, VOID_AIR,
    STONE, COBBLESTONE, OAK_LOG, OAK_PLANKS, STICK, COAL, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD,
    TORCH, IRON_SWORD, DIAMOND_SWORD, BOOK, PAPER, ARROW, EXPERIENCE_BOTTLE, BARRIER, CRAFTING_TABLE,
    ANVIL, GRAY_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }
}
