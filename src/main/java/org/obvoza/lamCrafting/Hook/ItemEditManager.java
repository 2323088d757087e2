/*
 * Wraps the ItemEdit plugin's server item storage so items saved there can be looked up by id. The
 * constructor does all setup once: it finds the plugin, checks that it is enabled and takes its
 * storage, and sets initialized only when every step succeeds. Any failure is caught and logged,
 * so the manager stays inert instead of throwing. After a failed setup, getItem returns null and
 * hasItem returns false.
 */
package org.obvoza.lamCrafting.Hook;

import emanondev.itemedit.ItemEdit;
import emanondev.itemedit.storage.ServerStorage;

import org.bukkit.inventory.ItemStack;
import org.obvoza.lamCrafting.LamCrafting;

public class ItemEditManager {
    private ServerStorage serverStorage = null;
    private boolean initialized = false;

    public ItemEditManager() {
        try {
            // If some other plugin is registered under this name, the cast throws
            // ClassCastException, which the catch below handles like a missing plugin.
            ItemEdit plugin = (ItemEdit) LamCrafting.getInstance().getServer().getPluginManager().getPlugin("ItemEdit");
            if (plugin == null) {
                throw new IllegalStateException("ItemEdit plugin not found");
            }
            
            if (!plugin.isEnabled()) {
                throw new IllegalStateException("ItemEdit plugin is not enabled");
            }

            serverStorage = plugin.getServerStorage();
            if (serverStorage == null) {
                throw new IllegalStateException("ItemEdit server storage is not available");
            }
            
            // Set only after every check above has passed, so getItem and hasItem trust storage
            // only after a full setup.
            initialized = true;
            LamCrafting.getInstance().getWrapper().logInfo("ItemEdit integration initialized successfully!");
            LamCrafting.getInstance().getWrapper().logDebug("Available items: " + serverStorage.getIds());
        } catch (Exception e) {
            LamCrafting.getInstance().getWrapper().logWarn("Failed to initialize ItemEdit: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored item or null, and never throws. It first tries the id as given and then
     * the id with ".yml" appended; for example, "ruby_sword" is tried as "ruby_sword" and then as
     * "ruby_sword.yml".
     */
    public ItemStack getItem(String id) {
        if (!initialized || serverStorage == null) {
            LamCrafting.getInstance().getWrapper().logWarn("ItemEdit serverStorage is not initialized!");
            return null;
        }

        try {
            // Every call logs the full list of stored ids at debug level, so the log output grows
            // with the size of the storage.
            LamCrafting.getInstance().getWrapper().logDebug("=== ItemEdit Debug ===");
            LamCrafting.getInstance().getWrapper().logDebug("Trying to get item: " + id);
            LamCrafting.getInstance().getWrapper().logDebug("Storage class: " + serverStorage.getClass().getName());
            LamCrafting.getInstance().getWrapper().logDebug("Available items: " + serverStorage.getIds());
            LamCrafting.getInstance().getWrapper().logDebug("===================");
            
            // Try direct lookup first
            ItemStack item = serverStorage.getItem(id);
            if (item != null) {
                LamCrafting.getInstance().getWrapper().logDebug("Found item: " + id);
                return item;
            }
            
            item = serverStorage.getItem(id + ".yml");
            if (item != null) {
                LamCrafting.getInstance().getWrapper().logDebug("Found item with .yml: " + id);
                return item;
            }
            
            LamCrafting.getInstance().getWrapper().logWarn("ItemEdit item not found: " + id);
            return null;
        } catch (Exception e) {
            LamCrafting.getInstance().getWrapper().logWarn("Failed to get ItemEdit item: " + id);
            LamCrafting.getInstance().getWrapper().logDebug("Error: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks only the exact id against the storage's id set, without the ".yml" fallback that
     * getItem applies.
     */
    public boolean hasItem(String id) {
        if (!initialized || serverStorage == null) {
            return false;
        }
        return serverStorage.getIds().contains(id);
    }

    public boolean isInitialized() {
        return initialized && serverStorage != null;
    }

    /**
     * Matches with isSimilar, which compares type and metadata but ignores stack size. A null
     * item, or a lookup error, ends in the catch and returns false.
     */
    public boolean isItem(ItemStack item, String id) {
        if (serverStorage == null)
            return false;

        try {
            ItemStack editItem = serverStorage.getItem(id);
            return editItem != null && item.isSimilar(editItem);
        } catch (Exception e) {
            LamCrafting.getInstance().getLogger().warning("Failed to check ItemEdit item: " + id);
            return false;
        }
    }
}
