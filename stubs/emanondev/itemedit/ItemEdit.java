package emanondev.itemedit;

import emanondev.itemedit.storage.ServerStorage;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for the ItemEdit plug-in: its server item storage.
 */
public class ItemEdit extends JavaPlugin {
    private final ServerStorage serverStorage = new ServerStorage();

    public ServerStorage getServerStorage() {
        return serverStorage;
    }
}
