/*
 * Base for the tests: each test gets a fresh temporary plugins folder and writes any LamCrafting
 * files into it. It then calls start, joins players, and reads menus and inventories through the
 * static helpers. A handler on the LamCrafting logger copies each record into logs as level and
 * message. The handler is attached in start and removed after each test, so one test's records
 * stay out of another's list.
 */
package org.obvoza.lamCrafting;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server over a fresh plugins folder, as the console does, for each test, and
 * keeps what LamCrafting logs.
 */
abstract class ServerTestBase {
    /**
     * The plugins started when a test names none.
     */
    static final String[] ALL_PLUGINS = {"YskLib", "Vault", "PlayerPoints", "ItemEdit"};
    /**
     * Shared across the whole JVM, so the handler must be removed after every test.
     */
    static final Logger LOGGER = Logger.getLogger("LamCrafting");

    @TempDir
    File plugins;
    Server server;
    final List<String> logs = new ArrayList<>();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Each entry reads "LEVEL message", for example "SEVERE YskLib is not installed or not
            // enabled!".
            logs.add(record.getLevel() + " " + record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @AfterEach
    void stopLogging() {
        // Without this, a handler left attached would keep filling the list of a finished test.
        LOGGER.removeHandler(logHandler);
    }

    /** Writes a file into LamCrafting's data folder, before the server starts or for a reload. */
    void write(String path, String text) throws IOException {
        File file = new File(plugins, "LamCrafting/" + path);
        // Creates the LamCrafting folder and any subfolder such as stations as needed.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    Server start(String... standIns) {
        LOGGER.addHandler(logHandler);
        // Naming plugins replaces the full set. For example, start("YskLib", "ItemEdit") leaves
        // out Vault and PlayerPoints.
        server = Server.start(plugins, standIns.length == 0 ? ALL_PLUGINS : standIns);
        return server;
    }

    Player join(String name, boolean op) {
        Player player = server.join(name);
        player.setOp(op);
        return player;
    }

    static int count(Player player, Material material) {
        int count = 0;
        for (ItemStack item : player.getInventory().getContents()) {
            // Empty slots are null, so only non-null stacks of the material add their amounts.
            count += item != null && item.getType() == material ? item.getAmount() : 0;
        }
        return count;
    }

    static ItemStack named(Material material, int amount, String name) {
        ItemStack item = new ItemStack(material, amount);
        var meta = item.getItemMeta();
        // A display name lets a saved item be told apart from a plain stack of the same material.
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }

    /** The name and lore of the item in a slot of the player's open menu, colour codes left in. */
    static String slot(Player player, int slot) {
        ItemStack item = player.getOpenInventory().getTopInventory().getItem(slot);
        if (item == null) {
            // An empty slot gives an empty string, not null.
            return "";
        }
        List<String> lore = item.getItemMeta().getLore();
        // For example, name "A" with lore ["x", "y"] gives "A x y", while an item without lore
        // gives just its name.
        return item.getItemMeta().getDisplayName() + (lore == null ? "" : " " + String.join(" ", lore));
    }

    static String title(Player player) {
        return player.getOpenInventory().getTitle();
    }
}
