/*
 * Looks up an economy provider through Vault's service registry once, at construction, and uses it
 * to check, withdraw and read player balances. When no provider is registered, the manager is
 * disabled: checks return false, the balance reads 0 and withdrawals do nothing.
 */
package org.obvoza.lamCrafting.Hook;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.obvoza.lamCrafting.LamCrafting;

public class VaultManager {
    private Economy economy;
    private boolean enabled;
    
    public VaultManager() {
        
        // Only a provider already registered at this moment is found, so the economy plugin must
        // have registered before this manager is created.
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            this.economy = rsp.getProvider();
            this.enabled = economy != null;
            LamCrafting.getInstance().getWrapper().logDebug("[LamCrafting] VaultManager initialized - economy: " + (economy != null) + ", enabled: " + enabled);
        } else {
            this.enabled = false;
            this.economy = null;
            LamCrafting.getInstance().getWrapper().logWarn("[LamCrafting] Failed to get Economy service provider");
        }
    }
    
    public boolean isEnabled() {
        return enabled && economy != null;
    }
    
    public boolean hasMoney(Player player, double amount) {
        return enabled && economy.has(player, amount);
    }
    
    /**
     * The result of the withdrawal is not checked here, so callers should call hasMoney first.
     */
    public void takeMoney(Player player, double amount) {
        if (enabled) {
            economy.withdrawPlayer(player, amount);
        }
    }
    
    public double getBalance(Player player) {
        return enabled ? economy.getBalance(player) : 0;
    }
}
