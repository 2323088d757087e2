/*
 * Holds one craftable recipe read from a configuration section. The result is a vanilla material,
 * a YskLib item, or an ItemEdit item when the id starts with "itemedit:". The recipe also keeps
 * its item requirements and the money, PlayerPoints and XP-level costs summed from the requirement
 * list. Bad data never throws during loading; problems are collected as messages and turn the
 * result into a barrier item that describes them. When a player crafts, callers check
 * hasPermission and canAfford, then call takeCosts and executeReward, and the requirement display
 * methods build GUI icons comparing each cost with what the player holds.
 */
package org.obvoza.lamCrafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.obvoza.lamCrafting.gui.GUISettings;

public class Recipe {
    /**
     * Read when the recipe is constructed, so recipes can only be built after LamCrafting.onEnable
     * has set the instance.
     */
    private final LamCrafting plugin = LamCrafting.getInstance();
    private final String name;
    private Material material;
    private final List<String> lore;
    private final List<RequiredItem> requirements;
    private final boolean isCustomItem;
    private final String customItemId;
    private final boolean hasErrors;
    /**
     * Filled only during construction; a non-empty list sets hasErrors and makes createResultItem
     * return the error barrier.
     */
    private final List<String> errorMessages = new ArrayList<>();
    private final String permission;
    private final List<String> commands;
    private final boolean giveItem;
    /**
     * These three totals add up every requirement entry of their kind, e.g. two entries money: 10
     * and money: 5 give 15; zero means there is no cost of that kind.
     */
    private double moneyRequirement;
    private int pointsRequirement;
    private int levelRequirement;
    private final ItemStack result;

    /**
     * Turns each map in the requirements list into a RequiredItem, currency entries included;
     * getMaterialRequirements and getCurrencyRequirements later split them apart. Each map becomes
     * a temporary "temp" child of the parent section so RequiredItem can read it as a
     * ConfigurationSection, and that child is removed after each entry. A recipe with no
     * requirements key gets an empty list.
     */
    private List<RequiredItem> loadRequirements(ConfigurationSection section) {
        List<RequiredItem> reqs = new ArrayList<>();
        if (section.contains("requirements")) {
            List<Map<?, ?>> reqList = section.getMapList("requirements");
            for (Map<?, ?> reqMap : reqList) {
                ConfigurationSection reqSection = section.getParent()
                    .createSection("temp", reqMap);
                reqs.add(new RequiredItem(reqSection));
                section.getParent().set("temp", null);
            }
        }
        return reqs;
    }
    
