// Stand-in of the Bukkit API.
package org.bukkit.entity;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.util.Vector;

public class Entity {
    private final UUID id = UUID.randomUUID();
    private final Set<String> tags = new LinkedHashSet<>();
    private Location location;
    private Vector velocity = new Vector(0, 0, 0);

    public UUID getUniqueId() { return id; }
    public Set<String> getScoreboardTags() { return tags; }
    public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public void setVelocity(Vector velocity) { this.velocity = velocity; }
    /**
     * Always succeeds and fires no event here; Bukkit's teleport can fail and return false.
     */
    public boolean teleport(Location to) { location = to.clone(); return true; }
    /** Valid while it is in its world. */
    public boolean isValid() { return location != null && getWorld().entities.contains(this); }
    public void remove() { if (getWorld().entities.remove(this)) Server.print("removed " + this); }
    @Override public String toString() {
        return getClass().getSimpleName() + " at " + location + " moving " + velocity + (tags.isEmpty() ? "" : " tagged " + tags);
    }
}
