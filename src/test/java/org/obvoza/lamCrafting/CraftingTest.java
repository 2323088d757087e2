/*
 * Exercises the crafting view reached by clicking a recipe in a station's browse menu. It covers
 * the requirement display, the craft and back buttons, and what a craft takes and gives.
 * Requirements span plain items, saved custom items, money through Vault's Economy, PlayerPoints
 * and experience levels. Tests seed each balance, craft, and compare counts and balances to show
 * that either all costs are taken or none are. Recipe commands are checked only after server.tick,
 * because they run a tick later.
 */
package org.obvoza.lamCrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.milkbowl.vault.economy.Economy;
import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class CraftingTest extends ServerTestBase {
    /**
     * Slots of the craft and back buttons in the crafting view; ItemsTest reuses CRAFT.
     */
    static final int CRAFT = 42;
    static final int BACK = 36;
    static final String MISSING_MATERIALS = "\u00a7cYou do not have the required materials.";

    /** Opens the station and clicks the recipe in the given browse slot. */
    static void openRecipe(Player player, String station, int browseSlot) {
        player.performCommand("lamcraft station " + station);
        player.click(browseSlot);
    }

    Economy economy() {
        // Vault's Economy provider from the services manager, which the tests deposit into and
        // read balances from.
        return server.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    @Test
    void craftTakesItemsAndSummedCostsOnceGivesResultAndRunsCommandsNextTick() throws Exception {
        // Money, points and levels each appear twice, so the test shows they are summed: 50 + 25 =
        // 75 money, 4 + 6 = 10 points and 2 + 3 = 5 levels, each taken once.
        write("stations/forge.yml", """
                gui_title: Forge
                recipes:
                  blade:
                    material: DIAMOND_SWORD
                    commands: ['say {player} {uuid}']
                    requirements:
                      - {material: STONE, amount: 2}
                      - {money: 50}
                      - {money: 25}
                      - {player_points: 4}
                      - {player_points: 6}
                      - {xp_level: 2}
                      - {xp_level: 3}
                """);
        start();
        Player steve = join("Steve", true);
        steve.getInventory().addItem(new ItemStack(Material.STONE, 2));
        economy().depositPlayer(steve, 200);
        PlayerPoints.getInstance().getAPI().give(steve.getUniqueId(), 20);
        steve.setLevel(10);
        openRecipe(steve, "forge", 10);
        assertEquals("Forge - Crafting", title(steve));
        assertEquals("\u00a7rDiamond Sword", slot(steve, 33));
        assertTrue(slot(steve, 10).endsWith("\u00a7a2 \u00a77/ \u00a7f2"), slot(steve, 10));
        assertEquals("\u00a76Money \u00a77Cost: \u00a7a$50 \u00a77Balance: \u00a7f$200", slot(steve, 14));
        assertTrue(slot(steve, 16).startsWith("\u00a7aPoints"), slot(steve, 16));

        // Starting from 200 money, 20 points and level 10, the expected 125, 10 and 5 are 200 −
        // 75, 20 − 10 and 10 − 5. The two stones are gone as well.
        steve.click(CRAFT);
        assertEquals(List.of("\u00a7aCrafted!"), steve.takeMessages());
        assertEquals(0, count(steve, Material.STONE));
        assertEquals(1, count(steve, Material.DIAMOND_SWORD));
        assertEquals(125, economy().getBalance(steve));
        assertEquals(10, PlayerPoints.getInstance().getAPI().look(steve.getUniqueId()));
        assertEquals(5, steve.getLevel());
        // The console is still empty before the tick, so the recipe command is deferred. After the
        // tick, {player} and {uuid} are filled in with Steve's name and id. No say command exists
        // on this server, hence the unknown-command line.
        assertEquals(List.of(), server.getConsoleSender().takeMessages());
        server.tick();
        assertEquals(List.of("Unknown command: say Steve " + steve.getUniqueId()), server.getConsoleSender().takeMessages());

        steve.click(BACK);
        assertEquals("Forge \u00a78- Recipes", title(steve));
    }

    @Test
    void backReopensAStationWhoseFileNameHasCapitals() throws Exception {
        write("stations/Workshop.yml", """
                gui_title: Workshop
                recipes:
                  plank: {material: OAK_PLANKS}
                """);
        start();
        Player steve = join("Steve", true);
        // The file is Workshop.yml but the command names workshop, and back must still find the
        // station to rebuild its recipe list.
        openRecipe(steve, "workshop", 10);
        steve.click(BACK);
        assertEquals("Workshop \u00a78- Recipes", title(steve));
    }

    @Test
    void giveItemFalseGivesNoItem() throws Exception {
        write("stations/bank.yml", """
                recipes:
                  coin:
                    material: GOLD_INGOT
                    give_item: false
                """);
        start();
        Player steve = join("Steve", true);
        openRecipe(steve, "bank", 10);
        // With give_item: false the craft still reports success but puts no gold ingot in the
        // inventory.
        steve.click(CRAFT);
        assertEquals(List.of("\u00a7aCrafted!"), steve.takeMessages());
        assertEquals(0, count(steve, Material.GOLD_INGOT));
    }

    @Test
    void shortOfAnyRequirementIsRefusedAndTakesNothing() throws Exception {
        write("stations/shop.yml", """
                recipes:
                  a: {material: STICK, requirements: [{material: STONE, amount: 2}]}
                  b: {material: STICK, requirements: [{custom_item: gem, amount: 3}]}
                  c: {material: STICK, requirements: [{xp_level: 3}]}
                  d: {material: STICK, requirements: [{money: 50}]}
                  e: {material: STICK, requirements: [{player_points: 5}]}
                  f: {material: STICK, requirements: [{money: 30}, {money: 30}]}
                """);
        start();
        Player steve = join("Steve", true);
        // Each recipe is short by one kind: 1 stone of 2, 2 gems of 3, level 2 of 3, 40 money of
        // 50, and 4 points of 5. Slot 15 needs 40 money against the summed 30 + 30 = 60.
        steve.getInventory().addItem(named(Material.EMERALD, 2, "Gem"));
        steve.performCommand("lamcraft items save gem");
        steve.getInventory().addItem(new ItemStack(Material.STONE));
        steve.setLevel(2);
        economy().depositPlayer(steve, 40);
        PlayerPoints.getInstance().getAPI().give(steve.getUniqueId(), 4);
        steve.takeMessages();
        for (int slot = 10; slot <= 15; slot++) {
            openRecipe(steve, "shop", slot);
            steve.click(CRAFT);
            // Only the summed-money recipe gets its own message, with the total 60 written to two
            // decimals. Every other shortfall gets the general materials message.
            assertEquals(List.of(slot == 15 ? "\u00a7cYou need $60.00 to craft this." : MISSING_MATERIALS),
                    steve.takeMessages(), "recipe in slot " + slot);
        }
        // After six refusals every count and balance is unchanged, so nothing is taken when any
        // requirement fails.
        assertEquals(1, count(steve, Material.STONE));
        assertEquals(2, count(steve, Material.EMERALD));
        assertEquals(0, count(steve, Material.STICK));
        assertEquals(2, steve.getLevel());
        assertEquals(40, economy().getBalance(steve));
        assertEquals(4, PlayerPoints.getInstance().getAPI().look(steve.getUniqueId()));
    }

    @Test
    void recipeWithConfigErrorsShowsErrorIconAndIsRefused() throws Exception {
        // NOPE is not a material and no custom item called nothing is saved. Both recipes still
        // load, marked with their errors, and the station still opens.
        write("stations/broken.yml", """
                recipes:
                  bad: {material: NOPE}
                  ghost: {custom_item: nothing}
                """);
        start();
        Player steve = join("Steve", true);
        steve.performCommand("lamcraft station broken");
        assertTrue(slot(steve, 10).contains("Invalid material: NOPE"), slot(steve, 10));
        assertTrue(slot(steve, 11).contains("Missing custom item: nothing"), slot(steve, 11));
        for (int slot = 10; slot <= 11; slot++) {
            openRecipe(steve, "broken", slot);
            // The result slot of a broken recipe shows a barrier.
            assertEquals(Material.BARRIER, steve.getOpenInventory().getTopInventory().getItem(33).getType());
            steve.takeMessages();
            steve.click(CRAFT);
            assertEquals(List.of("\u00a7cThis recipe has errors and cannot be crafted."), steve.takeMessages());
        }
        // The barrier is only an icon, and the refused craft must not hand it out.
        assertEquals(0, count(steve, Material.BARRIER));
    }

    @Test
    void withoutPlayerPointsOrVaultTheirCostsAreRefused() throws Exception {
        write("stations/shop.yml", """
                recipes:
                  e: {material: STICK, requirements: [{player_points: 5}]}
                  d: {material: STICK, requirements: [{money: 5}]}
                """);
        // Only YskLib and ItemEdit start, so there is no economy or points provider for these
        // costs.
        start("YskLib", "ItemEdit");
        Player steve = join("Steve", true);
        for (int slot = 10; slot <= 11; slot++) {
            openRecipe(steve, "shop", slot);
            steve.click(CRAFT);
            assertEquals(List.of(MISSING_MATERIALS), steve.takeMessages(), "recipe in slot " + slot);
        }
        // The money slot still shows the cost, here in the colour code that differs from the
        // affordable case in the first test.
        assertTrue(slot(steve, 14).startsWith("\u00a76Money \u00a77Cost: \u00a7c$5"), slot(steve, 14));
        assertEquals(0, count(steve, Material.STICK));
    }

    @Test
    void menuOpensWithALowerCaseCurrencyMaterialAndACraftButtonWithoutLore() throws Exception {
        // Reads the bundled default config from the test classpath. It lower-cases the currency
        // material and drops the craft button's lore, to show that neither change breaks building
        // the view.
        String config = new String(CraftingTest.class.getResourceAsStream("/config.yml").readAllBytes());
        write("config.yml", config.replace("material: GOLD_INGOT", "material: gold_ingot")
                .replace("        lore:\n          - '&7Click to craft this item'\n", ""));
        write("stations/bank.yml", """
                recipes:
                  coin: {material: DIAMOND, requirements: [{money: 5}]}
                """);
        start();
        Player steve = join("Steve", true);
        openRecipe(steve, "bank", 10);
        // gold_ingot still resolves to GOLD_INGOT for the money icon in slot 14.
        assertEquals(Material.GOLD_INGOT, steve.getOpenInventory().getTopInventory().getItem(14).getType());
        assertEquals(Material.CRAFTING_TABLE, steve.getOpenInventory().getTopInventory().getItem(CRAFT).getType());
    }

    @Test
    void levelCostTakesLevelsButNoExperienceBottle() {
        start();
        Player steve = join("Steve", true);
        // The experience bottle is added only to show that a level cost takes levels and leaves
        // the bottle.
        steve.getInventory().addItem(new ItemStack(Material.IRON_INGOT, 2), new ItemStack(Material.STICK),
                new ItemStack(Material.EXPERIENCE_BOTTLE));
        steve.setLevel(5);
        // The sample station's recipe in slot 12 makes an iron sword, and its level cost takes
        // Steve from 5 to 0.
        openRecipe(steve, "basic_station", 12);
        steve.click(CRAFT);
        assertEquals(0, steve.getLevel());
        assertEquals(1, count(steve, Material.EXPERIENCE_BOTTLE));
        assertEquals(1, count(steve, Material.IRON_SWORD));
    }

    @Test
    void menuShowsNewCountsAfterCraft() {
        start();
        Player steve = join("Steve", true);
        steve.getInventory().addItem(new ItemStack(Material.OAK_PLANKS, 5));
        openRecipe(steve, "basic_station", 10);
        steve.click(CRAFT);
        // Held five planks and now holds three, so the craft took two. The redrawn slot shows held
        // 3 before needed 2.
        assertTrue(slot(steve, 10).contains("3 \u00a77/ \u00a7f2"), slot(steve, 10));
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
        openRecipe(steve, "gems", 10);
        // The saved gem is a plain emerald stack, so all five held emeralds count, shown as 5/3.
        assertTrue(slot(steve, 10).endsWith("Required: \u00a7a5/3"), slot(steve, 10));
    }
}
