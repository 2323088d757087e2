/*
 * Checks the recipe browse menu that a station opens. It covers which recipes take which slots,
 * how a locked recipe answers a click, and how the page buttons move through a long list. Each
 * test writes station files, starts the server and joins a player. It then reads slot text and
 * menu titles through the helpers inherited from ServerTestBase.
 */
package org.obvoza.lamCrafting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BrowseTest extends ServerTestBase {
    /**
     * Slots of the previous and next page buttons in the browse menu.
     */
    static final int PREVIOUS = 39;
    static final int NEXT = 41;

    /** Writes a station of the given number of plain recipes, named R0, R1, ... */
    void writeStation(String name, int recipes) throws Exception {
        StringBuilder yaml = new StringBuilder("recipes:\n");
        for (int i = 0; i < recipes; i++) {
            // Each entry gets key r<i> and display name R<i>, so a slot's text shows which recipe
            // landed there. For example, i = 21 appends "r21: {material: STONE, name: R21}".
            yaml.append("  r").append(i).append(": {material: STONE, name: R").append(i).append("}\n");
        }
        write("stations/" + name + ".yml", yaml.toString());
    }

    @Test
    void permittedRecipesComeFirstLockedOnesRefuseAndOthersOpen() throws Exception {
        write("stations/forge.yml", """
                gui_title: Forge
                recipes:
                  secret: {material: DIAMOND, name: Secret, permission: forge.secret}
                  plain: {material: STONE}
                """);
        start();
        Player alex = join("Alex", false);
        alex.performCommand("lamcraft station forge");
        assertEquals("Forge \u00a78- Recipes", title(alex));
        // Alex is not op and lacks forge.secret, yet the plain recipe takes slot 10 and the locked
        // one follows in 11, although the file lists secret first.
        assertEquals("\u00a7rStone", slot(alex, 10));
        assertEquals("\u00a7c\u00a7lLocked: \u00a77Secret \u00a77Needs permission: \u00a7fforge.secret", slot(alex, 11));

        alex.click(11);
        assertEquals(List.of("\u00a7cYou do not have permission to do that."), alex.takeMessages());
        alex.click(10);
        assertEquals("Forge - Crafting", title(alex));
    }

    @Test
    void previousAndNextMoveOnePageAndStopAtBothEnds() throws Exception {
        // At 21 recipes per page, as the first slots R0, R21 and R42 show, 45 recipes make three
        // pages, and the last holds only R42 to R44.
        writeStation("big", 45);
        start();
        Player steve = join("Steve", true);
        steve.performCommand("lamcraft station big");
        // Previous on the first page leaves R0 in slot 10, and next on the last page leaves R42,
        // so paging stops at both ends.
        steve.click(PREVIOUS);
        assertEquals("R0", slot(steve, 10));
        steve.click(NEXT);
        assertEquals("R21", slot(steve, 10));
        steve.click(NEXT);
        assertEquals("R42", slot(steve, 10));
        steve.click(NEXT);
        assertEquals("R42", slot(steve, 10));
        steve.click(PREVIOUS);
        assertEquals("R21", slot(steve, 10));
    }
}
