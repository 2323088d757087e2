/*
 * Shows one station's recipes as a paged chest menu, lists the recipes the player may use before
 * the locked ones, and sends a chosen recipe on to a crafting menu. The constructor, setRecipes
 * and setCraftingGUI keep this menu's recipes and the crafting menu's recipes in step.
 * openBrowseGUI builds the inventory from a configured character pattern and stores the page and
 * station in player metadata. The click handler reads that metadata back to change page or to open
 * a recipe. All three event handlers first return early for players whose stored station names a
 * different station.
 */
package org.obvoza.lamCrafting.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.obvoza.lamCrafting.LamCrafting;
import org.obvoza.lamCrafting.Recipe;
import org.obvoza.lamCrafting.gui.holder.LamCraftingHolder;

public class BrowseGUI implements Listener {
    private final LamCrafting plugin;
    private final String guiTitle;
    private final String stationId;
    /**
     * Holds a copy of the map passed to the constructor, and setRecipes refills it in place, so
     * this instance never shares the caller's map.
     */
    private Map<String, Recipe> recipes;
    /**
     * Holds the unsorted values of recipes; a recipe's position in this list is the index stored
     * as "currentRecipe" metadata.
     */
    private List<Recipe> recipeList;
    private final GUISettings guiSettings;
    /**
     * Not final because setCraftingGUI can replace it after construction.
     */
    private CraftingGUI craftingGUI;

    public BrowseGUI(LamCrafting plugin, Map<String, Recipe> recipes, CraftingGUI craftingGUI, String stationName, String stationId) {
        this.plugin = plugin;
        this.guiSettings = new GUISettings(plugin);
        // The click handler requires the open view's title to contain this exact string before it
        // acts on a recipe slot.
        this.guiTitle = ChatColor.translateAlternateColorCodes('&', stationName + guiSettings.getTitleSuffix("browse"));
        this.recipes = new HashMap<>(recipes);
        this.recipeList = new ArrayList<>(recipes.values());
        this.craftingGUI = craftingGUI;
        this.stationId = stationId;
        plugin.getWrapper().logDebug("BrowseGUI initialized with " + recipes.size() + " recipes for station: " + stationId);
        // Pass the recipes to the CraftingGUI
        craftingGUI.setRecipes(recipes);
    }

