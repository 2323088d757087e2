package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for Bukkit's plug-in base class: name, data folder, logger, the commands its plugin.yml
 * declares, and config.yml, read from the data folder or else from the jar's resources.
 */
public abstract class JavaPlugin implements Plugin {
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<String> dependencies = new ArrayList<>();
    private String name;
    private File dataFolder;
    private Logger logger;
    private YamlConfiguration config;
    private boolean enabled;

    /** Called by the plug-in manager when it loads the plug-in from its description. */
    public final void init(String pluginName, File folder, Map<?, ?> description) {
        this.name = pluginName;
        this.dataFolder = folder;
        this.logger = Logger.getLogger(pluginName);
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.keySet().forEach(command -> commands.put(String.valueOf(command), new PluginCommand()));
        }
        for (String key : List.of("depend", "softdepend")) {
            if (description.get(key) instanceof List<?> names) {
                names.forEach(dependency -> dependencies.add(String.valueOf(dependency)));
            }
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /** Enabling marks the plug-in enabled, then calls onEnable; disabling the other way round. */
    public final void setEnabled(boolean enable) {
        if (enabled != enable) {
            enabled = enable;
            if (enable) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return name;
    }

    public List<String> getDependencies() {
        return dependencies;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** Null for a command the plugin.yml does not declare. */
    public PluginCommand getCommand(String command) {
        // The name is matched exactly as declared, without the lower-casing that Bukkit applies
        // first.
        return commands.get(command);
    }

    public YamlConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        File file = new File(dataFolder, "config.yml");
        InputStream resource = getResource("config.yml");
        // A config.yml in the data folder is used alone in this stub, so keys missing from it do
        // not fall back to the jar's config.yml, which Bukkit sets as defaults.
        config = file.exists() ? YamlConfiguration.loadConfiguration(file)
                : resource != null ? YamlConfiguration.loadConfiguration(resource) : new YamlConfiguration();
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) {
            saveResource("config.yml", false);
        }
    }

    /** Copies a resource of the jar into the data folder, keeping an existing file unless replace. */
    public void saveResource(String path, boolean replace) {
        InputStream in = getResource(path);
        if (in == null) {
            throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
        }
        File out = new File(dataFolder, path);
        try (in) {
            if (out.exists() && !replace) {
                logger.warning("Could not save " + out + " because it already exists.");
                return;
            }
            out.getParentFile().mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getResource(String path) {
        return getClass().getClassLoader().getResourceAsStream(path);
    }
}
