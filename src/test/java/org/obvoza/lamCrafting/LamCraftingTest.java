/*
 * Checks plugin startup and shutdown. With every dependency present, the plugin copies the default
 * config and sample station into its data folder, hooks Vault, PlayerPoints and ItemEdit, and logs
 * when disabled. Without YskLib it logs a severe error and disables itself, and its command no
 * longer runs.
 */
package org.obvoza.lamCrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class LamCraftingTest extends ServerTestBase {
    @Test
    void enableCopiesDefaultsHooksPluginsAndOpListsTheSampleStation() {
        start();
        LamCrafting plugin = (LamCrafting) server.getPluginManager().getPlugin("LamCrafting");
        assertTrue(plugin.isEnabled());
        assertTrue(new File(plugins, "LamCrafting/config.yml").isFile());
        assertTrue(new File(plugins, "LamCrafting/stations/basic_station.yml").isFile());
        assertTrue(plugin.hasVault());
        assertTrue(plugin.hasPlayerPoints());
        assertTrue(plugin.getItemEditManager().isInitialized());

        Player admin = join("Admin", true);
        admin.performCommand("lamcraft list");
        assertEquals(List.of("\u00a76Available Crafting Stations:", "\u00a7e- basic_station"), admin.takeMessages());

        server.getPluginManager().disablePlugin(plugin);
        // The disable message is the last line logged.
        assertEquals("INFO Plugin disabled.", logs.get(logs.size() - 1));
    }

    @Test
    void withoutYskLibItLogsSevereAndDisablesItself() {
        start("Vault", "PlayerPoints", "ItemEdit");
        assertFalse(server.getPluginManager().getPlugin("LamCrafting").isEnabled());
        // The log holds exactly these two lines, so nothing else is logged before the plugin
        // stops.
        assertEquals(List.of("SEVERE YskLib is not installed or not enabled!", "INFO Plugin disabled."), logs);
        Player admin = join("Admin", true);
        // The command of a disabled plugin reports that it was not handled.
        assertFalse(admin.performCommand("lamcraft list"));
    }
}
