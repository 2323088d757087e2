/*
 * Builds and drives a crafting screen for one recipe. openCraftingGUI lays out a chest inventory
 * from the configured crafting pattern, then stores the recipe's position in recipeList and this
 * GUI's station id as player metadata. All three event handlers read that station metadata first,
 * so when several instances are registered, only the one whose stationId matches acts on a
 * player's events. A click on the craft slot looks the recipe up again by the stored index, checks
 * it, consumes items and costs, grants the reward and reopens the screen. The back slot returns to
 * the station or browse screen.
 */
package org.obvoza.lamCrafting.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Sound;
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
import org.obvoza.lamCrafting.RequiredItem;
import org.obvoza.lamCrafting.gui.holder.LamCraftingHolder;

public class CraftingGUI implements Listener {
    private final LamCrafting plugin;
    private final String guiTitle;
    /**
     * Keyed view of the recipes last passed to setRecipes. recipeList holds the same recipes in a
     * fixed order, and a position in that list is what gets stored in player metadata.
     */
    private final Map<String, Recipe> recipes = new HashMap<>();
    private final List<Recipe> recipeList = new ArrayList<>();
    private final GUISettings guiSettings;
    private BrowseGUI browseGUI;
    private String stationId; // Station this GUI handles events for

    public CraftingGUI(LamCrafting plugin, String guiTitle) {
        this.plugin = plugin;
        this.guiTitle = guiTitle;
        this.guiSettings = new GUISettings(plugin);
    }

    public void setBrowseGUI(BrowseGUI browseGUI) {
        this.browseGUI = browseGUI;
        // Only set stationId from browseGUI if it hasn't been explicitly set
        if (this.stationId == null || this.stationId.isEmpty()) {
            this.stationId = browseGUI.getStationId();
            plugin.getWrapper().logDebug("CraftingGUI stationId set from BrowseGUI: " + this.stationId);
        } else {
            plugin.getWrapper().logDebug("CraftingGUI kept existing stationId: " + this.stationId);
        }
    }

    /**
     * Replaces both collections, with the list order following the given map's iteration order. An
     * index stored in a player's metadata before this call is resolved against the new list on the
     * next craft click, so it may name another recipe or fall out of range.
     */
    public void setRecipes(Map<String, Recipe> recipes) {
        this.recipes.clear();
        this.recipeList.clear();
        this.recipes.putAll(recipes);
        this.recipeList.addAll(recipes.values());
    }

