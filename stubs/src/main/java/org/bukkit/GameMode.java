package org.bukkit;

/** Stand-in for the server's game modes. */
public enum GameMode {
    SURVIVAL, SPECTATOR
}