    public void openBrowseGUI(Player player, int page, String stationId) {
        plugin.getWrapper().logDebug("Opening BrowseGUI: requested stationId=" + stationId + ", this.stationId=" + this.stationId);
        plugin.getWrapper().logDebug("BrowseGUI for " + this.stationId + " has " + recipes.size() + " recipes");
        
        // A request for another station is handed to the station manager instead of being drawn by
        // this instance.
        if (!this.stationId.equals(stationId)) {
            plugin.getWrapper().logDebug("Station mismatch! Redirecting from " + this.stationId + " to " + stationId);
            plugin.getStationManager().openStation(player, stationId, false);
            return;
        }
        // Returning here on an empty map also keeps totalPages below from being zero, which would
        // clamp the page to -1.
        if (recipes == null || recipes.isEmpty()) {
            plugin.getWrapper().sendMessage(player, "no_recipes");
            return;
        }

        // Recipes the player may use sort ahead of locked ones, and Stream.sorted is stable on
        // this ordered stream, so each group keeps its recipeList order.
        List<Recipe> sortedRecipes = recipeList.stream()
                .sorted((r1, r2) -> {
                    boolean p1 = r1.hasPermission(player);
                    boolean p2 = r2.hasPermission(player);
                    if (p1 && !p2) return -1;
                    if (!p1 && p2) return 1;
                    return 0;
                })
                .collect(Collectors.toList());

        // Get total pages based on recipes per page
        int recipesPerPage = guiSettings.getRecipeSlots().size();
        // With 30 recipes and 28 recipe slots this gives ceil(30 / 28.0) = 2 pages.
        int totalPages = (int) Math.ceil((double) sortedRecipes.size() / recipesPerPage);

        // Validate page number
        if (page < 0) page = 0;
        // An out-of-range request is clamped, so page 5 with 2 pages becomes page 1.
        if (page >= totalPages) page = totalPages - 1;

        // Create inventory with holder
        Inventory inv = Bukkit.createInventory(
                new LamCraftingHolder("browse"), 
                guiSettings.getInventorySize("browse"), 
                guiTitle
        );

        // Parse pattern
        String[] pattern = plugin.getConfig().getStringList("gui.browse.pattern")
            .toArray(new String[0]);
        
        // Place items according to pattern
        for (int row = 0; row < pattern.length; row++) {
            String line = pattern[row];
            for (int col = 0; col < line.length(); col++) {
                char c = line.charAt(col);
                // Pattern cells map onto a 9-wide grid, so row 2, column 3 is slot 21. Characters
                // other than #, R, P and N leave their slot empty.
                int slot = row * 9 + col;
                
                switch (c) {
                    case '#' -> inv.setItem(slot, guiSettings.getBorderItem());
                    case 'R' -> {
                        // An R cell shows a recipe only if its slot is also in the configured
                        // recipe slots. The position in that list picks the recipe: on page 1 with
                        // 28 per page, the third listed slot shows sorted index 28 + 2 = 30.
                        int recipeIndex = guiSettings.getRecipeSlots().indexOf(slot);
                        if (recipeIndex >= 0) {
                            int actualIndex = (page * recipesPerPage) + recipeIndex;
                            if (actualIndex < sortedRecipes.size()) {
                                Recipe recipe = sortedRecipes.get(actualIndex);
                                // Locked recipes still take their slot, showing the configured
                                // locked icon in place of the result item.
                                inv.setItem(slot, recipe.hasPermission(player) ? 
                                    recipe.createResultItem() : 
                                    createLockedRecipeIcon(recipe));
                            }
                        }
                    }
                    case 'P' -> {
                        // The previous-page button appears only from page 1 onward, and page 0
                        // shows border there.
                        if (page > 0) {
                            inv.setItem(slot, guiSettings.getItem("browse", 'P'));
                        } else {
                            inv.setItem(slot, guiSettings.getBorderItem()); 
                        }
                    }
                    case 'N' -> {
                        // The next-page button appears only when a later page exists.
                        if (page < totalPages - 1) {
                            inv.setItem(slot, guiSettings.getItem("browse", 'N'));
                        } else {
                            inv.setItem(slot, guiSettings.getBorderItem()); // Use border for empty navigation slots
                        }
                    }
                }
            }
        }

        // Store current page and station in player metadata
        player.setMetadata("browsePage", new FixedMetadataValue(plugin, page));
        // onInventoryClick reads these two values to know the page and to decide whether this
        // instance should handle the click.
        player.setMetadata("currentStation", new FixedMetadataValue(plugin, stationId));
        player.openInventory(inv);
    }

