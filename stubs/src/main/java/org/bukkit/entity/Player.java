package org.bukkit.entity;

import java.util.HexFormat;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Console;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.ChannelNotRegisteredException;

/**
 * Stand-in for a connected player, moved and changed by the console's lines. What it is sent is
 * printed as "[NAME] text", a plug-in message as "[NAME] CHANNEL HEX-BYTES".
 */
public class Player implements CommandSender, OfflinePlayer {
    private final UUID uuid;
    private final String name;
    private Location location = new Location(new World("world"), 0, 64, 0, 0);
    private boolean sneaking, invisible, op;
    private GameMode gameMode = GameMode.SURVIVAL;

    public Player(UUID uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Every permission here defaults to operators only. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        Console.print("[" + name + "] " + message);
    }

    public void sendPluginMessage(Plugin source, String channel, byte[] message) {
        if (!Bukkit.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new ChannelNotRegisteredException(channel);
        }
        // The stub prints every message, whereas on a real server a message on a channel the
        // client has not registered is dropped.
        Console.print("[" + name + "] " + channel + " " + HexFormat.of().formatHex(message));
    }
}
