package org.bukkit;

/**
 * Stand-in for a Bukkit location: a type only, handed from a player to playSound.
 */
public class Location {
}