    private ItemStack createLockedRecipeIcon(Recipe recipe) {
        ConfigurationSection lockedConfig = plugin.getConfig().getConfigurationSection("gui.locked_recipe");
        if (lockedConfig == null) {
            return new ItemStack(Material.RED_STAINED_GLASS_PANE);
        }

        Material material = Material.valueOf(lockedConfig.getString("material", "RED_STAINED_GLASS_PANE"));
        ItemStack lockedIcon = new ItemStack(material);
        ItemMeta meta = lockedIcon.getItemMeta();

        // Replace placeholders
        String originalName = recipe.getName() != null ? recipe.getName() : "Unknown Recipe";
        String permission = recipe.getPermission() != null ? recipe.getPermission() : "No permission set";
        
        // Both placeholders are replaced in the name and in every lore line, and missing recipe
        // values fall back to fixed text.
        String nameFormat = lockedConfig.getString("name", "&c&lLocked Recipe: &7{original_name}");
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', 
            nameFormat.replace("{original_name}", originalName)
            .replace("{permission}", permission)));
        
        // A section without a lore key yields an empty lore list.
        List<String> lore = lockedConfig.getStringList("lore").stream()
            .map(line -> ChatColor.translateAlternateColorCodes('&',
                line.replace("{original_name}", originalName)
                    .replace("{permission}", permission)))
            .collect(Collectors.toList());

        meta.setLore(lore);
        lockedIcon.setItemMeta(meta);
        return lockedIcon;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // A player with no currentStation metadata passes this filter and is handled by every
        // listening instance.
        if (event.getWhoClicked() instanceof Player player) {
            if (player.hasMetadata("currentStation")) {
                String metaStationId = player.getMetadata("currentStation").get(0).asString();
                if (!stationId.equals(metaStationId)) {
                    return;
                }
            }
        }

        // Only inventories whose holder was created with the "browse" type are handled here.
        if (!(event.getInventory().getHolder() instanceof LamCraftingHolder holder)) return;
        if (!holder.getGuiType().equals("browse")) return;

        // Cancelling before the top-inventory check also blocks clicks made in the player's own
        // inventory while the menu is open.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;

        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        int slot = event.getRawSlot();
        int currentPage = getCurrentPage(player);
        int recipesPerPage = guiSettings.getRecipeSlots().size();
        // The sort below does not change how many recipes there are, so this count matches the one
        // openBrowseGUI used for the same recipes.
        int totalPages = (int) Math.ceil((double) recipeList.size() / recipesPerPage);
        plugin.getWrapper().logDebug("Current page: " + currentPage);
        
        // Handle previous page click
        if (slot == guiSettings.getPrevPageSlot()) {
            if (currentPage > 0) {
                // Get station ID and keep it consistent
                String stationId = getStationId(player);
                // Open the browse GUI on the previous page, passing the correct station ID
                openBrowseGUI(player, currentPage - 1, stationId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            }
            return;
        }
        
        // Handle next page click
        if (slot == guiSettings.getNextPageSlot()) {
            // On the last page a click on the next slot does nothing.
            if (currentPage < totalPages - 1) {
                String stationId = getStationId(player);
                openBrowseGUI(player, currentPage + 1, stationId);
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            }
            return;
        }

        // Handle recipe click
        if (guiSettings.getRecipeSlots().contains(slot)) {
            // Double-check that we are in the correct station's browse interface
            plugin.getWrapper().logDebug("Processing recipe click in BrowseGUI for station " + this.stationId);
            
            // Verify the open inventory matches what we expect
            if (!player.getOpenInventory().getTitle().contains(guiTitle)) {
                plugin.getWrapper().logDebug("Wrong inventory title, stopping recipe processing");
                return;
            }
            
            // Re-sorting with the same comparator rebuilds the order openBrowseGUI drew. The
            // slot-to-recipe mapping holds only if the player's permissions have not changed since
            // the page was opened.
            List<Recipe> sortedRecipes = recipeList.stream()
                .sorted((r1, r2) -> {
                    boolean p1 = r1.hasPermission(player);
                    boolean p2 = r2.hasPermission(player);
                    if (p1 && !p2) return -1;
                    if (!p1 && p2) return 1;
                    return 0;
                })
                .collect(Collectors.toList());

            int recipeIndex = (currentPage * recipesPerPage) + guiSettings.getRecipeSlots().indexOf(slot);
            // A recipe slot left empty on the last page gives an index past the end and is
            // ignored.
            if (recipeIndex >= sortedRecipes.size()) return;

            Recipe recipe = sortedRecipes.get(recipeIndex);
            if (!recipe.hasPermission(player)) {
                plugin.getWrapper().sendMessage(player, "no_permission");
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                return;
            }

            // Saves the current page again so paging resumes from the same place after the
            // crafting menu.
            player.setMetadata("browsePage", new FixedMetadataValue(plugin, currentPage));

            // The stored index comes from the unsorted recipeList, so the second recipe shown may
            // be stored as index 4. indexOf matches by equals.
            int originalIndex = recipeList.indexOf(recipe);
            // Safety check to avoid index issues
            if (originalIndex < 0) {
                plugin.getWrapper().logDebug("Warning: Recipe not found in original list! Using temporary index.");
                // A recipe that cannot be found is recorded as index 0.
                originalIndex = 0; // Fallback to prevent errors
            }
            
            player.setMetadata("currentRecipe", new FixedMetadataValue(plugin, originalIndex));
            player.setMetadata("currentStation", new FixedMetadataValue(plugin, stationId));
            
            // Use the stationId of this BrowseGUI instance, not from metadata
            plugin.getWrapper().logDebug("Opening CraftingGUI for recipe: " + recipe.getName() + " in station: " + stationId);
            // The Recipe object itself is passed on, so the crafting menu does not depend on the
            // stored index to find it.
            craftingGUI.openCraftingGUI(player, recipe);
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
        }
    }
    
    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        if (event.getWhoClicked() instanceof Player player) {
            if (player.hasMetadata("currentStation")) {
                String metaStationId = player.getMetadata("currentStation").get(0).asString();
                if (!stationId.equals(metaStationId)) {
                    return;
                }
            }
        }
    
        if (!(event.getInventory().getHolder() instanceof LamCraftingHolder holder)) return;
        if (!holder.getGuiType().equals("browse")) return;
        // Dragging is blocked the same way as clicking, so nothing can be spread across the menu's
        // slots.
        event.setCancelled(true);
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (event.getPlayer() instanceof Player player) {
            if (player.hasMetadata("currentStation")) {
                String metaStationId = player.getMetadata("currentStation").get(0).asString();
                if (!stationId.equals(metaStationId)) {
                    return;
                }
            }
        }
    
        if (!(event.getInventory().getHolder() instanceof LamCraftingHolder holder)) return;
        if (!holder.getGuiType().equals("browse")) return;
        // Clearing the cursor when a browse menu closes means no item held there goes back to the
        // player.
        event.getPlayer().setItemOnCursor(null);
    }    

    private int getCurrentPage(Player player) {
        if (player.hasMetadata("browsePage")) {
            // The first metadata value is used, and a player who has never opened a page is
            // treated as being on page 0.
            return player.getMetadata("browsePage").get(0).asInt();
        }
        return 0;
    }

    private String getStationId(Player player) {
        if (player.hasMetadata("currentStation")) {
            // Falls back to this instance's station when the player has no currentStation
            // metadata.
            return player.getMetadata("currentStation").get(0).asString();
        }
        return stationId;
    }

    public String getStationId() {
        return stationId;
    }

    /**
     * Clears and refills the existing collections instead of replacing them, then gives the
     * crafting menu the new map.
     */
    public void setRecipes(Map<String, Recipe> newRecipes) {
        this.recipes.clear();
        this.recipeList.clear();
        this.recipes.putAll(newRecipes);
        this.recipeList.addAll(newRecipes.values());
        // Update the CraftingGUI with the same recipes
        this.craftingGUI.setRecipes(newRecipes);
    }

    /**
     * Adopts the new crafting menu and gives it this instance's recipes. A station mismatch is
     * only logged, and the swap still happens.
     */
    public void setCraftingGUI(CraftingGUI craftingGUI) {
        this.craftingGUI = craftingGUI;
        String oldStationId = craftingGUI.getStationId();
        craftingGUI.setRecipes(this.recipes);
        // Warn if the CraftingGUI belongs to a different station
        if (oldStationId != null && !oldStationId.equals(this.stationId)) {
            plugin.getWrapper().logDebug("WARNING: CraftingGUI stationId (" + oldStationId + 
                ") doesn't match BrowseGUI stationId (" + this.stationId + ")");
        }
    }
}
