package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a Bukkit configuration section: values by key in file order, where a nested map is
 * a child section and paths name nested keys with '.'. Maps inside lists stay plain maps.
 */
public class ConfigurationSection {
    private final ConfigurationSection parent;
    private final Map<String, Object> values = new LinkedHashMap<>();

    protected ConfigurationSection(ConfigurationSection parent) {
        this.parent = parent;
    }

    public ConfigurationSection getParent() {
        return parent;
    }

    /** The section that holds the last key of the path, made on the way when create is set. */
    private ConfigurationSection holder(String path, boolean create) {
        String[] keys = path.split("\\.");
        ConfigurationSection section = this;
        for (int i = 0; i < keys.length - 1 && section != null; i++) {
            Object child = section.values.get(keys[i]);
            if (!(child instanceof ConfigurationSection) && create) {
                child = new ConfigurationSection(section);
                section.values.put(keys[i], child);
            }
            section = child instanceof ConfigurationSection found ? found : null;
        }
        return section;
    }

    private static String lastKey(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    private Object get(String path) {
        ConfigurationSection holder = holder(path, false);
        return holder == null ? null : holder.values.get(lastKey(path));
    }

    /** Sets the value at the path; null removes it. */
    public void set(String path, Object value) {
        ConfigurationSection holder = holder(path, value != null);
        if (holder == null) {
            return;
        }
        if (value == null) {
            holder.values.remove(lastKey(path));
        } else {
            holder.values.put(lastKey(path), value);
        }
    }

    /** Makes a section at the path from the map, its nested maps becoming sections too. */
    public ConfigurationSection createSection(String path, Map<?, ?> map) {
        ConfigurationSection holder = holder(path, true);
        ConfigurationSection section = new ConfigurationSection(holder);
        section.fill(map);
        holder.values.put(lastKey(path), section);
        return section;
    }

    /** Adds the map's entries to this section, nested maps as child sections. */
    protected void fill(Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (entry.getValue() instanceof Map<?, ?> child) {
                createSection(String.valueOf(entry.getKey()), child);
            } else {
                values.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    /** A scalar of any type gives its text. */
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value != null && !(value instanceof Map)) {
                    list.add(value.toString());
                }
            }
        }
        return list;
    }

    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value instanceof Map<?, ?> map) {
                    list.add(map);
                }
            }
        }
        return list;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    /** A copy of this section's own keys in file order; deep listing is not kept here. */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }
}
