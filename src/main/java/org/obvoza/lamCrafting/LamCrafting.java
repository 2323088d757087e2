/*
 * Starts the crafting plugin. It requires YskLib and builds the wrapper used for logging and item
 * lookup, then sets up the optional Vault, PlayerPoints and ItemEdit managers, loads stations,
 * writes default files and registers the lamcraft command. Other classes reach these services
 * through the static instance and the getters, so that instance is only usable once onEnable has
 * begun. Callers use the has* methods to decide whether an economy or ItemEdit feature may be
 * touched.
 */
package org.obvoza.lamCrafting;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;
import org.obvoza.lamCrafting.Hook.ItemEditManager;
import org.obvoza.lamCrafting.Hook.PlayerPointsManager;
import org.obvoza.lamCrafting.Hook.VaultManager;
import org.obvoza.lamCrafting.commands.CommandHandler;
import org.obvoza.lamCrafting.gui.BrowseGUI;
import org.obvoza.lamCrafting.gui.CraftingGUI;
import org.obvoza.lamCrafting.station.StationManager;
import org.obvoza.lib.YskLib;

public final class LamCrafting extends JavaPlugin {
    private YskLib yskLib;
    private YskLibWrapper wrapper;
    private StationManager stationManager;
    private BrowseGUI browseGUI;
    private CraftingGUI craftingGUI;
    /**
     * Set first in onEnable and null before the plugin enables, so classes that read it at
     * construction, such as Recipe, must be created afterwards.
     */
    private static LamCrafting instance;
    private VaultManager vaultManager;
    private ItemEditManager itemEditManager;
    private PlayerPointsManager playerPointsManager;


    @Override
    public void onEnable() {
        instance = this;

        yskLib = (YskLib) getServer().getPluginManager().getPlugin("YskLib");
        // Without YskLib the plugin disables itself and returns before wrapper is created, which
        // is why onDisable checks wrapper for null.
        if (yskLib == null || !yskLib.isEnabled()) {
            getLogger().severe("YskLib is not installed or not enabled!");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        wrapper = new YskLibWrapper(this, yskLib);

        if (getServer().getPluginManager().getPlugin("Vault") != null) {
            vaultManager = new VaultManager();
            // Having Vault installed is not enough: the manager is set back to null when no
            // economy is available, so hasVault then returns false.
            if (!vaultManager.isEnabled()) {
                wrapper.logWarn("Vault found but economy is not available");
                vaultManager = null;
            } else {
                wrapper.logInfo("Vault economy support enabled!");
            }
        }

        // Unlike the Vault manager, this manager is always created, so hasPlayerPoints depends
        // only on its isEnabled result.
        playerPointsManager = new PlayerPointsManager();
        if (playerPointsManager.isEnabled()) {
            wrapper.logInfo("PlayerPoints support enabled!");
        } else {
            wrapper.logWarn("PlayerPoints not found - points features will be disabled");
        }

        stationManager = new StationManager(this);
        itemEditManager = new ItemEditManager();

        stationManager.reloadStations();
        try {
            saveDefaultConfig();
            
            File stationsDir = new File(getDataFolder(), "stations");
            // The sample station file is written only when the whole directory is missing, so
            // deleting just the file does not bring it back.
            if (!stationsDir.exists()) {
                stationsDir.mkdirs();
                saveResource("stations/basic_station.yml", false);
            }

            CommandHandler commandHandler = new CommandHandler(this);
            // getCommand returns null when the command is not declared in plugin.yml; the
            // resulting exception lands in the catch below and disables the plugin.
            getCommand("lamcraft").setExecutor(commandHandler);
            getCommand("lamcraft").setTabCompleter(commandHandler);

            wrapper.logInfo("Plugin enabled successfully!");
        } catch (Exception e) {
            getLogger().severe("Failed to enable plugin: " + e.getMessage());
            e.printStackTrace();
            getServer().getPluginManager().disablePlugin(this);
        }
    }

    @Override
    public void onDisable() {
        if (wrapper != null) {
            wrapper.logInfo("Plugin disabled.");
        } else {
            getLogger().info("Plugin disabled.");
        }
    }

    public YskLibWrapper getWrapper() {
        return wrapper;
    }
    
    public BrowseGUI getBrowseGUI() {
        return browseGUI;
    }
    
    public CraftingGUI getCraftingGUI() {
        return craftingGUI;
    }
    
    public StationManager getStationManager() {
        return stationManager;
    }
    
    public static LamCrafting getInstance() {
        return instance;
    }

    /**
     * Returns true only when the Vault economy passed its startup check, and logs the manager
     * state on every call.
     */
    public boolean hasVault() {
        wrapper.logInfo("vaultManager: " + vaultManager + " isEnabled: " + (vaultManager != null && vaultManager.isEnabled()));
        return vaultManager != null && vaultManager.isEnabled();
    }
    
    public VaultManager getVaultManager() {
        return vaultManager;
    }

    public ItemEditManager getItemEditManager() {
        return itemEditManager;
    }

    public boolean hasItemEdit() {
        // itemEditManager is always assigned in onEnable, but only reaches ItemEdit when it found it.
        return itemEditManager != null && itemEditManager.isInitialized();
    }

    public PlayerPointsManager getPlayerPointsManager() {
        return playerPointsManager;
    }

    public boolean hasPlayerPoints() {
        return playerPointsManager != null && playerPointsManager.isEnabled();
    }
}
