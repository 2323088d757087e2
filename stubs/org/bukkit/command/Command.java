package org.bukkit.command;

/**
 * Stand-in for a Bukkit command: a type only, handed to executors and tab completers.
 */
public class Command {
}
