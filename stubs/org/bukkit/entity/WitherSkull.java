// Stand-in of the Bukkit API.
package org.bukkit.entity;

import org.bukkit.util.Vector;

public class WitherSkull extends Explosive {
    public void setCharged(boolean charged) {}
    public void setAcceleration(Vector acceleration) {}
}
