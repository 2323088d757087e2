package org.obvoza.lamCrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BrowseTest extends ServerTestBase {
    static final int PREVIOUS = 39;
    static final int NEXT = 41;

    /** Writes a station of the given number of plain recipes, named R0, R1, ... */
    void writeStation(String name, int recipes) throws Exception {
        StringBuilder yaml = new StringBuilder("recipes:\n");
        for (int i = 0; i < recipes; i++) {
            yaml.append("  r").append(i).append(":\n    material: STONE\n    name: R").append(i).append('\n');
        }
        write("stations/" + name + ".yml", yaml.toString());
    }

    static String firstRecipe(Player player) {
        return player.getOpenInventory().getTopInventory().getItem(10).getItemMeta().getDisplayName();
    }

    @Test
    void nextAndPreviousMoveOnePageAtATime() throws Exception {
        writeStation("big", 45);
        start();
        Player steve = join("Steve", true);
        steve.performCommand("lamcraft station big");
        steve.click(NEXT);
        assertEquals("R21", firstRecipe(steve));
        steve.click(NEXT);
        assertEquals("R42", firstRecipe(steve));
        steve.click(PREVIOUS);
        assertEquals("R21", firstRecipe(steve));
    }
}
