/*
 * Drives the lamcraft command through help, list, station, reload and tab completion. It runs as
 * players with and without op or granted permissions, and as the console. Each test checks the
 * chat lines sent back, in exact text and order, and whether a menu opened. Because takeMessages
 * drains a sender's queue, each assertion sees only the lines since the previous drain. The files
 * from writeForge give one station with a permission of its own and one without.
 */
package org.obvoza.lamCrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class CommandTest extends ServerTestBase {
    static final String NO_STATION_PERMISSION = "\u00a7cYou do not have permission to use this station.";
    static final String STATION_NOT_FOUND = "\u00a7cStation not found.";

    /** Writes a Forge station with a permission of its own, and a Shed station without. */
    void writeForge() throws Exception {
        write("stations/shed.yml", "recipes:\n  a: {material: STONE}\n");
        write("stations/forge.yml", """
                gui_title: Forge
                permission: lamcrafting.station.forge
                recipes:
                  blade: {material: DIAMOND_SWORD}
                """);
    }

    @Test
    void helpShowsTheReloadLineToAdminsOnly() {
        start();
        Player alex = join("Alex", false);
        Player admin = join("Admin", true);
        alex.performCommand("lamcraft");
        admin.performCommand("lamcraft help");
        List<String> help = alex.takeMessages();
        // A non-op gets four help lines. The admin's list is longer, and its fifth entry (index 4)
        // is the reload line.
        assertEquals(4, help.size());
        assertEquals("\u00a76=== LamCrafting Commands ===", help.get(0));
        assertEquals("\u00a7e/lamcraft reload \u00a77- Reloads the stations", admin.takeMessages().get(4));
        // An unknown subcommand falls back to the same help, so the drained list must equal the
        // first one.
        alex.performCommand("lamcraft nonsense");
        assertEquals(help, alex.takeMessages());
    }

    @Test
    void listShowsOnlyPermittedStationsAndNeedsListPermission() throws Exception {
        writeForge();
        start();
        Player alex = join("Alex", false);
        alex.performCommand("lamcraft list");
        // Listing needs lamcrafting.list. Once it is granted, only forge appears; shed, which
        // names no permission, is absent.
        assertEquals(List.of("\u00a7cYou don't have permission to list stations!"), alex.takeMessages());
        alex.grant("lamcrafting.list");
        alex.grant("lamcrafting.station.forge");
        alex.performCommand("lamcraft list");
        assertEquals(List.of("\u00a76Available Crafting Stations:", "\u00a7e- forge"), alex.takeMessages());
    }

    @Test
    void openStationChecksItsPermissionWhichOnlyAnAdminsForceSkips() throws Exception {
        writeForge();
        write("stations/off.yml", "enabled: false\nrecipes:\n  a: {material: STONE}\n");
        write("stations/empty.yml", "gui_title: Empty\n");
        start();
        Player alex = join("Alex", false);
        alex.performCommand("lamcraft station forge");
        // An upper-case name still matches forge, since the reply is the permission message and
        // not "not found". Without lamcrafting.admin, -f does not skip the check.
        alex.performCommand("lamcraft station FORGE -f");
        alex.performCommand("lamcraft station nowhere");
        // A disabled station answers "not found" just like a missing one, while a station with no
        // recipes gets a message of its own.
        alex.performCommand("lamcraft station off");
        alex.performCommand("lamcraft station empty");
        assertEquals(List.of(NO_STATION_PERMISSION, NO_STATION_PERMISSION, STATION_NOT_FOUND, STATION_NOT_FOUND,
                "\u00a7cThis crafting station has no recipes available."), alex.takeMessages());
        // None of the five attempts may leave a menu open.
        assertFalse(alex.hasMenuOpen());

        alex.grant("lamcrafting.admin");
        alex.performCommand("lamcraft station forge -f");
        assertEquals("Forge \u00a78- Recipes", title(alex));
        // Closed so that the next title check proves the following command opened the menu.
        alex.closeInventory();
        alex.grant("lamcrafting.station.forge");
        alex.performCommand("lamcraft station forge");
        assertEquals("Forge \u00a78- Recipes", title(alex));
    }

    @Test
    void openForAnotherPlayerIsForAdminsAndTellsTheSender() {
        start();
        Player alex = join("Alex", false);
        Player admin = join("Admin", true);
        // A fourth argument names the target player. A non-admin is refused even though a player
        // named Admin is online.
        alex.performCommand("lamcraft station basic_station Admin");
        assertEquals(List.of("\u00a7cOnly admins can open a station for another player."), alex.takeMessages());
        admin.performCommand("lamcraft station basic_station Nobody");
        assertEquals(List.of("\u00a7cPlayer not found."), admin.takeMessages());
        // The console may open for another player. The lower-case "alex" finds Alex, and the menu
        // opens for him. The confirmation with the forced note goes to the sender, while the
        // admin's menu stays closed.
        server.dispatchCommand(server.getConsoleSender(), "lamcraft station basic_station alex -f");
        assertEquals("Basic Crafting \u00a78- Recipes", title(alex));
        assertEquals(List.of("\u00a7aOpened basic_station for Alex \u00a77(forced)"), server.getConsoleSender().takeMessages());
        assertFalse(admin.hasMenuOpen());
    }

    @Test
    void reloadIsForAdminsReadsNewStationsAndClosesBasicCraftingMenus() throws Exception {
        start();
        Player alex = join("Alex", false);
        Player admin = join("Admin", true);
        alex.performCommand("lamcraft reload");
        assertEquals(List.of("\u00a7cYou don't have permission to reload the plugin!"), alex.takeMessages());

        writeForge();
        // Alex opens basic_station so that there is a menu for the reload to close.
        alex.grant("lamcrafting.station.basic_station");
        alex.performCommand("lamcraft station basic_station");
        // forge.yml was written after start, so opening forge below shows that reload reads the
        // station files again.
        admin.performCommand("lamcraft reload");
        assertEquals(List.of("\u00a7eReloading LamCrafting...", "\u00a7aReload complete!"), admin.takeMessages());
        assertFalse(alex.hasMenuOpen());
        assertEquals(List.of("\u00a7cCrafting menu closed due to reload."), alex.takeMessages());
        admin.performCommand("lamcraft station forge");
        assertEquals("Forge \u00a78- Recipes", title(admin));
    }

    @Test
    void tabCompletesByPermission() throws Exception {
        writeForge();
        start();
        Player alex = join("Alex", false);
        Player admin = join("Admin", true);
        alex.grant("lamcrafting.station");
        alex.grant("lamcrafting.station.forge");
        // Alex holds only lamcrafting.station and lamcrafting.station.forge. So only "station" is
        // offered first and only forge as a station name. The third word offers online players in
        // join order, and "items" offers nothing.
        assertEquals(List.of("station"), server.tabComplete(alex, "lamcraft "));
        assertEquals(List.of("forge"), server.tabComplete(alex, "lamcraft station "));
        assertEquals(List.of("Alex", "Admin"), server.tabComplete(alex, "lamcraft station forge "));
        assertEquals(List.of(), server.tabComplete(alex, "lamcraft items "));

        assertEquals(List.of("reload", "station", "list", "items"), server.tabComplete(admin, "lamcraft "));
        // Matching against the typed prefix ignores case, so "Lo" gives load.
        assertEquals(List.of("load"), server.tabComplete(admin, "lamcraft items Lo"));
        admin.getInventory().addItem(named(org.bukkit.Material.DIAMOND, 1, "Gem"));
        // Once gem is saved, it is offered as an id for remove, but the id after save gets no
        // suggestions.
        admin.performCommand("lamcraft items save gem");
        assertEquals(List.of("gem"), server.tabComplete(admin, "lamcraft items remove "));
        assertTrue(server.tabComplete(admin, "lamcraft items save ").isEmpty());
    }
}
