package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the Minecraft server: it loads and enables plug-ins, keeps the online players,
 * dispatches commands declared in plugin.yml files and runs scheduled tasks when it ticks. There is
 * no world, network or game logic.
 */
public class Server {
    /** The stand-in plug-ins in stubs/, by the name the server knows each one by. */
    public static final Map<String, String> STAND_INS = Map.of(
            "YskLib", "org.obvoza.lib.YskLib",
            "Vault", "net.milkbowl.vault.Vault",
            "PlayerPoints", "org.black_ixx.playerpoints.PlayerPoints",
            "ItemEdit", "emanondev.itemedit.ItemEdit");

    private final PluginManager pluginManager;
    private final ServicesManager servicesManager = new ServicesManager();
    private final GlobalRegionScheduler scheduler = new GlobalRegionScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final ConsoleCommandSender console = new ConsoleCommandSender();

    public Server(File pluginsFolder) {
        this.pluginManager = new PluginManager(pluginsFolder);
        Bukkit.setServer(this);
    }

    /**
     * Creates a server over the given plugins folder, loads the named stand-in plug-ins and the
     * plug-in whose plugin.yml is on the class path, and enables them all in depend order.
     */
    public static Server start(File pluginsFolder, String... standIns) {
        Server server = new Server(pluginsFolder);
        for (String name : standIns) {
            server.pluginManager.loadPlugin(Map.of("name", name, "main", STAND_INS.get(name)));
        }
        server.pluginManager.loadPlugin(new Yaml().load(Server.class.getClassLoader().getResourceAsStream("plugin.yml")));
        server.pluginManager.enablePlugins();
        return server;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public GlobalRegionScheduler getGlobalRegionScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayer(String name) {
        return players.get(name.toLowerCase());
    }

    /** A player joins; a name already online gives that player. */
    public Player join(String name) {
        return players.computeIfAbsent(name.toLowerCase(), key -> new Player(name));
    }

    /** One server tick: runs the scheduled tasks that are due. */
    public void tick() {
        scheduler.tick();
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = findCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** What pressing Tab offers for a command line; the last word may be empty. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = findCommand(words[0]);
        if (command == null || command.getTabCompleter() == null) {
            return List.of();
        }
        return command.getTabCompleter().onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private PluginCommand findCommand(String label) {
        for (JavaPlugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.isEnabled() ? plugin.getCommand(label.toLowerCase()) : null;
            if (command != null) {
                return command;
            }
        }
        return null;
    }
}