    public Recipe(ConfigurationSection section, GUISettings guiSettings, String defaultPermission) throws IllegalArgumentException {
        this.name = section.getString("name");
        this.lore = section.getStringList("lore").stream()
            .map(line -> ChatColor.translateAlternateColorCodes('&', line))
            .collect(Collectors.toList());
        // A recipe-level permission overrides the station default; when both are absent, anyone
        // may craft.
        this.permission = section.getString("permission", defaultPermission);
        this.customItemId = section.getString("custom_item");
        // Any custom_item key makes the result come from a custom item lookup instead of the
        // material key.
        this.isCustomItem = customItemId != null;

        // Only the first currency key of each entry counts, checked in the order money,
        // player_points, xp_level; entries with none of these keys are item requirements and add
        // nothing here.
        if (section.contains("requirements")) {
            List<Map<?, ?>> reqList = section.getMapList("requirements");
            for (Map<?, ?> reqMap : reqList) {
                ConfigurationSection reqSection = section.getParent()
                    .createSection("temp", reqMap);
                
                if (reqSection.contains("money")) {
                    moneyRequirement += reqSection.getDouble("money");
                } else if (reqSection.contains("player_points")) {
                    pointsRequirement += reqSection.getInt("player_points");
                } else if (reqSection.contains("xp_level")) {
                    levelRequirement += reqSection.getInt("xp_level");
                }
            }
        }

        if (isCustomItem) {
            ItemStack customItem;
            // The 9-character "itemedit:" prefix is stripped, so "itemedit:ruby_sword" looks up
            // "ruby_sword". Without ItemEdit, both the ItemEdit error and the generic missing-item
            // error below are recorded.
            if (customItemId.startsWith("itemedit:")) {
                plugin.getWrapper().logDebug("Loading ItemEdit item: " + customItemId);
                String itemId = customItemId.substring(9);
                if (plugin.hasItemEdit()) {
                    customItem = plugin.getItemEditManager().getItem(itemId);
                } else {
                    errorMessages.add("ItemEdit support not available for item: " + itemId);
                    customItem = null;
                }
                if (customItem == null) {
                    plugin.getWrapper().logWarn("ItemEdit item not found: " + itemId);
                } else {
                    plugin.getWrapper().logDebug("Successfully loaded ItemEdit item: " + itemId);
                }
            } else {
                customItem = plugin.getWrapper().getItem(customItemId);
            }

            if (customItem == null) {
                errorMessages.add("Missing custom item: " + customItemId);
                // BARRIER keeps material non-null so later code can still build an item; hasErrors
                // will be true because an error was just recorded.
                this.material = Material.BARRIER;
            } else {
                this.material = customItem.getType();
            }
        } else {
            String materialName = section.getString("material");
            try {
                // Material names are upper-cased, so "diamond_sword" works. A missing material key
                // gives a null name, and the resulting exception is also caught here and recorded
                // as an invalid material.
                this.material = Material.valueOf(materialName.toUpperCase());
            } catch (Exception e) {
                errorMessages.add("Invalid material: " + materialName);
                this.material = Material.BARRIER;
            }
        }

        this.requirements = loadRequirements(section);
        // Computed after every lookup that can add an error; the commands and give_item settings
        // read later never add errors.
        this.hasErrors = !errorMessages.isEmpty();
        
        if (hasErrors) {
            plugin.getWrapper().logWarn("Recipe has errors:");
            for (String error : errorMessages) {
                plugin.getWrapper().logWarn("- " + error);
            }
        }

        this.commands = section.getStringList("commands");
        // give_item defaults to true, so a recipe gives its result unless it turns that off, e.g.
        // to reward by commands only.
        this.giveItem = section.getBoolean("give_item", true);

        this.result = createResultItem();
    }