    public void openCraftingGUI(Player player, Recipe recipe) {
        // The title is colour-translated and cut to 32 characters, so a 40-character translated
        // title keeps its first 32. reloadRecipes repeats this exact derivation to find open
        // views, so the two must stay in step.
        String title = ChatColor.translateAlternateColorCodes('&', guiTitle);
        if (title.length() > 32) {
            title = title.substring(0, 32);
        }
        
        // The comparison is by title text only. Any open view with the same title stops the method
        // before the inventory is built or the recipe and station metadata are updated.
        if (player.getOpenInventory() != null && 
            player.getOpenInventory().getTitle().equals(title)) {
            plugin.getWrapper().logDebug("Player already has this GUI open, skipping");
            return;
        }
        plugin.getWrapper().logDebug("Opening CraftingGUI with recipe: " + recipe.getName() + 
            ", recipesInList: " + recipeList.size() + ", recipeInList: " + recipeList.contains(recipe));
            
        // Get the recipe index or add it if missing
        int recipeIndex = recipeList.indexOf(recipe);
        // A recipe missing from recipeList is appended so that it has an index. With 5 recipes it
        // gets index 5 and the list grows to 6. It stays there until setRecipes or reloadRecipes
        // clears the list.
        if (recipeIndex < 0) {
            plugin.getWrapper().logDebug("Warning: Recipe not in recipeList, adding temporarily");
            recipeList.add(recipe);
            recipeIndex = recipeList.size() - 1;
        }
        
        // The holder tagged "crafting" is how the event handlers recognise this inventory. The
        // size is the pattern's row count times 9, read from the same crafting pattern as the loop
        // below.
        final Inventory inv = Bukkit.createInventory(new LamCraftingHolder("crafting"), 
            guiSettings.getInventorySize("crafting"), title);

        // Get the pattern
        String[] pattern = plugin.getConfig().getStringList("gui.crafting.pattern")
            .toArray(new String[0]);

        // Fill the GUI based on pattern
        for (int i = 0; i < pattern.length; i++) {
            String line = pattern[i];
            for (int j = 0; j < line.length(); j++) {
                char c = line.charAt(j);
                // Each pattern character maps to a slot in row-major order, so row 2, column 4
                // gives slot 22. Characters not handled in the switch leave their slot empty in
                // the new inventory.
                int slot = (i * 9) + j;

                switch (c) {
                    case '#': // Border
                        inv.setItem(slot, guiSettings.getBorderItem());
                        break;
                    case 'C': // Craft button
                        inv.setItem(slot, createCraftButton(player, recipe));
                        break;
                    case 'B': // Back button
                        inv.setItem(slot, guiSettings.getBackButtonItem());
                        break;
                    case 'O': // Output (result)
                        inv.setItem(slot, recipe.createResultItem());
                        break;
                    case 'R': // Required items
                        // The index is this slot's position among all 'R' slots, counted row by
                        // row, using the same config path and the same uncapped column scan. With
                        // 'R' at slots 10, 11 and 12, slot 11 shows material requirement 1. 'R'
                        // slots past the requirement count stay empty.
                        int reqIndex = guiSettings.getRequirementIndex(slot);
                        if (reqIndex < recipe.getMaterialRequirements().size()) {
                            inv.setItem(slot, 
                                recipe.createRequirementDisplay(
                                    recipe.getMaterialRequirements().get(reqIndex),
                                    player
                                ));
                        }
                        break;
                    case 'X': // Currency requirements
                        // This uses the same positional lookup as 'R', but unused currency slots
                        // get the border item instead of staying empty.
                        int currencyIndex = guiSettings.getCurrencyIndex(slot);
                        if (currencyIndex < recipe.getCurrencyRequirements().size()) {
                            inv.setItem(slot, 
                                recipe.createRequirementDisplay(
                                    recipe.getCurrencyRequirements().get(currencyIndex),
                                    player
                                ));
                        } else {
                            inv.setItem(slot, guiSettings.getBorderItem());
                        }
                        break;
                }
            }
        }

        player.openInventory(inv);
        // The recipe index is what a later craft click resolves against recipeList. The station id
        // is what every handler compares with its own stationId before acting.
        player.setMetadata("currentRecipe", new FixedMetadataValue(plugin, recipeIndex));
        player.setMetadata("currentStation", new FixedMetadataValue(plugin, stationId));
        plugin.getWrapper().logDebug("CraftingGUI set currentStation metadata to: " + stationId);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Check if we're processing this station's events
        if (event.getWhoClicked() instanceof Player player && player.hasMetadata("currentStation")) {
            String metaStationId = player.getMetadata("currentStation").get(0).asString();
            if (!this.stationId.equals(metaStationId)) {
                return; // Let another station handle this event
            }
        }

        if (!(event.getInventory().getHolder() instanceof LamCraftingHolder holder)
            || !holder.getGuiType().equals("crafting")) {
            return;
        }

        // Cancelling comes before the top-inventory check. As a result, every click while this
        // screen is open is blocked from moving items, including clicks in the player's own
        // inventory.
        event.setCancelled(true);
        
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Past this point the clicked slot lies in the crafting inventory, so getSlot below can be
        // compared directly with pattern slot numbers.
        if (event.getClickedInventory() != event.getView().getTopInventory()) return;

        // Handle back button click
        if (event.getSlot() == guiSettings.getBackButtonSlot()) {
            int page = 0;
            if (player.hasMetadata("browsePage")) {
                page = player.getMetadata("browsePage").get(0).asInt();
            }
            String metadataStationId = player.hasMetadata("currentStation") ? 
                player.getMetadata("currentStation").get(0).asString() : "none";
            plugin.getWrapper().logDebug("Back button: metadata stationId=" + metadataStationId + ", this.stationId=" + this.stationId);
            // Station metadata, when present, takes precedence: the station is reopened by its
            // lower-cased id. Only without it does the browse screen open, at the stored
            // browsePage or at page 0.
            if (!metadataStationId.equals("none")) {
                plugin.getStationManager().openStation(player, metadataStationId.toLowerCase(), false);
            } else {
                browseGUI.openBrowseGUI(player, page, this.stationId);
            }
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1f);
            return;
        }

        // Handle craft button click
        if (!player.hasMetadata("currentRecipe")) return;

        int slot = event.getRawSlot();
        // Only raw slots inside the crafting inventory go on to the craft-button comparison.
        if (slot < 0 || slot >= event.getInventory().getSize()) return;

        if (slot == guiSettings.getCraftButtonSlot()) {
            int recipeIndex = player.getMetadata("currentRecipe").get(0).asInt();
            
            // Validate recipe index
            if (recipeIndex < 0 || recipeIndex >= recipeList.size()) {
                plugin.getWrapper().logDebug("Invalid recipe index: " + recipeIndex + " (list size: " + recipeList.size() + ")");
                plugin.getWrapper().sendMessage(player, "invalid_recipe");
                return;
            }
            
            Recipe recipe = recipeList.get(recipeIndex);
            
            // Verify permissions and requirements
            if (!recipe.hasPermission(player)) {
                plugin.getWrapper().sendMessage(player, "no_permission");
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                return;
            }
            
            // A recipe that reports errors is refused before any requirement check, so nothing is
            // removed from the player.
            if (recipe.hasErrors()) {
                plugin.getWrapper().sendMessage(player, "missing_items");
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                return;
            }
            
            // hasRequirements sends its own message on failure. Items, costs and rewards are only
            // touched after every check here has passed.
            if (!hasRequirements(player, recipe)) return;
            
            // Process crafting
            craftItem(player, recipe);
            plugin.getWrapper().sendMessage(player, "craft_success");
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1f, 1f);
            
