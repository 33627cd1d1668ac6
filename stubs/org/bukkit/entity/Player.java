// Stand-in of the Bukkit API.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** Keeps what is sent to the player, what they hear, their main hand and their open view. */
public class Player extends Entity implements CommandSender {
    private final String name;
    private final Set<String> permissions;
    private final PlayerInventory inventory = new PlayerInventory();
    // With no menu open, the view shows the player's own crafting grid, which has no holder.
    private final InventoryView crafting = new InventoryView(new Inventory(null, 5, "Crafting"));
    private InventoryView view = crafting;
    public final List<String> messages = new ArrayList<>(), sounds = new ArrayList<>();

    public Player(String name, Set<String> permissions) { this.name = name; this.permissions = permissions; }
    public String getName() { return name; }
    public boolean isOnline() { return isValid(); }
    public PlayerInventory getInventory() { return inventory; }
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }
    /**
     * Only the given set counts here; Bukkit also weighs operator status and permission defaults.
     */
    @Override public boolean hasPermission(String permission) { return permissions.contains(permission); }
    @Override public void sendMessage(String message) { messages.add(message); Server.print(name + " gets: " + message); }
    /**
     * Only the sound's name is recorded; location, category, volume and pitch are ignored, unlike
     * Bukkit.
     */
    public void playSound(Location at, Sound sound, SoundCategory category, float volume, float pitch) {
        sounds.add(sound.name()); Server.print(name + " hears " + sound);
    }
    public InventoryView openInventory(Inventory inventory) { Server.print(name + " opens " + inventory); return view = new InventoryView(inventory); }
    public void closeInventory() { view = crafting; }
    public InventoryView getOpenInventory() { return view; }
    @Override public String toString() { return name + " at " + getLocation(); }
}
