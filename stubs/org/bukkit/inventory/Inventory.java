// Stand-in of the Bukkit API.
package org.bukkit.inventory;

public class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    /**
     * Any size is accepted here; Bukkit.createInventory requires a multiple of 9.
     */
    public Inventory(InventoryHolder holder, int size, String title) { this.holder = holder; items = new ItemStack[size]; this.title = title; }
    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    /** The title, then slot and name of each item. */
    @Override public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (int slot = 0; slot < items.length; slot++) if (items[slot] != null) text.append(" | ").append(slot).append(' ').append(items[slot]);
        return text.toString();
    }
}
