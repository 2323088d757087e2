package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Stand-in for Vault's economy: balances by player UUID, in memory. A withdrawal larger than the
 * balance is refused.
 */
public class Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(Player player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public boolean has(Player player, double amount) {
        return getBalance(player) >= amount;
    }

    public boolean withdrawPlayer(Player player, double amount) {
        if (!has(player, amount)) {
            return false;
        }
        balances.put(player.getUniqueId(), getBalance(player) - amount);
        return true;
    }

    public void depositPlayer(Player player, double amount) {
        balances.put(player.getUniqueId(), getBalance(player) + amount);
    }
}
