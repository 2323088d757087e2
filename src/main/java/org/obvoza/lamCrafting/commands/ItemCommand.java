/*
 * Runs the "items" subcommands, which save the held item under an id, give a saved item back, list
 * saved ids or delete one. All storage goes through the plugin wrapper's item methods. Arguments
 * are read with the "items" keyword at args[0], the action at args[1] and the id at args[2]. Only
 * players with "lamcrafting.items" get past the first checks, and every path returns true.
 */
package org.obvoza.lamCrafting.commands;

import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.obvoza.lamCrafting.LamCrafting;

public class ItemCommand {
    private final LamCrafting plugin;

    public ItemCommand(LamCrafting plugin) {
        this.plugin = plugin;
    }

    /**
     * CommandHandler passes its full args array unchanged, so the action is read from index 1
     * rather than 0.
     */
    public boolean onCommand(CommandSender sender, String[] args) {
        // A console sender gets only a console log warning, with no message back to the sender.
        if (!(sender instanceof Player player)) {
            plugin.getWrapper().logWarn("&cOnly players can use this command!");
            return true;
        }

        if (!player.hasPermission("lamcrafting.items")) {
            plugin.getWrapper().sendMessage(player, "&cYou don't have permission to manage items!");
            return true;
        }

        if (args.length < 2) {
            sendHelp(player);
            return true;
        }

        // The action is lowercased, so "SAVE" and "save" behave the same. The id at args[2] keeps
        // its case.
        String subCommand = args[1].toLowerCase();
        switch (subCommand) {
            // The save, load and remove actions return early with a usage line when the id is
            // missing. List needs no id.
            case "save":
                if (args.length < 3) {
                    plugin.getWrapper().sendMessage(player, "&cUsage: /lamcraft items save <id>");
                    return true;
                }
                return handleSave(player, args[2]);

            case "load":
                if (args.length < 3) {
                    plugin.getWrapper().sendMessage(player, "&cUsage: /lamcraft items load <id>");
                    return true;
                }
                return handleLoad(player, args[2]);

            case "list":
                return handleList(player);

            case "remove":
                if (args.length < 3) {
                    plugin.getWrapper().sendMessage(player, "&cUsage: /lamcraft items remove <id>");
                    return true;
                }
                return handleRemove(player, args[2]);

            default:
                sendHelp(player);
                return true;
        }
    }

    private boolean handleSave(Player player, String id) {
        // The main hand never gives null here; an empty hand reads as an air item, which the check
        // below rejects.
        ItemStack item = player.getInventory().getItemInMainHand();
        if (item.getType().isAir()) {
            plugin.getWrapper().sendMessage(player, "&cYou must hold an item to save!");
            return true;
        }

        // The saved id comes straight from the command text; what happens when the id already
        // exists is up to the wrapper's saveItem.
        plugin.getWrapper().saveItem(id, item);
        plugin.getWrapper().sendMessage(player, "&aItem saved as: &e" + id);
        return true;
    }

    private boolean handleLoad(Player player, String id) {
        ItemStack item = plugin.getWrapper().getItem(id);
        if (item == null) {
            plugin.getWrapper().sendMessage(player, "&cItem not found: &e" + id);
            return true;
        }

        // The item is added to the inventory without checking whether it fits, and the success
        // message is sent either way.
        player.getInventory().addItem(item);
        plugin.getWrapper().sendMessage(player, "&aLoaded item: &e" + id);
        return true;
    }

    private boolean handleList(Player player) {
        // An empty set produces a single notice instead of an empty header.
        Set<String> items = plugin.getWrapper().getItemIds();
        if (items.isEmpty()) {
            plugin.getWrapper().sendMessage(player, "&eNo saved items found.");
            return true;
        }

        plugin.getWrapper().sendMessage(player, "&eSaved items:");
        for (String id : items) {
            plugin.getWrapper().sendMessage(player, "&7- &f" + id);
        }
        return true;
    }

    private boolean handleRemove(Player player, String id) {
        // Checking first lets an unknown id get a "not found" reply instead of a silent call to
        // removeItem.
        if (!plugin.getWrapper().hasItem(id)) {
            plugin.getWrapper().sendMessage(player, "&cItem not found: &e" + id);
            return true;
        }

        plugin.getWrapper().removeItem(id);
        plugin.getWrapper().sendMessage(player, "&aRemoved item: &e" + id);
        return true;
    }

    private void sendHelp(Player player) {
        plugin.getWrapper().sendMessage(player, "&6&lLamCrafting Items Help");
        plugin.getWrapper().sendMessage(player, "&e/lamcraft items save <id> &7- Save held item");
        plugin.getWrapper().sendMessage(player, "&e/lamcraft items load <id> &7- Load saved item");
        plugin.getWrapper().sendMessage(player, "&e/lamcraft items list &7- List saved items");
        plugin.getWrapper().sendMessage(player, "&e/lamcraft items remove <id> &7- Remove saved item");
    }
}
