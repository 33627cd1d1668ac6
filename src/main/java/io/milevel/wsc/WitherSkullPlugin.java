/*
 * Main plugin class that wires bundled spawn patterns, a command bridge and in-game triggers into
 * wither skull and TNT strikes. On enable it reads the two patterns, installs the bridge into the
 * world save, then registers itself as listener, command executor and tab completer, and starts
 * the suitcase. Tagged marker entities spawned by the command pack are routed by tag to a suitcase
 * tick, the probe counter or a strike at the marker. Casting a tagged fishing rod runs CastAction
 * one tick later with a context that aims along the player's view and strikes there.
 */
package io.milevel.wsc;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.SoundCategory;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Marker;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public final class WitherSkullPlugin extends JavaPlugin implements Listener, TabCompleter {
    /**
     * Keeps insertion order; the keys double as marker tag suffixes in onMarker and as the rod
     * names strike looks up, so a name missing here makes patterns.get return null in strike.
     */
    private final Map<String, List<SkullPattern.Spawn>> patterns = new LinkedHashMap<>();
    /**
     * Stays null if onEnable fails before construction, hence the null checks in onMarker and
     * onDisable.
     */
    private Suitcase suitcase;
    /**
     * Incremented by probe markers; onCommand compares it before and after dispatching the probe
     * function.
     */
    private long probes;

    @Override public void onEnable() {
        try {
            // Each name maps to a bundled resource, e.g. "wither" reads
            // patterns/wither.mcfunction.
            for (String name : List.of("wither", "wither_stab")) {
                patterns.put(name, SkullPattern.read(getResource("patterns/" + name + ".mcfunction")));
            }
            CommandBridge.install(
                    CommandBridge.saveRoot(getServer().getWorlds().get(0).getWorldFolder().toPath(), getServer().getWorldContainer().toPath()),
                    this::getResource);
        } catch (IOException | RuntimeException exception) {
            getLogger().severe("Cannot initialize Wither Skull Cannon: " + exception.getMessage());
            getServer().getPluginManager().disablePlugin(this); return;
        }
        getServer().getPluginManager().registerEvents(this, this);
        Objects.requireNonNull(getCommand("witherskullcannon")).setExecutor(this);
        getCommand("witherskullcannon").setTabCompleter(this);
        try {
            suitcase = new Suitcase(this);
            suitcase.start();
        } catch (RuntimeException exception) {
            getLogger().severe("Cannot start suitcase controls: " + exception.getMessage());
            getServer().getPluginManager().disablePlugin(this); return;
        }
        Plugin orbital = getServer().getPluginManager().getPlugin("OrbitalStrikeCannon");
        // Only when that plugin is enabled and reports exactly this version is the local reload
        // skipped; any other case schedules one.
        if (orbital != null && orbital.isEnabled() && orbital.getDescription().getVersion().equals("2.1.0")) {
            getLogger().info("Orbital 2.1.0 detected. Its pending startup data reload will load both separate command packs.");
        } else {
            // Deferred to the next server tick; a failed reload is only logged and leaves the
            // plugin enabled.
            getServer().getScheduler().runTask(this, () -> {
                try { getServer().reloadData(); } catch (RuntimeException exception) {
                    getLogger().severe("Data reload failed: " + exception.getMessage() + ". Fix the error, then /minecraft:reload.");
                }
            });
        }
        getLogger().info("Loaded Wither Nuke: 1603 skulls. Wither Stab: 140 TNT + 800 skulls. Nuclear suitcase included.");
    }

    @Override public void onDisable() { if (suitcase != null) suitcase.close(); }

    /**
     * MONITOR with ignoreCancelled runs after other listeners and only for spawns nobody
     * cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMarker(EntitySpawnEvent event) {
        // The handled tag stops a marker that has already been processed from firing again.
        if (!(event.getEntity() instanceof Marker marker) || marker.getScoreboardTags().contains("wscplugin.native.handled")) return;
        Set<String> tags = marker.getScoreboardTags();
        // Tags are checked in a fixed order (triggers, probe, then patterns in map order), and the
        // first match returns.
        if (tags.contains("wscplugin.native.triggers")) {
            marker.addScoreboardTag("wscplugin.native.handled");
            if (suitcase != null) suitcase.tick();
            return;
        }
        if (tags.contains("wscplugin.native.probe")) {
            marker.addScoreboardTag("wscplugin.native.handled"); probes++; return;
        }
        // For example, the tag wscplugin.native.wither_stab strikes the "wither_stab" pattern at
        // the marker's location.
        for (String rod : patterns.keySet()) {
            if (tags.contains("wscplugin.native." + rod)) {
                marker.addScoreboardTag("wscplugin.native.handled");
                strike(rod, marker.getLocation());
                return;
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCast(PlayerFishEvent event) {
        // Only the FISHING state, when the line is cast, is handled.
        if (event.getState() != PlayerFishEvent.State.FISHING) return;
        Player player = event.getPlayer();
        FishHook hook = event.getHook();
        // One tick later, player, hook and world are rechecked, because any of them may have
        // changed since the event.
        getServer().getScheduler().runTask(this, () -> {
            if (!player.isOnline() || !hook.isValid() || player.getWorld() != hook.getWorld()) return;
            ItemStack hand = player.getInventory().getItemInMainHand();
            if (hand.getType() != Material.FISHING_ROD || !hand.hasItemMeta()) return;
            // A null type means the rod in hand carries no cannon tag.
            String rod = LegacyRodTags.type(hand.getItemMeta().getAsString());
            if (rod == null) return;
            CastAction.run(new CastAction.Context<Location>() {
                @Override public boolean valid() { return true; }
                // The checked flag lives as a scoreboard tag on the hook itself.
                @Override public boolean checked() { return hook.getScoreboardTags().contains("wscplugin.checked"); }
                @Override public void markChecked() { hook.addScoreboardTag("wscplugin.checked"); }
                // "wither_nuke" selects the "wither" pattern; every other recognised type selects
                // "wither_stab".
                @Override public String rodType() { return rod.equals("wither_nuke") ? "wither" : "wither_stab"; }
                @Override public boolean allowed() { return player.hasPermission("witherskullcannon.use"); }
                @Override public Location target() { return WitherSkullPlugin.this.target(player); }
                @Override public void strike(String rodType, Location target) { WitherSkullPlugin.this.strike(rodType, target); }
                @Override public void consumeRod() { player.getInventory().setItemInMainHand(new ItemStack(Material.AIR)); }
                @Override public void sound() {
                    Location origin = player.getLocation();
                    for (Player nearby : player.getWorld().getPlayers()) {
                        // 256 is a squared distance, so only players within 16 blocks of the
                        // caster hear the sound.
                        if (nearby.getLocation().distanceSquared(origin) <= 256D) {
                            nearby.playSound(origin, Sound.ITEM_SHIELD_BREAK, SoundCategory.MASTER, 1.0F, 1.0F);
                        }
                    }
                }
                @Override public void noTarget() { player.sendMessage(ChatColor.YELLOW + "No target found! try again."); }
                @Override public void denied() { player.sendMessage(ChatColor.RED + "You do not have permission to use Wither Skull rods."); }
            });
        });
    }

    /**
     * Returns the first non-air block point along the eye ray, or null when the trace finds none.
     */
    final Location target(Player player) {
        Location eye = player.getEyeLocation();
        World world = eye.getWorld();
        Vector direction = eye.getDirection();
        AimTrace.Hit hit = AimTrace.trace(
                eye.getX(), eye.getY(), eye.getZ(),
                direction.getX(), direction.getY(), direction.getZ(),
                (x, y, z) -> {
                    // Math.floor gives block coordinates toward negative infinity, e.g. -0.5
                    // becomes -1 where an int cast would give 0.
                    int blockX = (int)Math.floor(x), blockY = (int)Math.floor(y), blockZ = (int)Math.floor(z);
                    // Points outside build height or in an unloaded chunk (37 >> 4 is chunk 2)
                    // return UNLOADED without calling getBlockAt.
                    if (blockY < world.getMinHeight() || blockY >= world.getMaxHeight()
                            || !world.isChunkLoaded(blockX >> 4, blockZ >> 4)) return AimTrace.Sample.UNLOADED;
                    // Only Material.AIR counts as empty; every other block type ends the trace as
                    // a target.
                    return world.getBlockAt(blockX, blockY, blockZ).getType() == Material.AIR ? AimTrace.Sample.AIR : AimTrace.Sample.TARGET;
                });
        return hit == null ? null : new Location(world, hit.x(), hit.y(), hit.z());
    }

    final void strike(String rod, Location epicenter) {
        // Each spawn is placed at the epicenter plus its offset; clone keeps add from moving the
        // shared epicenter.
        for (SkullPattern.Spawn spawn : patterns.get(rod)) {
            Location loc = epicenter.clone().add(spawn.x(), spawn.y(), spawn.z());
            if (spawn.tnt()) {
                // The spawn consumer configures the entity before it enters the world.
                loc.getWorld().spawn(loc, TNTPrimed.class, primed -> {
                    primed.setVelocity(new Vector(0, 0, 0));
                    primed.setFuseTicks(spawn.fuse());
                    primed.setYield(4.0f);
                    primed.setIsIncendiary(false);
                });
            } else {
                loc.getWorld().spawn(loc, WitherSkull.class, skull -> {
                    skull.setCharged(spawn.charged());
                    skull.setYield(1.0f);
                    skull.setIsIncendiary(false);
                    // Skulls without vertical speed accelerate along z, the rest downwards
                    skull.setAcceleration(new Vector(0.0, spawn.vy() == 0.0 ? 0.0 : -spawn.acceleration(),
                            spawn.vy() == 0.0 ? spawn.acceleration() : 0.0));
                    skull.setVelocity(new Vector(spawn.vx(), spawn.vy(), spawn.vz()));
                });
            }
        }
    }

    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Only a single "verify" argument, in any case, runs the check; anything else falls
        // through to the help text.
        if (args.length == 1 && args[0].equalsIgnoreCase("verify")) {
            if (!sender.hasPermission("witherskullcannon.admin")) {
                sender.sendMessage(ChatColor.RED + "Operator permission required."); return true;
            }
            // Non-player senders probe at the first world's spawn.
            Location place = sender instanceof Player p ? p.getLocation() : getServer().getWorlds().get(0).getSpawnLocation();
            // The probe function spawns a probe marker, which bumps the counter synchronously
            long before = probes;
            // Runs as console, so the sender's own permissions don't affect the function;
            // Locale.ROOT keeps a dot as the decimal separator.
            getServer().dispatchCommand(getServer().getConsoleSender(), String.format(Locale.ROOT,
                    "minecraft:execute in %s positioned %.8f %.8f %.8f run function wither_skull_cannon:plugin_probe",
                    place.getWorld().getKey(), place.getX(), place.getY(), place.getZ()));
            // The counter rises only if the probe marker reached onMarker during the dispatch.
            sender.sendMessage(probes > before
                    ? ChatColor.GREEN + "PASS: Wither Skull /function bridge reached the native plugin. No skulls or TNT spawned."
                    : ChatColor.RED + "Bridge did not respond. Check console, /datapack list, and marker-spawn restrictions.");
            return true;
        }
        sender.sendMessage(ChatColor.GOLD + "Wither Skull Cannon 1.2.2");
        sender.sendMessage("/function wither_skull_cannon:give/wither_nuke");
        sender.sendMessage("/function wither_skull_cannon:give/wither_stab");
        sender.sendMessage("/trigger wsc_nuclear_suitcase");
        sender.sendMessage("/witherskullcannon verify \u2014 harmless command check");
        return true;
    }
    @Override public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length != 1) return List.of();
        // The prefix match is lowercase, e.g. "V" gives "verify", and an empty argument gives both
        // options.
        return List.of("help", "verify").stream().filter(option -> option.startsWith(args[0].toLowerCase(Locale.ROOT))).toList();
    }
}
