// Stand-in of the Bukkit API.
package org.bukkit.entity;

/** The stand-in simulates neither flight nor blasts, so these settings change nothing. */
public class Explosive extends Entity {
    public void setYield(float yield) {}
    public void setIsIncendiary(boolean incendiary) {}
}
