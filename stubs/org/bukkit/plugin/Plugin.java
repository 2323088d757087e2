package org.bukkit.plugin;

/**
 * Stand-in for a Bukkit plug-in as the server knows it: by name, enabled or not.
 */
public interface Plugin {
    String getName();

    boolean isEnabled();
}
