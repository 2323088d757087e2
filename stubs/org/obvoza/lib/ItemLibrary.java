package org.obvoza.lib;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for YskLib's item library: saved items by id, kept apart for each calling plug-in, in
 * memory only. Items are stored and returned as copies.
 */
public class ItemLibrary {
    private final Map<String, Map<String, ItemStack>> items = new HashMap<>();

    private Map<String, ItemStack> itemsOf(JavaPlugin plugin) {
        return items.computeIfAbsent(plugin.getName(), name -> new LinkedHashMap<>());
    }

    public void saveItem(JavaPlugin plugin, String id, ItemStack item) {
        itemsOf(plugin).put(id, item.clone());
    }

    public ItemStack getItem(JavaPlugin plugin, String id) {
        ItemStack item = itemsOf(plugin).get(id);
        return item == null ? null : item.clone();
    }

    public boolean hasItem(JavaPlugin plugin, String id) {
        return itemsOf(plugin).containsKey(id);
    }

    public void removeItem(JavaPlugin plugin, String id) {
        itemsOf(plugin).remove(id);
    }

    public Set<String> getItemIds(JavaPlugin plugin) {
        return new LinkedHashSet<>(itemsOf(plugin).keySet());
    }
}
