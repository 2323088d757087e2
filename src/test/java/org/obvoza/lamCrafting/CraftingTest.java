package org.obvoza.lamCrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CraftingTest extends ServerTestBase {
    static final int CRAFT = 42;

    /** Opens the station and clicks the recipe in the given browse slot. */
    static Inventory openRecipe(Player player, String station, int browseSlot) {
        player.performCommand("lamcraft station " + station);
        player.click(browseSlot);
        return player.getOpenInventory().getTopInventory();
    }

    @Test
    void levelCostTakesLevelsButNoExperienceBottle() {
        start();
        Player steve = join("Steve", true);
        steve.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 2), new ItemStack(Material.STICK),
                new ItemStack(Material.EXPERIENCE_BOTTLE));
        steve.setLevel(5);
        openRecipe(steve, "basic_station", 12);
        steve.click(CRAFT);
        assertEquals(0, steve.getLevel());
        assertTrue(steve.getInventory().containsAtLeast(new ItemStack(Material.EXPERIENCE_BOTTLE), 1));
        assertEquals(1, count(steve, Material.IRON_SWORD));
    }

    @Test
    void menuShowsNewCountsAfterCraft() {
        start();
        Player steve = join("Steve", true);
        steve.getInventory().addItem(new ItemStack(Material.OAK_PLANKS, 5));
        openRecipe(steve, "basic_station", 10);
        steve.click(CRAFT);
        assertTrue(text(steve.getOpenInventory().getTopInventory().getItem(10)).contains("3 \u00a77/ \u00a7f2"));
    }

    @Test
    void customItemRequirementShowsHeldThenNeeded() throws Exception {
        write("stations/gems.yml", """
                recipes:
                  crown:
                    material: DIAMOND
                    requirements:
                      - custom_item: gem
                        amount: 3
                """);
        start();
        Player steve = join("Steve", true);
        steve.getInventory().addItem(new ItemStack(Material.EMERALD, 5));
        steve.performCommand("lamcraft items save gem");
        Inventory menu = openRecipe(steve, "gems", 10);
        assertTrue(text(menu.getItem(10)).endsWith("Required: \u00a7a5/3"), text(menu.getItem(10)));
    }
}
