// Stand-in of the Bukkit API.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private ItemStack hand = new ItemStack(Material.AIR);
    public ItemStack getItemInMainHand() { return hand; }
    /**
     * Null is stored as given, while Bukkit turns it into air.
     */
    public void setItemInMainHand(ItemStack item) { hand = item; }
}
