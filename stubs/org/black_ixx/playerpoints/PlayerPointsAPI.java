package org.black_ixx.playerpoints;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the PlayerPoints API: points by player UUID, in memory. Taking more than a player
 * has is refused.
 */
public class PlayerPointsAPI {
    private final Map<UUID, Integer> points = new HashMap<>();

    public int look(UUID player) {
        return points.getOrDefault(player, 0);
    }

    public boolean take(UUID player, int amount) {
        if (look(player) < amount) {
            return false;
        }
        points.put(player, look(player) - amount);
        return true;
    }

    public boolean give(UUID player, int amount) {
        points.put(player, look(player) + amount);
        return true;
    }
}
