package org.bukkit;

/** Stand-in for a player the server may have seen: only the name is asked for. */
public interface OfflinePlayer {
    String getName();
}
