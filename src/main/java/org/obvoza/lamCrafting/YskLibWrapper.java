/*
 * Passes this plugin's messages, action bars, world checks, logging and item-library calls through
 * to YskLib, always handing over the owning plugin. The constructor needs a loaded, enabled
 * YskLib; otherwise it logs the problem and disables the plugin. getMessage and colorize work only
 * on the plugin's own config and strings. getItem, hasItem and isCustomItem turn exceptions into a
 * logged error and a null or false result, while saveItem, removeItem and getItemIds let them
 * propagate.
 */
package org.obvoza.lamCrafting;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.obvoza.lib.YskLib;

public class YskLibWrapper {
    private final JavaPlugin plugin;
    private final YskLib yskLib;

    public YskLibWrapper(JavaPlugin plugin, YskLib lib) {
        this.plugin = plugin;
        this.yskLib = lib;

        if (yskLib == null || !yskLib.isEnabled()) {
            // Without YskLib the wrapper's own logging cannot be used
            if (yskLib != null) {
                logError("YskLib is not properly loaded!");
            } else {
                plugin.getLogger().severe("YskLib is not properly loaded!");
            }
            // Disabling does not stop construction; the instance is still returned with yskLib
            // possibly null.
            Bukkit.getPluginManager().disablePlugin(plugin);
        }
    }

    // Message handling
    public void sendMessage(Player player, String key, Object... args) {
        yskLib.sendMessage(plugin, player, key, args);
    }

    public void sendMessage(CommandSender sender, String key, Object... args) {
        yskLib.sendMessage(plugin, sender, key, args);
    }

    public String getMessage(String key) {
        // Reads from the plugin's own config under "messages.", and returns a visible "Missing
        // message: key" text when the key is absent.
        return plugin.getConfig().getString("messages." + key, "Missing message: " + key);
    }

    public void sendActionBar(Player player, String key, Object... args) {
        yskLib.sendActionBar(plugin, player, key, args);
    }

    // World checks
    public boolean canExecuteInWorld(World world) {
        return yskLib.canExecuteInWorld(plugin, world);
    }

    // Logging
    public void logDebug(String s) {
        yskLib.logDebug(plugin, s);
    }

    public void logInfo(String s) {
        yskLib.logInfo(plugin, s);
    }

    public void logWarn(String s) {
        yskLib.logWarn(plugin, s);
    }

    public void logError(String s) {
        yskLib.logSevere(plugin, s);
    }

    public void logDebugPlayer(Player player, String s) {
        yskLib.logDebugPlayer(plugin, player, s);
    }

    // Color handling
    public String colorize(String text) {
        // A plain replace, so every "&" becomes "§", including one not followed by a colour code.
        return text.replace("&", "§");
    }

    // Item management
    public ItemStack getItem(String id) {
        try {
            return yskLib.getItemLibrary().getItem(plugin, id);
        } catch (Exception e) {
            logError("Failed to get item: " + id);
            e.printStackTrace();
            return null;
        }
    }

    public void saveItem(String id, ItemStack item) {
        yskLib.getItemLibrary().saveItem(plugin, id, item);
    }

    public boolean hasItem(String id) {
        try {
            return yskLib.getItemLibrary().hasItem(plugin, id);
        } catch (Exception e) {
            logError("Failed to check item existence: " + id);
            e.printStackTrace();
            return false;
        }
    }

    public void removeItem(String id) {
        yskLib.getItemLibrary().removeItem(plugin, id);
    }

    public Set<String> getItemIds() {
        return yskLib.getItemLibrary().getItemIds(plugin);
    }

    public boolean isCustomItem(ItemStack item, String id) {
        try {
            ItemStack customItem = getItem(id);
            // Returns false when the id is unknown. isSimilar ignores stack size, and a null item
            // throws, which is caught and logged, and the method returns false.
            return customItem != null && item.isSimilar(customItem);
        } catch (Exception e) {
            logError("Failed to check if item is custom: " + id);
            e.printStackTrace();
            return false;
        }
    }
}
