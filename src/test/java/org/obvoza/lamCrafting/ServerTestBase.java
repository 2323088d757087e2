package org.obvoza.lamCrafting;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server over a fresh plugins folder, as the console does, for each test.
 */
abstract class ServerTestBase {
    static final String[] ALL_PLUGINS = {"YskLib", "Vault", "PlayerPoints", "ItemEdit"};

    @TempDir
    File plugins;
    Server server;

    /** Writes a file into LamCrafting's data folder before the server starts. */
    void write(String path, String text) throws IOException {
        File file = new File(plugins, "LamCrafting/" + path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    Server start(String... standIns) {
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
            count += item != null && item.getType() == material ? item.getAmount() : 0;
        }
        return count;
    }

    /** The menu item's name and lore as one line, colour codes left in. */
    static String text(ItemStack item) {
        if (item == null) {
            return "";
        }
        List<String> lore = item.getItemMeta().getLore();
        return item.getItemMeta().getDisplayName() + (lore == null ? "" : " " + String.join(" ", lore));
    }
}
