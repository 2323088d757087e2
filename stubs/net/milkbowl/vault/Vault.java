package net.milkbowl.vault;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the Vault plug-in: on enable it registers an in-memory Economy with the services
 * manager, as an economy plug-in would through Vault.
 */
public class Vault extends JavaPlugin {
    @Override
    public void onEnable() {
        getServer().getServicesManager().register(Economy.class, new Economy(), this);
    }
}