            // Close first, since openCraftingGUI skips a view with this title, so that the
            // reopened menu shows the counts after the craft
            player.closeInventory();
            openCraftingGUI(player, recipe);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Check if we're processing this station's events
        if (event.getWhoClicked() instanceof Player player && player.hasMetadata("currentStation")) {
            String metaStationId = player.getMetadata("currentStation").get(0).asString();
            if (!this.stationId.equals(metaStationId)) {
                return; // Let another station handle this event
            }
        }

        if (!(event.getInventory().getHolder() instanceof LamCraftingHolder holder)
            || !holder.getGuiType().equals("crafting")) {
            return;
        }
        // Drags are cancelled outright for this screen, behind the same station filter as clicks.
        event.setCancelled(true);
    }
    
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        // Only handle closes for the station this GUI belongs to
        if (event.getPlayer() instanceof Player player && player.hasMetadata("currentStation")) {
            String metaStationId = player.getMetadata("currentStation").get(0).asString();
            if (!this.stationId.equals(metaStationId)) {
                return; // Let another station handle this event
            }
        }

        if (!(event.getInventory().getHolder() instanceof LamCraftingHolder holder)
            || !holder.getGuiType().equals("crafting")) {
            return;
        }
        // This discards whatever stack the player was holding on the cursor when the screen
        // closed; it is not put back into their inventory.
        event.getPlayer().setItemOnCursor(null);
    }

    /**
     * Checks run in the order materials, money, points, and the first failure sends its message
     * and returns false. The money amount is formatted with two decimals, for example 12.50.
     * Points are checked only when the recipe asks for more than zero and the plugin reports
     * points support.
     */
    private boolean hasRequirements(Player player, Recipe recipe) {
        if (!hasRequiredMaterials(player, recipe)) {
            plugin.getWrapper().sendMessage(player, "missing_materials");
            return false;
        }

        if (!recipe.canAfford(player)) {
            plugin.getWrapper().sendMessage(player, "not_enough_money", 
                "money", String.format("%.2f", recipe.getMoneyRequirement()));
            return false;
        }

        if (recipe.getPointsRequirement() > 0 && plugin.hasPlayerPoints() &&
            !plugin.getPlayerPointsManager().hasPoints(player, recipe.getPointsRequirement())) {
            plugin.getWrapper().sendMessage(player, "not_enough_points", 
                "points", String.valueOf(recipe.getPointsRequirement()));
            return false;
        }

        return true;
    }

    private boolean hasRequiredMaterials(Player player, Recipe recipe) {
        // The loop skips nothing, so currency requirements are checked here too. An empty
        // requirement list passes.
        for (RequiredItem reqItem : recipe.getRequirements()) {
            if (!reqItem.hasRequiredItems(player)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removal runs before takeCosts and the reward, and the level-up sound plays before the pickup
     * sound that the click handler adds afterwards.
     */
    private void craftItem(Player player, Recipe recipe) {
        // Remove required items; currency requirements are taken by takeCosts alone
        for (RequiredItem reqItem : recipe.getRequirements()) {
            if (!reqItem.isCurrencyRequirement()) {
                reqItem.removeItems(player);
            }
        }
        
        // Take costs
        recipe.takeCosts(player);
        
        // Grant the recipe reward
        recipe.executeReward(player);

        // Play completion sound
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);
    }

    /**
     * Builds a fresh item from the crafting 'C' entry on each call and writes its lore back as a
     * copied list, with the text unchanged.
     */
    private ItemStack createCraftButton(Player player, Recipe recipe) {
        ItemStack craftButton = guiSettings.getItem("crafting", 'C');
        ItemMeta meta = craftButton.getItemMeta();
        List<String> lore = meta.hasLore() ? new ArrayList<>(meta.getLore()) : new ArrayList<>();
        meta.setLore(lore);
        craftButton.setItemMeta(meta);
        return craftButton;
    }

    /**
     * Both getters hand out the live collections, so a caller that changes the list shifts the
     * meaning of indexes already stored in player metadata.
     */
    public Map<String, Recipe> getRecipes() {
        return recipes;
    }

    public List<Recipe> getRecipeList() {
        return recipeList;
    }

    /**
     * After clearing, every stored recipe index is out of range, and onInventoryClick rejects it.
     * Matching is by exact title against guiTitle as openCraftingGUI shows it: translated and cut.
     */
    public void reloadRecipes() {
        recipes.clear();
        recipeList.clear();
        
        String title = ChatColor.translateAlternateColorCodes('&', guiTitle);
        if (title.length() > 32) {
            title = title.substring(0, 32);
        }
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.getOpenInventory().getTitle().equals(title)) {
                player.closeInventory();
                plugin.getWrapper().sendMessage(player, "reload_close");
            }
        }
    }

    /**
     * This always replaces the current id, while setBrowseGUI only fills an unset or empty one.
     * The explicit id therefore wins whichever of the two is called first.
     */
    public void setStationId(String stationId) {
        this.stationId = stationId;
        plugin.getWrapper().logDebug("CraftingGUI station ID set to: " + stationId);
    }

    public String getStationId() {
        return stationId;
    }
}
