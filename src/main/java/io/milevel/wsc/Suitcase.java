/*
 * Connects seven scoreboard trigger objectives and a chest-style menu to datapack commands. start
 * registers or reuses each objective, registers the click listeners and polls every tick. A
 * positive score is reset to 0 and acted on: it opens the menu, kills the nearest marker, or runs
 * a datapack function as the player through the console. Menu clicks are always cancelled and, for
 * the owner, run the button's action one tick later.
 */
package io.milevel.wsc;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

final class Suitcase implements Listener {
    static final List<String> TRIGGERS = List.of(
            "wsc_nuclear_suitcase", "wsc_remove_all_charges", "wsc_charges_list",
            "wsc_launch", "wsc_delete_nearest", "wsc_add_wither_stab_charge", "wsc_add_wither_nuke_charge");

    private final JavaPlugin plugin;
    /**
     * Filled by start; tick reads from it, so tick must not run before start.
     */
    private final Map<String, Objective> objectives = new LinkedHashMap<>();
    /**
     * Set for the length of tick, so a nested call made while dispatching returns at once.
     */
    private boolean processing;

    Suitcase(JavaPlugin plugin) { this.plugin = plugin; }

    void start() {
        Scoreboard board = Objects.requireNonNull(plugin.getServer().getScoreboardManager())
                .getMainScoreboard();
        for (String trigger : TRIGGERS) {
            Objective objective = board.getObjective(trigger);
            // Existing objectives are reused and keep their scores, but one with another criterion
            // aborts start instead of being replaced.
            if (objective == null) objective = board.registerNewObjective(trigger, Criteria.TRIGGER, trigger);
            if (!objective.getTrackedCriteria().equals(Criteria.TRIGGER)) {
                throw new IllegalStateException("Objective " + trigger + " has a non-trigger criterion; not replacing it.");
            }
            objectives.put(trigger, objective);
        }
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getServer().getScheduler().runTaskTimer(plugin, this::tick, 1L, 1L);
    }

    void tick() {
        if (processing) return;
        processing = true;
        try {
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                for (String trigger : TRIGGERS) {
                    Score score = objectives.get(trigger).getScore(player.getName());
                    // The score is zeroed before act runs, so one trigger use acts once even if
                    // act throws.
                    boolean fired = score.getScore() > 0;
                    if (fired) score.setScore(0);
                    if (fired) act(player, trigger);
                }
            }
        } finally { processing = false; }
    }

    static String functionFor(String trigger) {
        return switch (trigger) {
            case "wsc_remove_all_charges" -> "nuclear_suitcase/remove_all";
            case "wsc_charges_list" -> "nuclear_suitcase/list";
            case "wsc_launch" -> "nuclear_suitcase/launch";
            case "wsc_add_wither_stab_charge" -> "nuclear_suitcase/spawn/spawn_wither_stab";
            case "wsc_add_wither_nuke_charge" -> "nuclear_suitcase/spawn/spawn_wither_nuke";
            default -> null;
        };
    }

    private void act(Player player, String trigger) {
        if (!player.isOnline()) return;
        if (trigger.equals("wsc_nuclear_suitcase")) {
            open(player, false);
            return;
        }
        // delete_nearest has no function mapping and uses a direct kill; every other trigger that
        // reaches here has one.
        String command = trigger.equals("wsc_delete_nearest")
                ? "kill @n[type=minecraft:marker,tag=wsc_osc]"
                : "function wither_skull_cannon:" + functionFor(trigger);
        // Runs from the console with execute as/at the player, so @s and @n resolve from that
        // player's position.
        plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(),
                "minecraft:execute as " + player.getUniqueId() + " at @s run " + command);
    }

    /**
     * Marks menu inventories through the holder; actions maps slot numbers to action names, and
     * owner limits use to the player it was opened for.
     */
    private static final class Menu implements InventoryHolder {
        final UUID owner;
        final Map<Integer, String> actions = new HashMap<>();
        Inventory inventory;
        Menu(UUID owner) { this.owner = owner; }
        public Inventory getInventory() { return inventory; }
    }

    private static void button(Menu menu, int slot, Material material, String name, String action) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.RESET + name);
        item.setItemMeta(meta);
        menu.inventory.setItem(slot, item);
        menu.actions.put(slot, action);
    }

    /**
     * Builds a fresh 27-slot menu each time: the main page, or the add-charge page when add is
     * true; both have exit in slot 26.
     */
    private void open(Player player, boolean add) {
        Menu menu = new Menu(player.getUniqueId());
        menu.inventory = plugin.getServer().createInventory(menu, 27, add ? "NUCLEAR SUITCASE - Add charge" : "NUCLEAR SUITCASE");
        if (add) {
            button(menu, 11, Material.WITHER_SKELETON_SKULL, "Wither Stab", "wsc_add_wither_stab_charge");
            button(menu, 15, Material.TNT, "Wither Nuke", "wsc_add_wither_nuke_charge");
            button(menu, 22, Material.ARROW, "Back", "back");
        } else {
            button(menu, 10, Material.WITHER_SKELETON_SKULL, "Add charge", "add");
            button(menu, 12, Material.BARRIER, "Remove all charges", "wsc_remove_all_charges");
            button(menu, 14, Material.PAPER, "Charges list", "wsc_charges_list");
            button(menu, 16, Material.COMPASS, "Delete nearest", "wsc_delete_nearest");
            button(menu, 22, Material.TNT, ChatColor.RED + "LAUNCH CHARGES", "wsc_launch");
        }
        button(menu, 26, Material.OAK_DOOR, "Exit", "exit");
        player.openInventory(menu.inventory);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getView().getTopInventory().getHolder() instanceof Menu menu)) return;
        // The prior cancel state is read first: the click is always cancelled, but one already
        // cancelled by another listener triggers no action.
        boolean cancelled = event.isCancelled();
        event.setCancelled(true);
        if (cancelled || !(event.getWhoClicked() instanceof Player player)
                || !menu.owner.equals(player.getUniqueId())) return;
        // Raw slots of 27 or more belong to the player's own inventory, and negative ones are
        // outside the window, so neither maps to a button.
        if (event.getRawSlot() < 0 || event.getRawSlot() >= menu.inventory.getSize()) return;
        String action = menu.actions.get(event.getRawSlot());
        if (action == null) return;
        // Once an action is chosen, further clicks on this menu do nothing.
        menu.actions.clear();
        // Deferred one tick; the task does nothing if the player left or now has a different
        // inventory open, because menu.inventory is compared by identity.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!player.isOnline() || player.getOpenInventory().getTopInventory() != menu.inventory) return;
            player.closeInventory();
            if (action.equals("add")) open(player, true);
            else if (action.equals("back")) open(player, false);
            else if (!action.equals("exit")) act(player, action);
        });
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = false)
    public void onDrag(InventoryDragEvent event) {
        // Any drag in a view whose top is a menu is cancelled, even one only over the player's own
        // slots.
        if (event.getView().getTopInventory().getHolder() instanceof Menu) event.setCancelled(true);
    }

    /**
     * Closes menus for online players who have one open; other open inventories are left alone.
     */
    void close() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof Menu) player.closeInventory();
        }
    }
}
