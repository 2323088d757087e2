/*
 * Reads GUI layout from the plugin configuration and turns it into slot numbers and display items
 * for the crafting, browse and station screens. A pattern is a list of row strings in which each
 * character is a symbol, and a slot is row times 9 plus column. Items are looked up per symbol
 * under each screen's items section. The config field captures the gui section once at
 * construction, while getRequirementSlots, getCurrencySlots and getItem go back to
 * plugin.getConfig() on every call.
 */
package org.obvoza.lamCrafting.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.obvoza.lamCrafting.LamCrafting;

public class GUISettings {
    private final LamCrafting plugin;
    private final ConfigurationSection config;

    public GUISettings(LamCrafting plugin) {
        this.plugin = plugin;
        this.config = plugin.getConfig().getConfigurationSection("gui");
    }

    /**
     * Height follows the pattern exactly, so 5 rows give 45 slots. An empty or missing pattern
     * logs an error and falls back to a single row of 9.
     */
    public int getInventorySize(String guiType) {
        List<String> pattern = config.getStringList(guiType + ".pattern");
        if (pattern.isEmpty()) {
            plugin.getWrapper().logError("Empty pattern for GUI type: " + guiType);
            return 9; // Default size if pattern is empty
        }
        return pattern.size() * 9; // Must match pattern height exactly
    }

    public void applyPattern(Inventory inventory, String guiType) {
        ConfigurationSection guiSection = config.getConfigurationSection(guiType);
        if (guiSection == null) {
            plugin.getWrapper().logError("GUI section not found: " + guiType);
            return;
        }

        List<String> pattern = guiSection.getStringList("pattern");
        ConfigurationSection items = guiSection.getConfigurationSection("items");
        
        if (items == null) {
            plugin.getWrapper().logError("Items section not found for GUI: " + guiType);
            return;
        }

        // Apply each item according to pattern
        int inventorySize = inventory.getSize();
        // Rows stop once their first slot would pass the inventory size, and columns stop at 9.
        // Extra pattern text is ignored rather than wrapping into the next row.
        for (int i = 0; i < pattern.size() && (i * 9) < inventorySize; i++) { // Limit rows based on inventory size
            String line = pattern.get(i);
            for (int j = 0; j < Math.min(line.length(), 9); j++) { // Ensure we don't exceed 9 columns
                char symbol = line.charAt(j);
                int slot = i * 9 + j;

                // Skip if slot is beyond inventory size
                if (slot >= inventorySize) {
                    plugin.getWrapper().logError("Pattern slot " + slot + " exceeds inventory size " + inventorySize);
                    continue;
                }

                // If space in pattern, leave slot empty or explicitly set to AIR
                if (symbol == ' ') {
                    inventory.setItem(slot, new ItemStack(Material.AIR)); // Explicitly clear the slot
                    continue;
                }

                String symbolStr = String.valueOf(symbol);
                ConfigurationSection itemSection = items.getConfigurationSection(symbolStr);
                
                // Symbols without an items entry leave their slot untouched. For reserved symbols
                // the item is still built but never placed.
                if (itemSection != null) {
                    ItemStack item = createItem(itemSection);
                    // Only set non-reserved slots here (border, buttons, etc)
                    // Reserved slots are handled by CraftingGUI
                    if (!isReservedSlot(symbol)) {
                        inventory.setItem(slot, item);
                    }
                }
            }
        }
    }

    /**
     * These are the output, material requirement, currency and craft-button symbols.
     */
    private boolean isReservedSlot(char symbol) {
        return symbol == 'O' || symbol == 'R' || symbol == 'X' || symbol == 'C';
    }

    /**
     * Scans rows top to bottom and columns left to right up to 9, so the list comes out in slot
     * order; a symbol at row 3, column 2 yields 29. An unknown gui type gives an empty list.
     */
    public List<Integer> getPatternSlots(String guiType, char symbol) {
        List<Integer> slots = new ArrayList<>();
        List<String> pattern = config.getStringList(guiType + ".pattern");
        
        for (int i = 0; i < pattern.size(); i++) {
            String line = pattern.get(i);
            for (int j = 0; j < line.length() && j < 9; j++) {
                if (line.charAt(j) == symbol) {
                    slots.add(i * 9 + j);
                }
            }
        }
        return slots;
    }

