package emanondev.itemedit.storage;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for ItemEdit's server storage: items by id, in memory, stored and returned as copies.
 */
public class ServerStorage {
    private final Map<String, ItemStack> items = new LinkedHashMap<>();

    public ItemStack getItem(String id) {
        ItemStack item = items.get(id);
        return item == null ? null : item.clone();
    }

    public Set<String> getIds() {
        return new LinkedHashSet<>(items.keySet());
    }

    public void setItem(String id, ItemStack item) {
        items.put(id, item.clone());
    }
}
