/*
 * Covers the items subcommand, which saves the held item under an id and can list, load and remove
 * saved items. It also covers that subcommand's usage and permission errors, and custom items as
 * recipe results and requirements. The jeweller test sets up both kinds of custom id: a bare id
 * saved with the command, and an "itemedit:" id put straight into ItemEdit's server storage. It
 * then reloads so that the stations pick up the new items.
 */
package org.obvoza.lamCrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import emanondev.itemedit.ItemEdit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ItemsTest extends ServerTestBase {
    @Test
    void saveListLoadAndRemoveTheHeldItem() {
        start();
        Player steve = join("Steve", true);
        steve.performCommand("lamcraft items list");
        steve.getInventory().addItem(named(Material.DIAMOND, 1, "Gem"));
        steve.performCommand("lamcraft items save gem");
        steve.performCommand("lamcraft items list");
        // Loading gives the saved stack again, which joins the held diamond, so slot 0 ends with
        // two.
        steve.performCommand("lamcraft items load gem");
        steve.performCommand("lamcraft items remove gem");
        // After removal the same id is no longer found.
        steve.performCommand("lamcraft items load gem");
        assertEquals(List.of("\u00a7eNo saved items found.", "\u00a7aItem saved as: \u00a7egem", "\u00a7eSaved items:",
                "\u00a77- \u00a7fgem", "\u00a7aLoaded item: \u00a7egem", "\u00a7aRemoved item: \u00a7egem",
                "\u00a7cItem not found: \u00a7egem"), steve.takeMessages());
        assertEquals(2, steve.getInventory().getItem(0).getAmount());
    }

    @Test
    void itemsCommandRefusesBadUse() {
        start();
        Player steve = join("Steve", true);
        Player alex = join("Alex", false);
        // Each id-taking action without an id prints its own usage line, an unknown id reports not
        // found, and save with empty hands is refused.
        steve.performCommand("lamcraft items save");
        steve.performCommand("lamcraft items load");
        steve.performCommand("lamcraft items remove");
        steve.performCommand("lamcraft items remove nope");
        steve.performCommand("lamcraft items save gem");
        assertEquals(List.of("\u00a7cUsage: /lamcraft items save <id>", "\u00a7cUsage: /lamcraft items load <id>",
                "\u00a7cUsage: /lamcraft items remove <id>", "\u00a7cItem not found: \u00a7enope",
                "\u00a7cYou must hold an item to save!"), steve.takeMessages());
        steve.performCommand("lamcraft items");
        // The bare items subcommand prints five lines of help.
        assertEquals(5, steve.takeMessages().size());
        alex.performCommand("lamcraft items list");
        assertEquals(List.of("\u00a7cYou don't have permission to manage items!"), alex.takeMessages());
        server.dispatchCommand(server.getConsoleSender(), "lamcraft items list");
        assertEquals(List.of(), server.getConsoleSender().takeMessages());
        // From the console the refusal goes to the plugin log as a warning, with no chat line. The
        // logged text keeps its & codes as written.
        assertTrue(logs.contains("WARNING &cOnly players can use this command!"), logs.toString());
    }

    @Test
    void customItemsFromTheLibraryAndItemEditServeAsResultsAndRequirements() throws Exception {
        write("stations/jeweller.yml", """
                recipes:
                  crown:
                    custom_item: gem
                    requirements: [{custom_item: 'itemedit:ruby', amount: 2}]
                  ring:
                    custom_item: 'itemedit:ruby'
                    requirements: [{custom_item: gem}]
                """);
        start();
        Player steve = join("Steve", true);
        steve.getInventory().addItem(named(Material.DIAMOND, 1, "Gem"));
        steve.performCommand("lamcraft items save gem");
        ItemStack ruby = named(Material.EMERALD, 1, "Ruby");
        ((ItemEdit) server.getPluginManager().getPlugin("ItemEdit")).getServerStorage().setItem("ruby", ruby);
        server.dispatchCommand(server.getConsoleSender(), "lamcraft reload");
        // Clears slot 0, where the saved gem still sits, so that a gem found later must have come
        // from crafting. Two rubies are added to pay for the crown.
        steve.getInventory().setItem(0, null);
        steve.getInventory().addItem(named(Material.EMERALD, 2, "Ruby"));

        CraftingTest.openRecipe(steve, "jeweller", 10);
        // The result slot shows the saved gem's name, and the requirement slot starts with Ruby.
        assertEquals("Gem", slot(steve, 33));
        assertTrue(slot(steve, 10).startsWith("Ruby"), slot(steve, 10));
        // Crafting the crown takes both rubies and gives the gem.
        steve.click(CraftingTest.CRAFT);
        assertEquals(0, count(steve, Material.EMERALD));
        assertTrue(steve.getInventory().containsAtLeast(named(Material.DIAMOND, 1, "Gem"), 1));

        // The ring spends the gem just crafted and must return an item matching the stored ruby.
        CraftingTest.openRecipe(steve, "jeweller", 11);
        steve.click(CraftingTest.CRAFT);
        assertEquals(0, count(steve, Material.DIAMOND));
        assertTrue(steve.getInventory().containsAtLeast(ruby, 1));
    }
}