    /**
     * Builds the item handed to the player, checking cases in this order. Recorded errors come
     * first and yield a barrier listing each message. Next, a custom item is looked up again on
     * every call, so changes to YskLib or ItemEdit items show up, and a failed lookup yields a
     * "Missing Item" barrier. Otherwise a plain item of the configured material is made.
     */
    public ItemStack createResultItem() {
        if (hasErrors) {
            ItemStack errorItem = new ItemStack(Material.BARRIER);
            ItemMeta meta = errorItem.getItemMeta();
            meta.setDisplayName("§c§lRecipe Error");
            List<String> errorLore = new ArrayList<>();
            errorLore.add("§cThis recipe has the following errors:");
            for (String error : errorMessages) {
                errorLore.add("§7- §c" + error);
            }
            errorLore.add("");
            errorLore.add("§cPlease contact an administrator");
            meta.setLore(errorLore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            errorItem.setItemMeta(meta);
            return errorItem;
        }

        if (isCustomItem) {
            ItemStack customItem;
            if (customItemId.startsWith("itemedit:")) {
                String itemId = customItemId.substring(9);
                customItem = plugin.getItemEditManager().getItem(itemId);
            } else {
                customItem = plugin.getWrapper().getItem(customItemId);
            }

            if (customItem == null) {
                plugin.getWrapper().logError("Custom item not found: " + customItemId);
                ItemStack errorItem = new ItemStack(Material.BARRIER);
                ItemMeta meta = errorItem.getItemMeta();
                meta.setDisplayName("§c§lError: Missing Item");
                meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
                meta.setLore(Arrays.asList(
                    "§7Custom item not found:",
                    "§7" + customItemId,
                    "",
                    "§cPlease contact an administrator"
                ));
                errorItem.setItemMeta(meta);
                return errorItem;
            }

            // With no name and no lore override, the custom item is returned as a copy with its
            // own meta untouched, so HIDE_ATTRIBUTES is not added in this case.
            if (name == null && lore.isEmpty()) {
                return customItem.clone();
            }

            ItemStack modifiedItem = customItem.clone();
            ItemMeta meta = modifiedItem.getItemMeta();

            if (name != null) {
                // Every "&" becomes "§" whatever follows it, unlike the
                // translateAlternateColorCodes used for lore.
                meta.setDisplayName(name.replace("&", "§"));
            }

            if (!lore.isEmpty()) {
                meta.setLore(lore);
            }

            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
            modifiedItem.setItemMeta(meta);
            return modifiedItem;
        }

        ItemStack result = new ItemStack(material);
        ItemMeta meta = result.getItemMeta();
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        
        if (name != null) {
            meta.setDisplayName(name.replace("&", "§"));
        } else {
            // Without a configured name the material name is title-cased, e.g. DIAMOND_SWORD
            // becomes "diamond sword" and then "Diamond Sword", shown after a §r reset prefix.
            String materialName = material.name()
                .toLowerCase()
                .replace('_', ' ');
            materialName = Arrays.stream(materialName.split(" "))
                .map(word -> word.substring(0, 1).toUpperCase() + word.substring(1))
                .collect(Collectors.joining(" "));
            meta.setDisplayName("§r" + materialName);
        }
        
        if (!lore.isEmpty()) {
            meta.setLore(lore);
        }
        result.setItemMeta(meta);

        return result;
    }

    /**
     * Builds the icon shown in menus. Unlike createResultItem, it ignores recorded errors and
     * falls back to a plain barrier when a custom item is missing. The lore is always replaced by
     * the recipe lore, so an empty recipe lore clears the item's own lore.
     */
    public ItemStack createDisplayItem() {
        ItemStack item;
        if (isCustomItem) {
            if (customItemId.startsWith("itemedit:")) {
                item = plugin.getItemEditManager().getItem(customItemId.substring(9));
            } else {
                item = plugin.getWrapper().getItem(customItemId);
            }
            if (item == null) {
                item = new ItemStack(Material.BARRIER);
            }
        } else {
            item = new ItemStack(material);
        }

        ItemMeta meta = item.getItemMeta();
        if (name != null) {
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        }
        meta.setLore(new ArrayList<>(lore));
        item.setItemMeta(meta);

        return item;
    }

    public List<RequiredItem> getRequirements() {
        return requirements;
    }

    public String getName() {
        return name;
    }

    public boolean hasErrors() {
        return hasErrors;
    }

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    /**
     * A null permission lets anyone craft; otherwise the player must hold that node.
     */
    public boolean hasPermission(Player player) {
        if (permission != null && !player.hasPermission(permission)) {
            return false;
        }
        return true;
    }

    public String getPermission() {
        // "None" is for display only; hasPermission checks the field itself.
        return permission != null ? permission : "None";
    }

    /**
     * Adds the result to the inventory first. Each command then runs as the console, in list
     * order, one tick later through the global region scheduler, with {player} replaced by the
     * player's name and {uuid} by their UUID.
     */
    public void executeReward(Player player) {
        if (giveItem) {
            player.getInventory().addItem(createResultItem());
        }

        if (!commands.isEmpty()) {
            plugin.getServer().getGlobalRegionScheduler().runDelayed(plugin, task -> {
                for (String command : commands) {
                    String parsedCommand = command
                        .replace("{player}", player.getName())
                        .replace("{uuid}", player.getUniqueId().toString());
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsedCommand);
                }
            }, 1);
        }
    }

    /**
     * A money cost is checked only while the Vault economy is available, and a points cost only
     * while PlayerPoints is; without that plugin the cost does not block crafting. XP levels are
     * always checked, e.g. level 4 against a requirement of 5 fails.
     */
    public boolean canAfford(Player player) {
        if (moneyRequirement > 0 && plugin.hasVault() &&
            !plugin.getVaultManager().hasMoney(player, moneyRequirement)) {
            return false;
        }
        
        if (pointsRequirement > 0 && plugin.hasPlayerPoints() && 
            !plugin.getPlayerPointsManager().hasPoints(player, pointsRequirement)) {
            return false;
        }
        
        if (levelRequirement > 0 && player.getLevel() < levelRequirement) {
            return false;
        }
        
        return true;
    }

