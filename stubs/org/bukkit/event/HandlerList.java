package org.bukkit.event;

import org.bukkit.Bukkit;

/**
 * Stand-in for Bukkit's handler lists: unregistering a listener from every event.
 */
public final class HandlerList {
    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        Bukkit.getPluginManager().unregisterEvents(listener);
    }
}
