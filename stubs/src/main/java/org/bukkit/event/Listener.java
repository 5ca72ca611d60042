package org.bukkit.event;

/** Stand-in: marks a class whose @EventHandler methods the server calls. */
public interface Listener {
}
