// Stand-in of the Bukkit API.
package org.bukkit;

import java.util.Locale;

import org.bukkit.util.Vector;

public class Location {
    private final World world;
    private double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }
    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }
    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Location add(double x, double y, double z) { this.x += x; this.y += y; this.z += z; return this; }
    /**
     * Bukkit throws when the two worlds differ; this stub ignores them.
     */
    public double distanceSquared(Location o) { return (x - o.x) * (x - o.x) + (y - o.y) * (y - o.y) + (z - o.z) * (z - o.z); }
    /** Yaw 0 faces +z and grows towards -x; pitch 90 faces straight down. */
    public Vector getDirection() {
        double yawRad = Math.toRadians(yaw), pitchRad = Math.toRadians(pitch);
        return new Vector(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }
    @Override public Location clone() { return new Location(world, x, y, z, yaw, pitch); }
    /**
     * Bukkit's toString also names the world, yaw and pitch.
     */
    @Override public String toString() { return String.format(Locale.ROOT, "%.2f %.2f %.2f", x, y, z); }
}
