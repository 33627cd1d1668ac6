// Stand-in of the Bukkit API.
package org.bukkit.event.inventory;

import org.bukkit.entity.Entity;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent {
    private final Entity whoClicked;
    private final int rawSlot;
    public InventoryClickEvent(InventoryView view, Entity whoClicked, int rawSlot) { super(view); this.whoClicked = whoClicked; this.rawSlot = rawSlot; }
    /**
     * Typed Entity here; Bukkit returns a HumanEntity.
     */
    public Entity getWhoClicked() { return whoClicked; }
    public int getRawSlot() { return rawSlot; }
}
