package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Stand-in for Bukkit's YAML configuration, parsed by SnakeYAML. A file that cannot be read or
 * parsed is logged and gives an empty configuration, as on the real server.
 */
public class YamlConfiguration extends ConfigurationSection {
    public YamlConfiguration() {
        super(null);
    }

    public static YamlConfiguration loadConfiguration(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return loadConfiguration(in);
        } catch (IOException e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(InputStream in) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            if (new Yaml().load(in) instanceof Map<?, ?> map) {
                config.fill(map);
            }
        } catch (YAMLException e) {
            Logger.getLogger("Server").severe("Cannot parse YAML: " + e.getMessage());
        }
        return config;
    }
}
