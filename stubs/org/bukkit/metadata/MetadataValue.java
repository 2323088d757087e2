package org.bukkit.metadata;

/**
 * Stand-in for a Bukkit metadata value.
 */
public interface MetadataValue {
    String asString();

    int asInt();
}
