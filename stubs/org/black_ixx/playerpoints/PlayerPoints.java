package org.black_ixx.playerpoints;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the PlayerPoints plug-in: the instance enabled last and its points API.
 */
public class PlayerPoints extends JavaPlugin {
    private static PlayerPoints instance;
    private final PlayerPointsAPI api = new PlayerPointsAPI();

    @Override
    public void onEnable() {
        instance = this;
    }

    public static PlayerPoints getInstance() {
        return instance;
    }

    public PlayerPointsAPI getAPI() {
        return api;
    }
}
