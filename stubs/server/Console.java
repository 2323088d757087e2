/*
 * Drives a scripted session from standard input, replacing the root logger's handlers with one
 * that prints each record and any attached throwable to standard output. Blank lines and lines
 * starting with # are skipped. Otherwise run picks the action from the first words: console
 * commands, joins, a player's slash command when the second word starts with "/", or a keyword
 * acting on the player named second. A RuntimeException from a line is printed and the session
 * goes on. Colour codes are stripped before printing. When input ends, the plug-ins are disabled
 * in the reverse of the order getPlugins lists them.
 */
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import emanondev.itemedit.ItemEdit;
import net.milkbowl.vault.economy.Economy;
import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in server's console, the start of a session: it enables the stand-in plug-ins and the
 * plug-in of plugin.yml over ./plugins, then reads lines until standard input ends. After each
 * line the server ticks once, then the console prints what every player and the console were
 * sent, and the menu the acting player has open. Line forms are in the README.
 */
public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage()
                        + (record.getThrown() != null ? " " + record.getThrown() : ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Server server = Server.start(new File("plugins"), "YskLib", "Vault", "PlayerPoints", "ItemEdit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            Player actor = null;
            try {
                actor = run(server, line);
            } catch (RuntimeException e) {
                System.out.println("cannot run that line: " + e);
            }
            server.tick();
            report(server, actor);
        }
        List<JavaPlugin> plugins = server.getPluginManager().getPlugins();
        Collections.reverse(plugins);
        plugins.forEach(server.getPluginManager()::disablePlugin);
    }

    /** The text after the first n words of the line. */
    private static String rest(String line, int n) {
        String[] parts = line.split(" ", n + 1);
        return parts.length > n ? parts[n] : "";
    }

    /** Runs one line and gives the player who acted, if any. */
    private static Player run(Server server, String line) {
        String[] words = line.split(" ");
        if (words[0].equals("console")) {
            server.dispatchCommand(server.getConsoleSender(), rest(line, 1).replaceFirst("^/", ""));
            return null;
        }
        if (words[0].equals("join")) {
            return server.join(words[1]);
        }
        boolean command = words.length > 1 && words[1].startsWith("/");
        Player player = server.getPlayer(command ? words[0] : words[1]);
        if (player == null) {
            System.out.println("no such player online; join them first");
            return null;
        }
        if (command) {
            player.performCommand(rest(line, 1).substring(1));
            return player;
        }
        switch (words[0]) {
            case "click" -> player.click(Integer.parseInt(words[2]));
            case "drag" -> player.drag(Arrays.stream(words, 2, words.length).mapToInt(Integer::parseInt).toArray());
            case "close" -> player.closeInventory();
            case "tab" -> System.out.println("tab: " + server.tabComplete(player, rest(line, 2).replaceFirst("^/", "")));
            case "give" -> {
                ItemStack item = new ItemStack(Material.valueOf(words[2].toUpperCase()),
                        words.length > 3 ? Integer.parseInt(words[3]) : 1);
                if (words.length > 4) {
                    ItemMeta meta = item.getItemMeta();
                    meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', rest(line, 4)));
                    item.setItemMeta(meta);
                }
                player.getInventory().addItem(item);
            }
            case "level" -> player.setLevel(Integer.parseInt(words[2]));
            case "op" -> player.setOp(true);
            case "perm" -> player.grant(words[2]);
            case "money" -> economy(server).depositPlayer(player, Double.parseDouble(words[2]));
            case "points" -> PlayerPoints.getInstance().getAPI().give(player.getUniqueId(), Integer.parseInt(words[2]));
            case "itemedit" -> ((ItemEdit) server.getPluginManager().getPlugin("ItemEdit")).getServerStorage()
                    .setItem(words[2], player.getInventory().getItemInMainHand());
            case "inv" -> {
                System.out.println(player.getName() + ": level " + player.getLevel() + ", money "
                        + economy(server).getBalance(player) + ", points "
                        + PlayerPoints.getInstance().getAPI().look(player.getUniqueId()));
                printSlots(player.getInventory());
            }
            default -> System.out.println("unknown line form; see the README");
        }
        return player;
    }

    private static Economy economy(Server server) {
        return server.getServicesManager().getRegistration(Economy.class).getProvider();
    }

    private static void report(Server server, Player actor) {
        for (Player player : server.getOnlinePlayers()) {
            player.takeMessages().forEach(message -> System.out.println("[to " + player.getName() + "] " + plain(message)));
        }
        server.getConsoleSender().takeMessages().forEach(message -> System.out.println("[to console] " + plain(message)));
        if (actor != null && actor.hasMenuOpen()) {
            System.out.println(actor.getName() + " has open: " + plain(actor.getOpenInventory().getTitle()));
            printSlots(actor.getOpenInventory().getTopInventory());
        }
        if (actor != null && actor.getItemOnCursor() != null) {
            System.out.println(actor.getName() + " holds on the cursor: " + describe(actor.getItemOnCursor()));
        }
    }

    private static void printSlots(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                System.out.println("  " + slot + ": " + describe(inventory.getItem(slot)));
            }
        }
    }

    private static String describe(ItemStack item) {
        ItemMeta meta = item.getItemMeta();
        String text = item.getType() + " x" + item.getAmount();
        if (meta != null && meta.getDisplayName() != null) {
            text += " \"" + plain(meta.getDisplayName()) + "\"";
        }
        if (meta != null && meta.hasLore()) {
            text += " | " + plain(String.join(" | ", meta.getLore()));
        }
        return text;
    }

    /** Drops the colour codes that a client would render. */
    private static String plain(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