    /**
     * Meant to run after canAfford. Levels are clamped at zero, e.g. level 3 minus a cost of 5
     * leaves 0; money and points are taken only when their plugin is available, matching
     * canAfford.
     */
    public void takeCosts(Player player) {
        if (levelRequirement > 0) {
            int currentLevel = player.getLevel();
            int newLevel = Math.max(0, currentLevel - levelRequirement);
            player.setLevel(newLevel);
        }
        
        if (moneyRequirement > 0 && plugin.hasVault()) {
            plugin.getVaultManager().takeMoney(player, moneyRequirement);
        }
        
        if (pointsRequirement > 0 && plugin.hasPlayerPoints()) {
            plugin.getPlayerPointsManager().takePoints(player, pointsRequirement);
        }

    }

    public double getMoneyRequirement() {
        return moneyRequirement;
    }

    public int getPointsRequirement() {
        return pointsRequirement;
    }

    public int getLevelRequirement() {
        return levelRequirement;
    }

    /**
     * Picks the icon for one requirement entry: any currency key wins, then custom_item, then
     * material; the item amount defaults to 1.
     */
    public ItemStack createRequirementDisplay(ConfigurationSection section, Player player) {
        // Handle currency requirements
        if (isCurrencyRequirement(section)) {
            return createCurrencyDisplay(section, player);
        }

        String customItemId = section.getString("custom_item");
        if (customItemId != null) {
            return createCustomItemDisplay(customItemId, section.getInt("amount", 1), player);
        }

        return createMaterialDisplay(section, player);
    }

    private boolean isCurrencyRequirement(ConfigurationSection section) {
        return section.contains("money") || 
            section.contains("player_points") || 
            section.contains("xp_level");
    }

