/*
 * Tests the station menu opened by a bare "lamcraft station" and the rules shared by the menus.
 * The first test writes stations with weight, icon, hidden, disabled and permission settings. It
 * checks which of them appear, in what order, and that a click opens one, then turns the menu off
 * through config.yml and a reload. The second test walks the station menu, a recipes menu and a
 * crafting view. It checks that clicks and drags are cancelled and that closing leaves the cursor
 * empty.
 */
package org.obvoza.lamCrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MenusTest extends ServerTestBase {
    @Test
    void stationMenuListsVisiblePermittedStationsByWeightAndOpensTheClickedOne() throws Exception {
        write("stations/forge.yml", "gui_title: Forge\nGUI-weight: 50\nGUI-icon: anvil\nrecipes:\n  a: {material: STONE}\n");
        write("stations/shed.yml", "gui_title: Shed\nrecipes:\n  a: {material: STONE}\n");
        write("stations/hidden.yml", "GUI-hidden: true\nrecipes:\n  a: {material: STONE}\n");
        write("stations/off.yml", "enabled: false\nrecipes:\n  a: {material: STONE}\n");
        write("stations/vault.yml", "permission: vault.use\nrecipes:\n  a: {material: STONE}\n");
        start();
        Player alex = join("Alex", false);
        alex.performCommand("lamcraft station");
        // Without lamcrafting.station.gui the bare command is refused.
        assertEquals(List.of("\u00a7cYou do not have permission to do that."), alex.takeMessages());

        alex.grant("lamcrafting.station.gui");
        alex.performCommand("lamcraft station");
        assertEquals("\u00a78Crafting Stations", title(alex));
        // Forge, weighted 50, comes before Shed, and its icon "anvil" resolves to ANVIL. Hidden,
        // off and vault (whose permission Alex lacks) are left out, so slot 12 holds a filler item
        // named by a single space.
        assertEquals(Material.ANVIL, alex.getOpenInventory().getTopInventory().getItem(10).getType());
        assertEquals("\u00a7fForge  \u00a77Click to open!", slot(alex, 10));
        assertEquals("\u00a7fShed  \u00a77Click to open!", slot(alex, 11));
        assertEquals(" ", slot(alex, 12));
        alex.click(10);
        assertEquals("Forge \u00a78- Recipes", title(alex));

        // Without a station name the console is told to name both a station and a player.
        server.dispatchCommand(server.getConsoleSender(), "lamcraft station");
        assertEquals(List.of("\u00a7cFrom the console, name a station and a player: /lamcraft station <name> <player>"),
                server.getConsoleSender().takeMessages());
        Path config = plugins.toPath().resolve("LamCrafting/config.yml");
        // Every "enabled: true" in config.yml becomes false, and after the reload the station menu
        // reports that it is disabled.
        Files.writeString(config, Files.readString(config).replace("enabled: true", "enabled: false"));
        server.dispatchCommand(server.getConsoleSender(), "lamcraft reload");
        alex.performCommand("lamcraft station");
        assertEquals(List.of("\u00a7cThe station menu is disabled."), alex.takeMessages());
    }

    @Test
    void menusCancelClicksAndDragsAndClearTheCursorOnClose() {
        start();
        Player steve = join("Steve", true);
        // The third run also clicks the first recipe, so the loop covers the station menu, the
        // recipes menu and the crafting view.
        String[] commands = {"lamcraft station", "lamcraft station basic_station", "lamcraft station basic_station"};
        for (int i = 0; i < commands.length; i++) {
            steve.performCommand(commands[i]);
            if (i == 2) {
                steve.click(10);
            }
            ItemStack shown = steve.getOpenInventory().getTopInventory().getItem(0);
            // Clicks on slots 0 and 50 and a drag must all be cancelled, and slot 0 must still
            // show what it showed before.
            assertTrue(steve.click(0).isCancelled(), title(steve));
            assertTrue(steve.click(50).isCancelled(), title(steve));
            InventoryDragEvent drag = new InventoryDragEvent(steve.getOpenInventory());
            server.getPluginManager().callEvent(drag);
            assertTrue(drag.isCancelled(), title(steve));
            assertEquals(shown, steve.getOpenInventory().getTopInventory().getItem(0));
            steve.setItemOnCursor(new ItemStack(Material.OAK_PLANKS));
            steve.closeInventory();
            // An item placed on the cursor does not survive closing the menu.
            assertNull(steve.getItemOnCursor(), "cursor after closing menu " + i);
        }
    }
}
