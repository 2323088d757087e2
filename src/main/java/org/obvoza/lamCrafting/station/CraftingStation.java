/*
 * Loads one crafting station from its YAML config and wires up its two menus. The constructor
 * reads display and access settings and creates the crafting menu. It then loads recipes into an
 * insertion-ordered map keyed by lower-case recipe id, builds the browse menu over that map, links
 * the two menus both ways and registers both as listeners. openBrowseGUI is the player entry point
 * after an optional permission check. reloadRecipes refills the same map in place and passes it to
 * both menus again.
 */
package org.obvoza.lamCrafting.station;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.obvoza.lamCrafting.LamCrafting;
import org.obvoza.lamCrafting.Recipe;
import org.obvoza.lamCrafting.gui.BrowseGUI;
import org.obvoza.lamCrafting.gui.CraftingGUI;
import org.obvoza.lamCrafting.gui.GUISettings;

public class CraftingStation {
    private final LamCrafting plugin;
    private final String id;
    private final String guiTitle;
    /**
     * Keeps the config's key order, so recipes are stored in the order they are written, and this
     * same map object is handed to both menus.
     */
    private final Map<String, Recipe> recipes = new LinkedHashMap<>();
    private final BrowseGUI browseGUI;
    private final CraftingGUI craftingGUI;
    private final GUISettings guiSettings;
    /**
     * Null means no permission is required.
     */
    private final String permission;
    private final boolean enabled;
    private final int weight;
    private final String icon;
    private final boolean hidden;

    public CraftingStation(LamCrafting plugin, String id, YamlConfiguration config) {
        this.plugin = plugin;
        this.id = id;
        // Defaults to the station id and doubles as the station's display name through getName.
        this.guiTitle = config.getString("gui_title", id);
        this.guiSettings = new GUISettings(plugin);
        // Null when the key is absent, which the permission checks in this class, StationManager
        // and StationGUI all treat as open to everyone.
        this.permission = config.contains("permission") ? config.getString("permission") : null;
        this.enabled = config.getBoolean("enabled", true);
        // Higher weights sort earlier in the station menu.
        this.weight = config.getInt("GUI-weight", 0);
        this.icon = config.getString("GUI-icon", "CRAFTING_TABLE");
        this.hidden = config.getBoolean("GUI-hidden", false);
        plugin.getWrapper().logDebug("Initializing station: " + id);

        // Initialize GUIs
        this.craftingGUI = new CraftingGUI(plugin, guiTitle + " - Crafting");
        this.craftingGUI.setStationId(id);
        plugin.getWrapper().logDebug("CraftingGUI created with stationId: " + id);

        // Load recipes first
        ConfigurationSection recipesSection = config.getConfigurationSection("recipes");
        plugin.getWrapper().logDebug("Recipe section found: " + (recipesSection != null));

        if (recipesSection != null) {
            Set<String> recipeKeys = recipesSection.getKeys(false);
            plugin.getWrapper().logDebug("Found " + recipeKeys.size() + " recipe entries");

            // Keys are lower-cased on insert, so two entries differing only in case collapse to
            // one, and the later one wins.
            for (String recipeId : recipeKeys) {
                try {
                    ConfigurationSection recipeSection = recipesSection.getConfigurationSection(recipeId);
                    if (recipeSection != null) {
                        Recipe recipe = new Recipe(recipeSection, guiSettings, null);
                        recipes.put(recipeId.toLowerCase(), recipe);
                        plugin.getWrapper().logDebug("Successfully loaded recipe: " + recipeId);
                    } else {
                        plugin.getWrapper().logDebug("Recipe section null for: " + recipeId);
                    }
                } catch (Exception e) {
                    // A recipe that throws while being built is logged and skipped, and the
                    // station still loads with the rest.
                    plugin.getWrapper().logError("Failed to load recipe " + recipeId + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            plugin.getWrapper().logWarn("No recipes section found in config for station: " + id);
        }

        // BrowseGUI is built only after this point because it receives the finished recipe map.
        // craftingGUI already exists, so it can be passed in and then given the link back.
        plugin.getWrapper().logDebug("Total recipes loaded: " + recipes.size());

        // Initialize browse GUI after recipes are loaded
        this.browseGUI = new BrowseGUI(plugin, recipes, craftingGUI, guiTitle, id);

        // Set up relationships
        craftingGUI.setBrowseGUI(browseGUI);

        // Register GUI events
        plugin.getServer().getPluginManager().registerEvents(craftingGUI, plugin);
        // StationManager.reloadStations unregisters both listeners before dropping a station.
        // Without that, the old menus keep handling events. Each station's BrowseGUI receives
        // every inventory event; the currentStation filter in its handlers keeps other stations'
        // instances out.
        plugin.getServer().getPluginManager().registerEvents(browseGUI, plugin);

        // Set recipes in GUIs
        craftingGUI.setRecipes(recipes);
        browseGUI.setRecipes(recipes);

        plugin.getWrapper().logDebug("Finished initialization for station: " + id + " with " + recipes.size()
                + " recipes");
    }

    /**
     * ignorePermission lets callers skip the check. A refusal sends "no_station_permission" with a
     * villager "no" sound, and otherwise the browse menu opens at page 0.
     */
    public void openBrowseGUI(Player player, boolean ignorePermission) {
        // Check permission if required
        if (!ignorePermission && permission != null && !player.hasPermission(permission)) {
            plugin.getWrapper().sendMessage(player, "no_station_permission");
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return;
        }
        browseGUI.openBrowseGUI(player, 0, id);
    }

    public void reloadRecipes(YamlConfiguration config) {
        // Close any open GUIs for this station before clearing recipes
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Matching by title prefix catches this station's crafting menu, whose title is the
            // station title plus " - Crafting".
            String openTitle = player.getOpenInventory().getTitle();
            if (openTitle.startsWith(guiTitle)) {
                player.closeInventory();
                plugin.getWrapper().sendMessage(player, "reload_close");
            }
        }

        // The map is emptied in place after the menus are closed, and the same object is then
        // refilled and passed again to both menus.
        recipes.clear();
        ConfigurationSection recipesSection = config.getConfigurationSection("recipes");
        if (recipesSection != null) {
            // Unlike the constructor, a missing recipes section leaves the station empty with no
            // warning, and a failing recipe logs no stack trace.
            for (String recipeId : recipesSection.getKeys(false)) {
                try {
                    ConfigurationSection recipeSection = recipesSection.getConfigurationSection(recipeId);
                    if (recipeSection != null) {
                        Recipe recipe = new Recipe(recipeSection, guiSettings, null);
                        recipes.put(recipeId.toLowerCase(), recipe);
                    }
                } catch (Exception e) {
                    plugin.getWrapper().logError("Failed to load recipe " + recipeId + ": " + e.getMessage());
                }
            }
        }
        craftingGUI.setRecipes(recipes);
        browseGUI.setRecipes(recipes);
    }

    // Getter methods
    public String getId() {
        return id;
    }

    public String getName() {
        return guiTitle;
    }

    public Map<String, Recipe> getRecipes() {
        // Returns the live map, not a copy. StationManager reads its size to refuse opening a
        // station that has no recipes.
        return recipes;
    }

    public BrowseGUI getBrowseGUI() {
        return browseGUI;
    }

    public CraftingGUI getCraftingGUI() {
        return craftingGUI;
    }

    public String getPermission() {
        return permission;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getWeight() {
        return weight;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isHidden() {
        return hidden;
    }
}