    private ItemStack createCurrencyDisplay(ConfigurationSection section, Player player) {
        // Each currency reads its icon settings from gui.crafting.currency.money, .points or
        // .xp_level in the main config; a missing section gives a bare barrier.
        ConfigurationSection currencyConfig = getCurrencyConfig(section);
        if (currencyConfig == null) return new ItemStack(Material.BARRIER);

        // Material names are case-insensitive; an unknown name shows as a barrier.
        Material material;
        try {
            material = Material.valueOf(currencyConfig.getString("material", "PAPER").toUpperCase());
        } catch (IllegalArgumentException e) {
            material = Material.BARRIER;
        }
        ItemStack display = new ItemStack(material);
        ItemMeta meta = display.getItemMeta();

        // Set name
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&',
            currencyConfig.getString("name", "&cUndefined Currency")));

        // Process lore with replacements
        double balance = getCurrencyBalance(section, player);
        // balance, required and hasEnough fill the {balance}, {amount} and {has_enough}
        // placeholders in each configured lore line before colour codes are translated.
        double required = getCurrencyAmount(section);
        boolean hasEnough = hasCurrency(section, player);

        List<String> lore = currencyConfig.getStringList("lore").stream()
            .map(line -> replaceCurrencyPlaceholders(line, required, balance, hasEnough, currencyConfig))
            .map(line -> ChatColor.translateAlternateColorCodes('&', line))
            .collect(Collectors.toList());

        meta.setLore(lore);
        display.setItemMeta(meta);
        return display;
    }

    /**
     * This method and getCurrencyRequirements split the same requirements with opposite
     * isCurrencyRequirement filters, so every entry lands in exactly one of the two lists.
     */
    public List<ConfigurationSection> getMaterialRequirements() {
        return requirements.stream()
            .map(RequiredItem::getSection)
            .filter(section -> !isCurrencyRequirement(section))
            .collect(Collectors.toList());
    }

    public List<ConfigurationSection> getCurrencyRequirements() {
        return requirements.stream()
            .map(RequiredItem::getSection)
            .filter(this::isCurrencyRequirement)
            .collect(Collectors.toList());
    }

    /**
     * Money reads as 0 when Vault is unavailable, so the icon shows a zero balance instead of
     * failing.
     */
    private double getCurrencyBalance(ConfigurationSection section, Player player) {
        if (section.contains("money")) {
            return plugin.hasVault() ? plugin.getVaultManager().getBalance(player) : 0;
        } else if (section.contains("player_points")) {
            return plugin.getPlayerPointsManager().getPoints(player);
        } else if (section.contains("xp_level")) {
            return player.getLevel();
        }
        return 0;
    }

    /**
     * Uses the same money, player_points, xp_level order as the constructor, so an entry with
     * several keys is shown by its first one.
     */
    private double getCurrencyAmount(ConfigurationSection section) {
        if (section.contains("money")) {
            return section.getDouble("money");
        } else if (section.contains("player_points")) {
            return section.getInt("player_points");
        } else if (section.contains("xp_level")) {
            return section.getInt("xp_level");
        }
        return 0;
    }

    /**
     * Without Vault, a money requirement counts as not met for display.
     */
    private boolean hasCurrency(ConfigurationSection section, Player player) {
        if (section.contains("money")) {
            return plugin.hasVault() && plugin.getVaultManager().hasMoney(player, section.getDouble("money"));
        } else if (section.contains("player_points")) {
            return plugin.getPlayerPointsManager().hasPoints(player, section.getInt("player_points"));
        } else if (section.contains("xp_level")) {
            return player.getLevel() >= section.getInt("xp_level");
        }
        return false;
    }

    /**
     * Amounts and balances are printed with no decimals and rounded half up, e.g. 99.6 becomes
     * "100"; the symbol defaults to empty, and the colours default to &a and &c.
     */
    private String replaceCurrencyPlaceholders(String text, double amount, double balance,
                                             boolean hasEnough, ConfigurationSection currencyConfig) {
        String symbol = currencyConfig.getString("symbol", "");
        String hasEnoughColor = currencyConfig.getString("has_enough", "&a");
        String notEnoughColor = currencyConfig.getString("not_enough", "&c");

        return text
            .replace("{amount}", String.format("%.0f", amount))
            .replace("{balance}", String.format("%.0f", balance))
            .replace("{symbol}", symbol)
            .replace("{has_enough}", hasEnough ? hasEnoughColor : notEnoughColor);
    }

    /**
     * Shows a copy of the custom item at the required stack size, with a held/required line added
     * below its existing lore and separated by a blank line when that lore is present.
     */
    private ItemStack createCustomItemDisplay(String customItemId, int amount, Player player) {
        ItemStack customItem;
        if (customItemId.startsWith("itemedit:")) {
            String itemId = customItemId.substring(9);
            customItem = plugin.getItemEditManager().getItem(itemId);
        } else {
            customItem = plugin.getWrapper().getItem(customItemId);
        }

        if (customItem == null) {
            plugin.getWrapper().logWarn("Failed to get custom item: " + customItemId);
            ItemStack errorItem = new ItemStack(Material.BARRIER);
            ItemMeta meta = errorItem.getItemMeta();
            meta.setDisplayName("§cMissing Item: " + customItemId);
            errorItem.setItemMeta(meta);
            return errorItem;
        }

        ItemStack display = customItem.clone();
        display.setAmount(amount);

        ItemMeta meta = display.getItemMeta();
        List<String> lore = meta.getLore();
        if (lore == null) lore = new ArrayList<>();

        if (!lore.isEmpty()) {
            lore.add("");
        }

        // countItems gets the full id with its prefix and strips the prefix itself.
        int playerAmount = countItems(player, customItemId);
        boolean hasEnough = playerAmount >= amount;
        // Prints the amount held first, then the required amount, e.g. "Required: 5/3" when 5 are
        // carried and 3 are needed.
        lore.add(ChatColor.GRAY + "Required: " + (hasEnough? ChatColor.GREEN : ChatColor.RED) + playerAmount + "/" + amount);
        meta.setLore(lore);
        display.setItemMeta(meta);

        return display;
    }

    private ConfigurationSection getCurrencyConfig(ConfigurationSection section) {
        if (section.contains("money")) {
            return plugin.getConfig().getConfigurationSection("gui.crafting.currency.money");
        } else if (section.contains("player_points")) {
            return plugin.getConfig().getConfigurationSection("gui.crafting.currency.points");
        } else if (section.contains("xp_level")) {
            return plugin.getConfig().getConfigurationSection("gui.crafting.currency.xp_level");
        }
        return null;
    }

    /**
     * Builds an icon for a vanilla item requirement. The lore is a blank line and then a line from
     * gui.crafting.requirement_display.format; with the default format, holding 2 of a required 5
     * gives "&7Required: &c2 &7/ &f5" before colour translation. A missing material gives a
     * "Missing Material" barrier and an unknown one gives an "Invalid Material" barrier.
     */
    private ItemStack createMaterialDisplay(ConfigurationSection section, Player player) {
        String materialName = section.getString("material");
        int amount = section.getInt("amount", 1);

        if (materialName == null) {
            ItemStack errorItem = new ItemStack(Material.BARRIER);
            ItemMeta meta = errorItem.getItemMeta();
            meta.setDisplayName("§c§lMissing Material");
            meta.setLore(Arrays.asList("§7No material specified"));
            errorItem.setItemMeta(meta);
            return errorItem;
        }

        try {
            Material material = Material.valueOf(materialName.toUpperCase());
            ItemStack display = new ItemStack(material, amount);
            ItemMeta meta = display.getItemMeta();

            String displayName = section.getString("display_name");
            if (displayName != null) {
                meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', displayName));
            }

            List<String> lore = new ArrayList<>();
            lore.add("");

            String format = plugin.getConfig().getString("gui.crafting.requirement_display.format",
                "&7Required: {has_enough}{current} &7/ &f{amount}");
            String hasEnough = plugin.getConfig().getString("gui.crafting.requirement_display.has_enough", "&a");
            String notEnough = plugin.getConfig().getString("gui.crafting.requirement_display.not_enough", "&c");

            int playerAmount = getPlayerItemCount(material, player);
            
            String formattedLine = format
                .replace("{current}", String.valueOf(playerAmount))
                .replace("{amount}", String.valueOf(amount))
                .replace("{has_enough}", playerAmount >= amount ? hasEnough : notEnough);

            lore.add(ChatColor.translateAlternateColorCodes('&', formattedLine));
            meta.setLore(lore);
            display.setItemMeta(meta);

            return display;
        } catch (IllegalArgumentException e) {
            ItemStack errorItem = new ItemStack(Material.BARRIER);
            ItemMeta meta = errorItem.getItemMeta();
            meta.setDisplayName("§c§lInvalid Material");
            meta.setLore(Arrays.asList("§7" + materialName));
            errorItem.setItemMeta(meta);
            return errorItem;
        }
    }

    /**
     * Counts by material alone, so renamed or custom items of the same type are included.
     */
    private int getPlayerItemCount(Material material, Player player) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == material) {
                count += item.getAmount();
            }
        }
        return count;
    }

    /**
     * Adds up the stack sizes of matching items. When ItemEdit is available, an ItemEdit id is
     * matched by ItemEditManager; otherwise, including an itemedit: id without ItemEdit, the full
     * id goes to the wrapper's custom item check.
     */
    public int countItems(Player player, String customItemId) {
        int count = 0;
        ItemStack[] contents = player.getInventory().getContents();
        
        for (ItemStack item : contents) {
            if (item == null) continue;
    
            if (customItemId.startsWith("itemedit:") && plugin.hasItemEdit()) {
                String itemId = customItemId.substring(9);
                if (plugin.getItemEditManager().isItem(item, itemId)) {
                    count += item.getAmount();
                }
            } else {
                if (plugin.getWrapper().isCustomItem(item, customItemId)) {
                    count += item.getAmount();
                }
            }
        }
        return count;
    }
}
