package org.obvoza.lamCrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class LamCraftingTest extends ServerTestBase {
    @Test
    void enableCopiesDefaultsAndOpListsTheSampleStation() {
        start();
        assertTrue(server.getPluginManager().getPlugin("LamCrafting").isEnabled());
        assertTrue(new File(plugins, "LamCrafting/config.yml").isFile());
        assertTrue(new File(plugins, "LamCrafting/stations/basic_station.yml").isFile());

        Player admin = join("Admin", true);
        admin.performCommand("lamcraft list");
        assertEquals(List.of("\u00a76Available Crafting Stations:", "\u00a7e- basic_station"), admin.takeMessages());
    }
}
