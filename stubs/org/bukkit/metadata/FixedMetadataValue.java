package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a metadata value that a plug-in sets and that keeps its value.
 */
public class FixedMetadataValue implements MetadataValue {
    private final Object value;

    public FixedMetadataValue(Plugin owningPlugin, Object value) {
        this.value = value;
    }

    @Override
    public String asString() {
        return String.valueOf(value);
    }

    @Override
    public int asInt() {
        return value instanceof Number number ? number.intValue() : Integer.parseInt(asString());
    }
}