    /**
     * A missing material defaults to AIR and a missing name to a single space. An unknown material
     * name makes Material.valueOf throw, which is logged and answered with an AIR item. For AIR,
     * getItemMeta returns null, so the item comes back without a name or lore.
     */
    private ItemStack createItem(ConfigurationSection section) {
        try {
            Material material = Material.valueOf(section.getString("material", "AIR"));
            String name = ChatColor.translateAlternateColorCodes('&', 
                section.getString("name", " "));
            List<String> lore = section.getStringList("lore").stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                .collect(Collectors.toList());

            ItemStack item = new ItemStack(material);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(name);
                if (!lore.isEmpty()) {
                    meta.setLore(lore);
                }
                item.setItemMeta(meta);
            }
            return item;
        } catch (IllegalArgumentException e) {
            plugin.getWrapper().logError("Invalid material in config: " + 
                section.getString("material"));
            return new ItemStack(Material.AIR);
        }
    }

    public String getTitleSuffix(String guiType) {
        return config.getString(guiType + ".title_suffix", "");
    }

    /**
     * Unlike getPatternSlots, columns are not capped at 9. This matches how openCraftingGUI walks
     * gui.crafting.pattern, so every 'R' it meets is found here. The order of this list decides
     * which material requirement each slot shows.
     */
    public List<Integer> getRequirementSlots() {
        List<Integer> slots = new ArrayList<>();
        List<String> pattern = plugin.getConfig().getStringList("gui.crafting.pattern");
        int row = 0;
        for (String line : pattern) {
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == 'R') {
                    slots.add(row * 9 + col);
                }
            }
            row++;
        }
        return slots;
    }
    
    /**
     * This is the same scan as getRequirementSlots but for 'X'; a slot's position in this list
     * picks the currency requirement.
     */
    public List<Integer> getCurrencySlots() {
        List<Integer> slots = new ArrayList<>();
        List<String> pattern = plugin.getConfig().getStringList("gui.crafting.pattern");
        int row = 0;
        for (String line : pattern) {
            for (int col = 0; col < line.length(); col++) {
                if (line.charAt(col) == 'X') {
                    slots.add(row * 9 + col);
                }
            }
            row++;
        }
        return slots;
    }

    public int getOutputSlot() {
        List<Integer> slots = getPatternSlots("crafting", 'O');
        return slots.isEmpty() ? 0 : slots.get(0);
    }

    /**
     * Only the first 'C' slot is used. When the pattern has none the result is 0, which makes slot
     * 0 the craft trigger.
     */
    public int getCraftButtonSlot() {
        List<Integer> slots = getPatternSlots("crafting", 'C');
        return slots.isEmpty() ? 0 : slots.get(0);
    }

    public int getBackButtonSlot() {
        List<Integer> slots = getPatternSlots("crafting", 'B');
        return slots.isEmpty() ? 0 : slots.get(0);
    }

    // Browse GUI slot getters
    public List<Integer> getRecipeSlots() {
        return getPatternSlots("browse", 'R');
    }

    public int getPrevPageSlot() {
        List<Integer> slots = getPatternSlots("browse", 'P');
        return slots.isEmpty() ? 0 : slots.get(0);
    }

    public int getNextPageSlot() {
        List<Integer> slots = getPatternSlots("browse", 'N');
        return slots.isEmpty() ? 0 : slots.get(0);
    }
    
      /**
       * This path goes through createItem, so colour codes use translateAlternateColorCodes and a
       * bad material yields AIR. It returns null when the type or the symbol has no section.
       */
      public ItemStack getItemFromPattern(String guiType, char symbol) {
        ConfigurationSection items = config.getConfigurationSection(guiType + ".items");
        if (items == null) return null;
        
        ConfigurationSection itemSection = items.getConfigurationSection(String.valueOf(symbol));
        if (itemSection == null) return null;
        
        return createItem(itemSection);
    }
    
    /**
     * Only row width is checked: each row must be exactly 9 characters, and the number of rows is
     * not limited here.
     */
    public boolean validatePattern(String guiType) {
        List<String> pattern = config.getStringList(guiType + ".pattern");
        if (pattern.isEmpty()) {
            plugin.getWrapper().logError("Pattern is empty for GUI: " + guiType);
            return false;
        }

        // Validate each row has exactly 9 characters
        for (String row : pattern) {
            if (row.length() != 9) {
                plugin.getWrapper().logError("Invalid pattern row length for GUI: " + guiType + 
                    ". Each row must be exactly 9 characters wide. Found: " + row.length());
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the entry straight from plugin.getConfig(), so it reflects the config as it is at call
     * time. Every '&' in the name and lore becomes '§', not only those followed by a colour code.
     * It returns null when the symbol has no entry.
     */
    public ItemStack getItem(String guiType, char symbol) {
        ConfigurationSection itemSection = plugin.getConfig()
            .getConfigurationSection("gui." + guiType + ".items." + symbol);
        if (itemSection == null) return null;
        
        Material material = Material.valueOf(itemSection.getString("material"));
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (itemSection.contains("name")) {
            meta.setDisplayName(itemSection.getString("name").replace("&", "§"));
        }
        
        if (itemSection.contains("lore")) {
            List<String> lore = itemSection.getStringList("lore").stream()
                .map(line -> line.replace("&", "§"))
                .toList();
            meta.setLore(lore);
        }
        
        item.setItemMeta(meta);
        return item;
    }
    
    // Convenience methods for common items
    public ItemStack getBorderItem() {
        return getItem("crafting", '#');
    }
    
    public ItemStack getCraftButtonItem() {
        return getItem("crafting", 'C');
    }
    
    public ItemStack getBackButtonItem() {
        return getItem("crafting", 'B');
    }
    
    /**
     * Re-reads the pattern on each call and returns -1 when the slot is not an 'R' slot. With 'R'
     * at 19, 20 and 21, slot 21 gives 2.
     */
    public int getRequirementIndex(int slot) {
        List<Integer> slots = getRequirementSlots();
        return slots.indexOf(slot);
    }
    
    public int getCurrencyIndex(int slot) {
        List<Integer> slots = getCurrencySlots();
        return slots.indexOf(slot);
    }

    public ItemStack getStationIcon(String stationId) {
        return getItem("stations", 'S');
    }

    public ItemStack getStationBorderItem() {
        return getItem("stations", '#');
    }
    
    /**
     * Returns station icon slots in row-major pattern order, with columns capped at 9.
     */
    public List<Integer> getStationSlots() {
        return getPatternSlots("stations", 'S');
    }

}
