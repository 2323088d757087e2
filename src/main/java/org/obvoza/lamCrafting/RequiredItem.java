/*
 * Turns one requirement entry from a config section into either a currency requirement (money,
 * player points or XP level) or an item requirement (a vanilla material or a custom item looked up
 * by id). For a player, it builds the icon to show, checks whether the requirement is met, and
 * removes the items. The constructor settles the kind once and stores a material, a display name
 * and a custom-item flag. The currency kind is read again from the stored section on every call.
 * Custom items are looked up again on every call, so an id that later goes missing shows as a
 * barrier and fails the check.
 */
package org.obvoza.lamCrafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class RequiredItem {
    /**
     * Kept after construction because the currency methods and isCurrencyRequirement read their
     * keys from it again on each call.
     */
    private final ConfigurationSection section;
    private final Material material;
    private final String customItemId;
    private final int amount;
    private final String displayName;
    private final boolean isCustomItem;

    public RequiredItem(ConfigurationSection section) {
        this.section = section;
        // Defaults to 1 when the key is absent; currency requirements keep their own cost under
        // their own key, so this value only matters for items.
        this.amount = section.getInt("amount", 1);

        String tempDisplayName = null;
        // Starts as BARRIER so every branch below that does not find a usable material still
        // leaves a visible error icon.
        Material tempMaterial = Material.BARRIER;
        String tempCustomItemId = null;
        boolean tempIsCustomItem = false;

        // Check if this is a currency requirement first
        if (!section.contains("money") && !section.contains("player_points") && !section.contains("xp_level")) {
            // Not a currency requirement, continue with normal item parsing
            if (section.contains("custom_item")) {
                // A custom_item key wins over a material key when both are present, and material
                // stays BARRIER in that case.
                tempIsCustomItem = true;
                tempCustomItemId = section.getString("custom_item");
                // May be null; the display path for custom items uses the item's own meta and
                // never reads this name.
                tempDisplayName = section.getString("display_name");
            } else if (section.contains("material")) {
                String materialName = section.getString("material");
                try {
                    // Upper-casing makes config names case-insensitive, e.g. "diamond_sword"
                    // becomes DIAMOND_SWORD.
                    tempMaterial = Material.valueOf(materialName.toUpperCase());
                    // The fallback name only capitalises the first character and keeps
                    // underscores, so "diamond_sword" becomes "Diamond_sword".
                    tempDisplayName = section.getString("display_name",
                            materialName.substring(0, 1).toUpperCase() + materialName.substring(1).toLowerCase());
                } catch (IllegalArgumentException e) {
                    tempMaterial = Material.BARRIER;
                    tempDisplayName = "§c§lInvalid Material: " + materialName;
                }
            } else {
                tempMaterial = Material.BARRIER;
                tempDisplayName = "§c§lInvalid Configuration";
            }
        } else {
            // This is a currency requirement
            if (section.contains("money") && !LamCrafting.getInstance().hasVault()) {
                tempMaterial = Material.BARRIER;
                tempDisplayName = "§c§lMissing Vault";
            } else if (section.contains("player_points") && !LamCrafting.getInstance().hasPlayerPoints()) {
                tempMaterial = Material.BARRIER;
                tempDisplayName = "§c§lMissing PlayerPoints";
            } else {
                // Set appropriate material for currency requirement
                if (section.contains("money")) {
                    // hasRequiredItems relies on these three materials, together with the section
                    // key, to recognise which currency check to run.
                    tempMaterial = Material.GOLD_INGOT;
                    tempDisplayName = "§6Money Requirement";
                } else if (section.contains("player_points")) {
                    tempMaterial = Material.EMERALD;
                    tempDisplayName = "§aPlayer Points Requirement";
                } else if (section.contains("xp_level")) {
                    tempMaterial = Material.EXPERIENCE_BOTTLE;
                    tempDisplayName = "§eExperience Level Requirement";
                }
            }
        }

        // The fields are final, so the temporaries let every branch above choose values before the
        // single assignment.
        this.material = tempMaterial;
        this.customItemId = tempCustomItemId;
        this.displayName = tempDisplayName;
        this.isCustomItem = tempIsCustomItem;
    }

    // Copy constructor
    public RequiredItem(RequiredItem source) {
        // The copy shares the same section object rather than a copy of it, so both instances read
        // the same currency keys.
        this.section = source.getSection();
        this.material = source.getMaterial();
        this.amount = source.getAmount();
        this.displayName = source.getDisplayName();
        this.isCustomItem = source.isCustomItem();
        this.customItemId = source.getCustomItemId();
    }


    /**
     * Currency requirements are handed off entirely. Items get an icon of the required stack size
     * with a "have / need" lore line appended that is green when enough is held and red otherwise.
     */
    public ItemStack createDisplayItem(Player player) {
        if (isCurrencyRequirement()) {
            return createCurrencyDisplayItem(player);
        }

        ItemStack display;
        if (isCustomItem) {
            ItemStack customItem;
            if (customItemId.startsWith("itemedit:")) {
                // 9 is the length of the "itemedit:" prefix, so "itemedit:ruby" looks up "ruby" in
                // the ItemEdit manager; other ids go to the YskLib item library.
                String itemId = customItemId.substring(9);
                customItem = LamCrafting.getInstance().getItemEditManager().getItem(itemId);
            } else {
                customItem = LamCrafting.getInstance().getWrapper().getItem(customItemId);
            }

            if (customItem == null) {
                // Create an error display item if custom item is missing
                ItemStack errorItem = new ItemStack(Material.BARRIER);
                ItemMeta meta = errorItem.getItemMeta();
                meta.setDisplayName("§c§lMissing Item");
                List<String> lore = new ArrayList<>();
                lore.add("§7Custom item not found:");
                lore.add("§7" + customItemId);
                lore.add("");
                lore.add("§7Required: §f" + amount);
                meta.setLore(lore);
                // The barrier still shows the required amount as its stack size so the icon
                // matches the lore.
                errorItem.setAmount(amount);
                errorItem.setItemMeta(meta);
                return errorItem;
            }
            // Cloned so that the stack size and lore set below do not alter the stack the library
            // returned.
            display = customItem.clone();
            display.setAmount(amount);
        } else {
            display = new ItemStack(material, amount);
            ItemMeta meta = display.getItemMeta();
            if (displayName != null) {
                // Use the text from the config in white, translating & color codes
                meta.setDisplayName("§f" + displayName.replace("&", "§"));
            } else {
                // For non-custom items without names, use capitalized material name in white
                String materialName = material.name()
                        .toLowerCase()
                        .replace('_', ' ');
                // Capitalize each word
                materialName = Arrays.stream(materialName.split(" "))
                        .map(word -> word.substring(0, 1).toUpperCase() + word.substring(1))
                        .collect(Collectors.joining(" "));
                meta.setDisplayName("§f" + materialName); // §f for white color
            }
            display.setItemMeta(meta);
        }

        ItemMeta meta = display.getItemMeta();
        // Lore that the custom item already has is kept, and the requirement lines are appended
        // after a blank separator line.
        List<String> lore = meta.hasLore() ? meta.getLore() : new ArrayList<>();
        if (lore == null) {
            lore = new ArrayList<>();
        }

        lore.add("");
        int playerAmount = getPlayerItemCount(player);
        // Example: holding 5 when 3 are needed shows "5 / 3" in green; holding 2 shows "2 / 3" in
        // red.
        if (playerAmount >= amount) {
            lore.add("§7Required: §a" + playerAmount + " §7/ §f" + amount);
        } else {
            lore.add("§7Required: §c" + playerAmount + " §7/ §f" + amount);
        }

        meta.setLore(lore);
        display.setItemMeta(meta);
        return display;
    }

    /**
     * The look of the icon (material, name and lore template) comes from
     * gui.crafting.currency.money, .points or .xp_level in the main config, and the player's
     * balance and the cost fill the template.
     */
    private ItemStack createCurrencyDisplayItem(Player player) {
        LamCrafting plugin = LamCrafting.getInstance();
        ConfigurationSection currencyConfig = null;
        String type = "";
        double balance = 0;
        double requiredAmount = 0;
        boolean hasEnough = false;

        if (section.contains("money")) {
            currencyConfig = plugin.getConfig().getConfigurationSection("gui.crafting.currency.money");
            type = "money";
            // Without Vault the balance shows as 0, and hasEnough stays false whatever the cost.
            balance = plugin.hasVault() ? plugin.getVaultManager().getBalance(player) : 0;
            requiredAmount = section.getDouble("money");
            hasEnough = plugin.hasVault() && plugin.getVaultManager().hasMoney(player, requiredAmount);
        } else if (section.contains("player_points")) {
            currencyConfig = plugin.getConfig().getConfigurationSection("gui.crafting.currency.points");
            type = "points";
            balance = plugin.getPlayerPointsManager().getPoints(player);
            // Point costs are read as whole numbers, and hasPoints is given the same int.
            requiredAmount = section.getInt("player_points");
            hasEnough = plugin.getPlayerPointsManager().hasPoints(player, (int) requiredAmount);
        } else if (section.contains("xp_level")) {
            currencyConfig = plugin.getConfig().getConfigurationSection("gui.crafting.currency.xp_level");
            type = "xp_level";
            balance = player.getLevel();
            requiredAmount = section.getInt("xp_level");
            hasEnough = player.getLevel() >= requiredAmount;
        }

        // Without a matching config section the icon is a bare barrier with no name or lore.
        if (currencyConfig == null) {
            return new ItemStack(Material.BARRIER);
        }

        // Material names are case-insensitive; an unknown name shows as a barrier.
        Material material;
        try {
            // PAPER is used when the config names no material, and an unknown name falls back to
            // BARRIER.
            material = Material.valueOf(currencyConfig.getString("material", "PAPER").toUpperCase());
        } catch (IllegalArgumentException e) {
            material = Material.BARRIER;
        }
        ItemStack display = new ItemStack(material);
        ItemMeta meta = display.getItemMeta();

        // Set name with color codes
        String name = currencyConfig.getString("name", "&cUndefined Currency");
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));

        // Create final copies of variables for lambda use
        final double finalBalance = balance;
        final boolean finalHasEnough = hasEnough;
        // Placeholders are replaced before "&" codes are translated, so the configured colours
        // that {has_enough} inserts, such as "&a", become real colours too.
        final double finalRequiredAmount = requiredAmount;

        // Set lore
        List<String> lore = currencyConfig.getStringList("lore").stream()
                .map(line -> replacePlaceholders(line, finalRequiredAmount, finalBalance, finalHasEnough))
                .map(line -> ChatColor.translateAlternateColorCodes('&', line))
                .collect(Collectors.toList());

        meta.setLore(lore);
        display.setItemMeta(meta);
        return display;
    }

    /**
     * Looks up the same currency config section again to read the symbol and the two colour
     * strings. The numbers are rounded with "%.0f", so 1234.56 shows as "1235" with no grouping.
     */
    private String replacePlaceholders(String text, double amount, double balance, boolean hasEnough) {
        ConfigurationSection currencyConfig = null;
        if (section.contains("money")) {
            currencyConfig = LamCrafting.getInstance().getConfig().getConfigurationSection("gui.crafting.currency.money");
        } else if (section.contains("player_points")) {
            currencyConfig = LamCrafting.getInstance().getConfig().getConfigurationSection("gui.crafting.currency.points");
        } else if (section.contains("xp_level")) {
            currencyConfig = LamCrafting.getInstance().getConfig().getConfigurationSection("gui.crafting.currency.xp_level");
        }

        if (currencyConfig == null) return text;

        // The symbol defaults to empty, so "{symbol}" simply disappears when it is not configured.
        String symbol = currencyConfig.getString("symbol", "");
        String hasEnoughColor = currencyConfig.getString("has_enough", "&a");
        String notEnoughColor = currencyConfig.getString("not_enough", "&c");

        return text.replace("{amount}", String.format("%.0f", amount))
                .replace("{balance}", String.format("%.0f", balance))
                .replace("{has_enough}", hasEnough ? hasEnoughColor : notEnoughColor)
                .replace("{symbol}", symbol);
    }

    /**
     * Sums the stack sizes across the whole inventory contents. Custom items match by isSimilar,
     * which ignores stack size. Plain materials match by type only, so renamed stacks of that type
     * are counted too.
     */
    private int getPlayerItemCount(Player player) {
        int count = 0;
        if (isCustomItem) {
            ItemStack customItem;
            if (customItemId.startsWith("itemedit:")) {
                String itemId = customItemId.substring(9);
                customItem = LamCrafting.getInstance().getItemEditManager().getItem(itemId);
            } else {
                customItem = LamCrafting.getInstance().getWrapper().getItem(customItemId);
            }
            // A custom item that cannot be resolved counts as zero held.
            if (customItem == null) return 0;
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && item.isSimilar(customItem)) {
                    count += item.getAmount();
                }
            }
        } else {
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && item.getType() == material) {
                    count += item.getAmount();
                }
            }
        }
        return count;
    }

    /**
     * The currency and custom-item checks log each step through the wrapper's debug log. The first
     * rule that applies decides the result.
     */
    public boolean hasRequiredItems(Player player) {
        LamCrafting plugin = LamCrafting.getInstance();

        // A currency requirement whose plugin is missing fails at once, before any manager is
        // touched.
        if (section.contains("money") && !plugin.hasVault()) {
            plugin.getWrapper().logDebug("[DEBUG] Money requirement found but Vault is missing");
            return false;
        }
        if (section.contains("player_points") && !plugin.hasPlayerPoints()) {
            plugin.getWrapper().logDebug("[DEBUG] PlayerPoints requirement found but PlayerPoints is missing");
            return false;
        }

        // Check money requirement
        if (material == Material.GOLD_INGOT && customItemId == null && section.contains("money")) {
            double cost = section.getDouble("money");
            boolean hasMoney = plugin.getVaultManager().hasMoney(player, cost);
            plugin.getWrapper().logDebug("[DEBUG] Money check - Required: " + cost
                    + ", Has: " + plugin.getVaultManager().getBalance(player)
                    + ", Result: " + hasMoney);
            return hasMoney;
        }

        // Check player points requirement
        if (material == Material.EMERALD && customItemId == null && section.contains("player_points")) {
            int cost = section.getInt("player_points");
            boolean hasPoints = plugin.getPlayerPointsManager().hasPoints(player, cost);
            plugin.getWrapper().logDebug("[DEBUG] Points check - Required: " + cost
                    + ", Has: " + plugin.getPlayerPointsManager().getPoints(player)
                    + ", Result: " + hasPoints);
            return hasPoints;
        }

        // Check exp level requirement
        if (material == Material.EXPERIENCE_BOTTLE && customItemId == null && section.contains("xp_level")) {
            int cost = section.getInt("xp_level");
            boolean hasLevel = player.getLevel() >= cost;
            plugin.getWrapper().logDebug("[DEBUG] Level check - Required: " + cost
                    + ", Has: " + player.getLevel()
                    + ", Result: " + hasLevel);
            return hasLevel;
        }

        // Check custom item or regular item
        if (isCustomItem) {
            ItemStack customItem;
            if (customItemId.startsWith("itemedit:")) {
                String itemId = customItemId.substring(9);
                customItem = plugin.getItemEditManager().getItem(itemId);
                plugin.getWrapper().logDebug("[DEBUG] ItemEdit item check - ID: " + itemId + ", Found: " + (customItem != null));
            } else {
                customItem = plugin.getWrapper().getItem(customItemId);
                plugin.getWrapper().logDebug("[DEBUG] Custom item check - ID: " + customItemId + ", Found: " + (customItem != null));
            }

            if (customItem == null) return false;

            int found = 0;
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && item.isSimilar(customItem)) {
                    found += item.getAmount();
                    plugin.getWrapper().logDebug("[DEBUG] Custom item match found - Amount: " + item.getAmount() + ", Total: " + found);
                    // Returns as soon as enough matching stacks are seen, so later slots are not
                    // scanned.
                    if (found >= amount) return true;
                }
            }
            plugin.getWrapper().logDebug("[DEBUG] Custom item check failed - Found: " + found + ", Required: " + amount);
            return false;
        }

        // Regular item check
        boolean result = player.getInventory().containsAtLeast(new ItemStack(material), amount);
        plugin.getWrapper().logDebug("[DEBUG] Regular item check - Type: " + material + ", Required: " + amount + ", Result: " + result);
        return result;
    }

    /**
     * Takes up to the required amount without checking beforehand, so hasRequiredItems is the call
     * that decides whether this should run.
     */
    public void removeItems(Player player) {
        if (isCustomItem) {
            ItemStack customItem;
            if (customItemId.startsWith("itemedit:")) {
                String itemId = customItemId.substring(9);
                customItem = LamCrafting.getInstance().getItemEditManager().getItem(itemId);
            } else {
                customItem = LamCrafting.getInstance().getWrapper().getItem(customItemId);
            }
            if (customItem == null) return;

            int remaining = amount;
            ItemStack[] contents = player.getInventory().getContents();

            // Walks the slots in order and stops once nothing remains. With amount 10 and stacks
            // of 4 and 64, the first slot is cleared (6 left) and the second drops to 58.
            for (int i = 0; i < contents.length && remaining > 0; i++) {
                ItemStack item = contents[i];
                if (item != null && item.isSimilar(customItem)) {
                    int itemAmount = item.getAmount();
                    if (itemAmount <= remaining) {
                        player.getInventory().setItem(i, null);
                        remaining -= itemAmount;
                    } else {
                        item.setAmount(itemAmount - remaining);
                        remaining = 0;
                    }
                }
            }
        } else {
            // Bukkit removes up to amount of stacks similar to a plain stack of this material,
            // spread over as many slots as needed.
            player.getInventory().removeItem(new ItemStack(material, amount));
        }
    }

    public Material getMaterial() { return material; }
    public int getAmount() { return amount; }
    public String getDisplayName() { return displayName; }
    public boolean isCustomItem() { return isCustomItem; }
    public String getCustomItemId() { return customItemId; }
    public ConfigurationSection getSection() {
        return section;
    }

    /**
     * Uses the same three keys as the constructor, so an entry with any of them is a currency
     * requirement even if it also names an item.
     */
    public boolean isCurrencyRequirement() {
        return section.contains("money") || section.contains("player_points") || section.contains("xp_level");
    }
}
