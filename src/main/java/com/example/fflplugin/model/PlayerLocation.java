package com.example.fflplugin.model;

import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * A snapshot of a partner's position, name, world and flags, taken when the broadcast first sees
 * the partner and again each time it sees them moved.
 */
public class PlayerLocation {
    private final UUID uuid;
    private final String name;
    private final double x, y, z;
    private final String dimension;
    private final byte flags;
    private final int tick = Bukkit.getCurrentTick();

    public PlayerLocation(UUID uuid, String name, double x, double y, double z, String dimension, byte flags) {
        this.uuid = uuid;
        this.name = name;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension;
        this.flags = flags;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getName() {
        return name;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public String getDimension() {
        return dimension;
    }

    public byte getFlags() {
        return flags;
    }

    /**
     * Any change of a coordinate counts; turning on the spot does not.
     */
    public boolean hasMoved(double x, double y, double z) {
        return x != this.x || y != this.y || z != this.z;
    }

    /**
     * True only in the server tick the snapshot was taken, which is the broadcast pass that saw
     * the movement. A partner who has stood still since an earlier pass has not moved recently.
     */
    public boolean hasMovedRecently() {
        return Bukkit.getCurrentTick() == tick;
    }
}
