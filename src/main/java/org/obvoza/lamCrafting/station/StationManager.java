/*
 * Keeps the loaded crafting stations in a map keyed by lower-case station id and opens them for
 * players. reloadStations rebuilds that map from every .yml file in the plugin's stations folder,
 * after unregistering the old stations' menu listeners. Lookups use the exact key, so callers pass
 * lower-case ids. openStation checks that the station exists, is enabled and has recipes. It then
 * records the station as the player's "currentStation" metadata and hands off to the station's
 * browse menu.
 */
package org.obvoza.lamCrafting.station;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.metadata.FixedMetadataValue;
import org.obvoza.lamCrafting.LamCrafting;

public class StationManager {
    private final LamCrafting plugin;
    /**
     * A HashMap, so the order of getStations is unspecified, and StationGUI sorts by weight
     * itself.
     */
    private final Map<String, CraftingStation> stations = new HashMap<>();

    public StationManager(LamCrafting plugin) {
        this.plugin = plugin;
    }

    public void reloadStations() {
        // Clean up old stations and their event handlers
        for (CraftingStation station : stations.values()) {
            HandlerList.unregisterAll(station.getBrowseGUI());
            HandlerList.unregisterAll(station.getCraftingGUI());
        }
        stations.clear();

        // Create station directory if it doesn't exist
        File stationsDir = new File(plugin.getDataFolder(), "stations");
        // The default station file is copied only when the folder is missing, so a deleted default
        // stays gone while the folder exists.
        if (!stationsDir.exists()) {
            stationsDir.mkdirs();
            // Copy the default station
            plugin.saveResource("stations/basic_station.yml", false);
        }

        // Load all station files
        File[] files = stationsDir.listFiles((dir, name) -> name.endsWith(".yml"));
        // listFiles returns null when the folder cannot be listed, which leaves no stations
        // loaded.
        if (files == null)
            return;

        for (File file : files) {
            // replace removes every ".yml", so "forge.yml" gives "forge". The id keeps its case
            // and only the map key is lower-cased, so "Forge.yml" is stored under "forge" with id
            // "Forge".
            String stationId = file.getName().replace(".yml", "");
            try {
                YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
                CraftingStation station = new CraftingStation(plugin, stationId, config);
                stations.put(stationId.toLowerCase(), station);
                plugin.getWrapper().logInfo("Loaded station: " + stationId);
            } catch (Exception e) {
                // A station whose constructor throws is logged and left out, and the other files
                // still load.
                plugin.getWrapper().logError("Failed to load station " + stationId + ": " + e.getMessage());
            }
        }
    }

    public boolean hasStation(String stationId) {
        CraftingStation station = stations.get(stationId);
        // A disabled station counts as absent here.
        return station != null && station.isEnabled();
    }

    public void openStation(Player player, String stationId, boolean ignorePermission) {
        plugin.getWrapper().logDebug("Opening station: " + stationId);

        CraftingStation station = stations.get(stationId);
        if (station != null) {
            // Check if station is enabled
            if (!station.isEnabled()) {
                player.sendMessage("§cThis station is currently disabled.");
                return;
            }

            // Check if station has recipes using the recipes map
            int recipeCount = station.getRecipes().size();
            if (recipeCount <= 0) {
                plugin.getWrapper().logDebug("Station " + stationId + " has no recipes. Not opening.");
                player.sendMessage("§cThis crafting station has no recipes available.");
                return;
            }

            plugin.getWrapper().logDebug("Opening station: " + stationId + " with " + recipeCount + " recipes");
            // Set before the browse menu opens, so each station's BrowseGUI handlers can tell
            // which station this player is using.
            player.setMetadata("currentStation", new FixedMetadataValue(plugin, stationId));
            station.openBrowseGUI(player, ignorePermission);
        } else {
            player.sendMessage("§cStation not found: " + stationId);
            plugin.getWrapper().logError("Attempted to open non-existent station: " + stationId);
        }
    }

    public Set<String> getStationNames() {
        // Returns the live key set of lower-case ids, not a copy.
        return stations.keySet();
    }

    public boolean hasPermission(Player player, String stationName) {
        CraftingStation station = stations.get(stationName);
        if (station == null)
            return false;

        String permission = station.getPermission();
        if (permission == null) {
            return true; // No permission required
        }
        return player.hasPermission(permission);
    }

    public List<CraftingStation> getStations() {
        // A copy, so callers can sort or filter it without touching the map.
        return new ArrayList<>(stations.values());
    }
}
