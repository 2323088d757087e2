/*
 * Optional bridge to the PlayerPoints plugin for reading, checking, taking and giving a player's
 * points by UUID. Setup runs once in the constructor. Every method checks the enabled flag first,
 * so when the plugin is absent or its API fails to load, reads return 0 or false and writes do
 * nothing.
 */
package org.obvoza.lamCrafting.Hook;

import org.black_ixx.playerpoints.PlayerPoints;
import org.black_ixx.playerpoints.PlayerPointsAPI;
import org.bukkit.entity.Player;
import org.obvoza.lamCrafting.LamCrafting;

public class PlayerPointsManager {
    private PlayerPointsAPI pointsAPI;
    private boolean enabled;
    
    public PlayerPointsManager() {
        this.enabled = setupPlayerPoints();
    }
    
    /**
     * Returns false when PlayerPoints is not installed, or when fetching its API throws. Only a
     * successful fetch enables the manager.
     */
    private boolean setupPlayerPoints() {
        if (LamCrafting.getInstance().getServer().getPluginManager().getPlugin("PlayerPoints") == null) {
            return false;
        }
        
        try {
            pointsAPI = PlayerPoints.getInstance().getAPI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    public boolean isEnabled() {
        return enabled && pointsAPI != null;
    }
    
    public int getPoints(Player player) {
        return enabled ? pointsAPI.look(player.getUniqueId()) : 0;
    }
    
    /**
     * The amount is inclusive: a player with exactly 50 points passes a check for 50.
     */
    public boolean hasPoints(Player player, int amount) {
        return enabled && pointsAPI.look(player.getUniqueId()) >= amount;
    }
    
    public void takePoints(Player player, int amount) {
        if (enabled) {
            pointsAPI.take(player.getUniqueId(), amount);
        }
    }

    public void givePoints(Player player, int amount) {
        if (enabled) {
            pointsAPI.give(player.getUniqueId(), amount);
        }
    }
}
