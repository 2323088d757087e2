package org.obvoza.lib;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the YskLib plug-in: messages, logging and an item library on behalf of the plug-in
 * that calls it. A message key is looked up under messages.&lt;key&gt; in the calling plug-in's
 * config; text that is no key there is sent as it is. {name} placeholders are filled from the
 * name/value pairs in args, and &amp; colour codes are translated.
 */
public class YskLib extends JavaPlugin {
    private final ItemLibrary itemLibrary = new ItemLibrary();

    public void sendMessage(JavaPlugin plugin, CommandSender sender, String key, Object... args) {
        sender.sendMessage(format(plugin, key, args));
    }

    /** The stand-in server has no action bar, so the text comes as a marked message. */
    public void sendActionBar(JavaPlugin plugin, Player player, String key, Object... args) {
        player.sendMessage("[action bar] " + format(plugin, key, args));
    }

    private String format(JavaPlugin plugin, String key, Object... args) {
        String text = plugin.getConfig().getString("messages." + key, key);
        for (int i = 0; i + 1 < args.length; i += 2) {
            text = text.replace("{" + args[i] + "}", String.valueOf(args[i + 1]));
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    /** The stand-in server has no worlds to restrict, so every world is allowed. */
    public boolean canExecuteInWorld(JavaPlugin plugin, World world) {
        return true;
    }

    public void logDebug(JavaPlugin plugin, String message) {
        plugin.getLogger().fine(message);
    }

    public void logInfo(JavaPlugin plugin, String message) {
        plugin.getLogger().info(message);
    }

    public void logWarn(JavaPlugin plugin, String message) {
        plugin.getLogger().warning(message);
    }

    public void logSevere(JavaPlugin plugin, String message) {
        plugin.getLogger().severe(message);
    }

    public void logDebugPlayer(JavaPlugin plugin, Player player, String message) {
        plugin.getLogger().fine(player.getName() + ": " + message);
    }

    public ItemLibrary getItemLibrary() {
        return itemLibrary;
    }
}
