// Stand-in of the Bukkit API.
package org.bukkit.entity;

public class TNTPrimed extends Explosive {
    public void setFuseTicks(int ticks) {}
}
