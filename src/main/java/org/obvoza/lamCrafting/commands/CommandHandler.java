/*
 * Handles the plugin's main command and its tab completion. The first argument selects a branch:
 * reload, station, list, help or items. Items subcommands go to ItemCommand, and the station menu
 * is opened through StationGUI. Station lookups, opening and permission checks go through the
 * plugin's station manager. Every branch returns true, so the server never prints its own usage
 * text for this command.
 */
package org.obvoza.lamCrafting.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.obvoza.lamCrafting.LamCrafting;
import org.obvoza.lamCrafting.gui.StationGUI;

public class CommandHandler implements CommandExecutor, TabCompleter {
    private final LamCrafting plugin;
    private final ItemCommand itemCommand;
    private final StationGUI stationGUI;

    public CommandHandler(LamCrafting plugin) {
        this.plugin = plugin;
        this.itemCommand = new ItemCommand(plugin);
        // A single StationGUI is created here and reused for every player who opens the station
        // menu.
        this.stationGUI = new StationGUI(plugin); // Initialize StationGUI

    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments, and for any unknown first argument, the help text is shown.
        if (args.length == 0) {
            sendHelpMessage(sender);
            return true;
        }

        switch (args[0].toLowerCase()) {
            case "reload" -> {
                if (!sender.hasPermission("lamcrafting.admin")) {
                    sender.sendMessage("§cYou don't have permission to reload the plugin!");
                    return true;
                }

                sender.sendMessage("§eReloading LamCrafting...");

                // Main config and station configs are reloaded before menus are closed, so a
                // player who reopens a menu sees the new settings.
                try {
                    // Reload main config
                    plugin.reloadConfig();

                    // Reload station configs
                    plugin.getStationManager().reloadStations();

                    // Close all open crafting inventories
                    Bukkit.getOnlinePlayers().forEach(player -> {
                        // Open menus are recognised only by their title prefix. A crafting menu
                        // whose title does not begin with "Basic Crafting" stays open across a
                        // reload.
                        if (player.getOpenInventory().getTitle().startsWith("Basic Crafting")) {
                            player.closeInventory();
                            plugin.getWrapper().sendMessage(player, "&cCrafting menu closed due to reload.");
                        }
                    });

                    sender.sendMessage("§aReload complete!");
                    return true;
                } catch (Exception e) {
                    plugin.getWrapper().logError("Error during reload: " + e.getMessage());
                    sender.sendMessage("§cError during reload. Check console for details.");
                    e.printStackTrace();
                    return true;
                }
            }

            case "station" -> {
                // With no station name, a player gets the station menu if the config flag
                // "gui.stations.enabled" (default true) and the permission allow it. The console
                // is asked to name a player instead.
                if (args.length < 2) {
                    if (sender instanceof Player player) {
                        if (!plugin.getConfig().getBoolean("gui.stations.enabled", true)) {
                            plugin.getWrapper().sendMessage(sender, "station_gui_disabled");
                            return true;
                        }
                        if (!player.hasPermission("lamcrafting.station.gui")) {
                            plugin.getWrapper().sendMessage(sender, "no_permission");
                            return true;
                        }
                        plugin.getWrapper().logDebug("Opening main station GUI");
                        stationGUI.openStationGUI(player);

                    } else {
                        plugin.getWrapper().sendMessage(sender, "console_specify_player");
                    }
                    return true;
                }

                // The name is lowercased before lookup, so station names must be stored in
                // lowercase to be found.
                String stationName = args[1].toLowerCase();
                if (!plugin.getStationManager().hasStation(stationName)) {
                    plugin.getWrapper().sendMessage(sender, "station_not_found");
                    return true;
                }

                // "-f" counts only as the last argument. For "station forge Steve -f", args is
                // [station, forge, Steve, -f], so forceOpen is true and Steve is the target.
                boolean forceOpen = args.length > 2 && args[args.length - 1].equalsIgnoreCase("-f");

                // A third argument other than "-f" is read as a target player, which needs admin
                // permission. "station forge -f" has "-f" at index 2, so it falls through to the
                // self-open branch.
                if (args.length > 2 && !args[2].equalsIgnoreCase("-f")) {
                    if (!sender.hasPermission("lamcrafting.admin")) {
                        plugin.getWrapper().sendMessage(sender, "no_admin_permission");
                        return true;
                    }

                    Player target = Bukkit.getPlayer(args[2]);
                    if (target == null) {
                        plugin.getWrapper().sendMessage(sender, "player_not_found");
                        return true;
                    }

                    plugin.getStationManager().openStation(target, stationName, forceOpen);
                    // The force suffix text is inserted only when forceOpen is true; otherwise the
                    // {force} placeholder becomes an empty string.
                    String message = plugin.getWrapper().getMessage("station_opened")
                            .replace("{station}", stationName)
                            .replace("{player}", target.getName())
                            .replace("{force}", forceOpen ? plugin.getWrapper().getMessage("force_suffix") : "");
                    plugin.getWrapper().sendMessage(sender, message);
                } else {
                    if (!(sender instanceof Player player)) {
                        plugin.getWrapper().sendMessage(sender, "console_specify_player");
                        return true;
                    }

                    // Forcing a station open for yourself needs admin permission. Without it, "-f"
                    // is ignored and the per-station permission check below applies.
                    boolean selfForceOpen = forceOpen && player.hasPermission("lamcrafting.admin");

                    if (!selfForceOpen && !plugin.getStationManager().hasPermission(player, stationName)) {
                        plugin.getWrapper().sendMessage(player, "no_station_permission");
                        return true;
                    }

                    plugin.getStationManager().openStation(player, stationName, selfForceOpen);
                }
                return true;
            }

            case "list" -> {
                if (!sender.hasPermission("lamcrafting.list")) {
                    sender.sendMessage("§cYou don't have permission to list stations!");
                    return true;
                }

                sender.sendMessage("§6Available Crafting Stations:");
                // Only stations for which the sender holds "lamcrafting.station.<name>" are
                // listed, so a sender without any of them sees just the header.
                plugin.getStationManager().getStationNames().stream()
                        .filter(name -> sender.hasPermission("lamcrafting.station." + name))
                        .forEach(name -> sender.sendMessage("§e- " + name));
                return true;
            }
            case "help" -> {
                sendHelpMessage(sender);
                return true;
            }
            case "items" -> {
                return itemCommand.onCommand(sender, args);
            }

            default -> {
                sendHelpMessage(sender);
                return true;
            }
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // The options depend on the argument position, and each level offers only what the
        // sender's permissions allow. At the third position, the station branch offers every
        // online player without checking permissions.
        if (args.length == 1) {
            // First level commands
            List<String> commands = new ArrayList<>();
            if (sender.hasPermission("lamcrafting.admin"))
                commands.add("reload");
            if (sender.hasPermission("lamcrafting.station"))
                commands.add("station");
            if (sender.hasPermission("lamcrafting.list"))
                commands.add("list");
            if (sender.hasPermission("lamcrafting.items"))
                commands.add("items");
            completions.addAll(commands);
        } else if (args.length == 2) {
            // Second level commands
            switch (args[0].toLowerCase()) {
                // The arrow-style case does not fall through, so the station branch never adds the
                // items options.
                case "station" -> {
                    if (sender.hasPermission("lamcrafting.station")) {
                        // Only add stations the player has permission to use
                        plugin.getStationManager().getStationNames().stream()
                                .filter(name -> sender.hasPermission("lamcrafting.station." + name))
                                .forEach(completions::add);
                    }
                }
                case "items" -> {
                    if (sender.hasPermission("lamcrafting.items")) {
                        completions.addAll(Arrays.asList("save", "load", "list", "remove"));
                    }
                }
            }
        } else if (args.length == 3) {
            // Third level commands
            if (args[0].equalsIgnoreCase("station")) {
                // Only show online players for /lamcraft station <station> <player>
                for (Player player : Bukkit.getOnlinePlayers()) {
                    completions.add(player.getName());
                }
            } else if (args[0].equalsIgnoreCase("items") && sender.hasPermission("lamcrafting.items")) {
                // Saved item ids are offered only for load and remove, the two subcommands that
                // take an existing id.
                if (args[1].equalsIgnoreCase("load") || args[1].equalsIgnoreCase("remove")) {
                    completions.addAll(plugin.getWrapper().getItemIds());
                }
            }
        }

        // Filter based on what the user has already typed
        return completions.stream()
                .filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }

    /**
     * The reload line is shown only to admins. The items subcommands are not listed here; they
     * have their own help in ItemCommand.
     */
    private void sendHelpMessage(CommandSender sender) {
        sender.sendMessage("§6=== LamCrafting Commands ===");
        sender.sendMessage("§e/lamcraft station <name> §7- Opens a crafting station");
        sender.sendMessage("§e/lamcraft list §7- Lists available stations");
        sender.sendMessage("§e/lamcraft help §7- Shows this help message");
        if (sender.hasPermission("lamcrafting.admin")) {
            sender.sendMessage("§e/lamcraft reload §7- Reloads the stations");
        }
    }
}
