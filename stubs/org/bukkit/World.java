package org.bukkit;

/**
 * Stand-in for a Bukkit world: a type only, as the stand-in server has no worlds.
 */
public interface World {
}
