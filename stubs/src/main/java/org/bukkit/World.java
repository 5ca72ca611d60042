package org.bukkit;

/** Stand-in for a world, known only by its name. */
public record World(String getName) {
}
