package org.bukkit.plugin;

/** Stand-in for a loaded plug-in: the server only passes it around. */
public interface Plugin {
}
