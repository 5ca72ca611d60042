package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in: fired when a player has moved or turned. */
public class PlayerMoveEvent extends PlayerEvent {
    public PlayerMoveEvent(Player player) {
        super(player);
    }
}
