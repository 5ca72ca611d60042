package org.bukkit;

/** Stand-in for a position in a world, with the horizontal facing (yaw) in degrees. */
public record Location(World getWorld, double getX, double getY, double getZ, float getYaw) {
    public int getBlockX() {
        return (int) Math.floor(getX);
    }

    public int getBlockY() {
        return (int) Math.floor(getY);
    }

    public int getBlockZ() {
        return (int) Math.floor(getZ);
    }
}
