/*
 * Drives the plug-in end to end in the test Server: before each test a server is built on a fresh
 * temp folder, the plug-in is loaded and enabled, its one world is kept and one tick is run. Tests
 * act through dispatched commands, rod casts, menu clicks and hand-fired events, then check
 * entities, messages, sounds and inventories. struck takes its expected positions from the
 * plug-in's own pattern files, and tagged counts entities by scoreboard tag.
 */
package io.milevel.wsc;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Marker;
import org.bukkit.entity.Player;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.entity.WitherSkull;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job through the plug-in as the stand-in server loads it from plugin.yml, one tick after enable. */
class JobsTest {
    @TempDir Path dir;
    Server server;
    JavaPlugin plugin;
    World world;

    /**
     * Server.tick runs the due scheduler tasks first, then the datapack tick functions.
     */
    @BeforeEach void start() throws Exception { server = new Server(dir); plugin = server.load(); world = server.getWorlds().get(0); server.tick(); }

    long tagged(String tag) { return world.entities.stream().filter(entity -> entity.getScoreboardTags().contains(tag)).count(); }

    /** Asserts that each spawn of the pattern stands at its offset from the epicenter. */
    void struck(String pattern, Location epicenter) throws Exception {
        // A missing pattern gives a null stream, which SkullPattern.read rejects with IOException,
        // so a wrong name fails the test rather than passing with no spawns.
        for (SkullPattern.Spawn spawn : SkullPattern.read(plugin.getResource("patterns/" + pattern + ".mcfunction"))) {
            // Location.add changes the location it is called on, so without the clone the offsets
            // would pile up from one spawn to the next.
            Location at = epicenter.clone().add(spawn.x(), spawn.y(), spawn.z());
            // A squared distance under 1e-6 means within 0.001 blocks of the expected point.
            assertTrue(world.entities.stream().anyMatch(entity -> (spawn.tnt() ? entity instanceof TNTPrimed : entity instanceof WitherSkull)
                    && entity.getLocation().distanceSquared(at) < 1e-6), pattern + " at " + at);
        }
    }

    @Test void enableInstallsTheBridgeButNeverIntoAnUnownedFolder() throws Exception {
        Path bridge = dir.resolve("world/datapacks/" + CommandBridge.FOLDER);
        assertEquals(CommandBridge.OWNER, Files.readString(bridge.resolve(CommandBridge.OWNER_FILE)));
        // bridge-files.txt lists one relative path per line, and each must now be a regular file
        // in the bridge folder.
        for (String file : new String(plugin.getResource("bridge-files.txt").readAllBytes()).split("\n")) assertTrue(Files.isRegularFile(bridge.resolve(file)), file);
        Server other = new Server(dir.resolve("other"));
        // Made before the second load, this folder exists without the owner file, so enabling must
        // fail and log the refusal as its first line.
        Files.createDirectories(dir.resolve("other/world/datapacks/" + CommandBridge.FOLDER));
        assertFalse(other.load().isEnabled());
        assertTrue(other.log.get(0).contains("Refusing to overwrite an unowned folder"), other.log.get(0));
    }

    @Test void commandGivesHelpAndCompletes() {
        // Vanilla.run strips one leading slash before looking up a command, so the slashed form
        // still reaches the plug-in command.
        server.dispatchCommand(server.getConsoleSender(), "/witherskullcannon help");
        assertEquals(List.of(ChatColor.GOLD + "Wither Skull Cannon 1.2.2", "/function wither_skull_cannon:give/wither_nuke"), server.getConsoleSender().messages.subList(0, 2));
        assertEquals(List.of("verify"), plugin.getCommand("witherskullcannon").tabComplete(server.getConsoleSender(), "witherskullcannon", new String[] {"V"}));
    }

    @Test void verifyReachesThePluginThroughTheBridge() {
        server.dispatchCommand(server.getConsoleSender(), "witherskullcannon verify");
        assertTrue(server.getConsoleSender().messages.get(0).startsWith(ChatColor.GREEN + "PASS"));
        Player guest = server.join("Guest", false);
        server.dispatchCommand(guest, "witherskullcannon verify");
        assertEquals(List.of(ChatColor.RED + "Operator permission required."), guest.messages);
    }

    @Test void castRodsStrikeTheAimedGround() throws Exception {
        Player steve = server.join("Steve", true), near = server.join("Near", false), far = server.join("Far", false), guest = server.join("Guest", false);
        far.teleport(new Location(world, 17, 64, 0.5));
        for (String rod : List.of("wither_stab", "wither_nuke")) {
            server.dispatchCommand(steve, "function wither_skull_cannon:give/" + rod);
            // Pitch 90 faces straight down, so the aimed point lies on the ground below Steve.
            server.cast(steve, 90);
            server.tick();
            // Straight down from the eye at 65.62, the last half step in air ends at 64.12.
            struck(rod.equals("wither_nuke") ? "wither" : rod, new Location(world, 0.5, 64.12, 0.5));
            assertEquals(Material.AIR, steve.getInventory().getItemInMainHand().getType());
        }
        // Near, still at spawn, hears one shield break per strike, while Far, moved to x 17, hears
        // none.
        assertEquals(List.of("ITEM_SHIELD_BREAK", "ITEM_SHIELD_BREAK"), near.sounds);
        assertEquals(List.of(), far.sounds);
        server.dispatchCommand(guest, "function wither_skull_cannon:give/wither_stab");
        server.cast(guest, 90);
        server.dispatchCommand(steve, "function wither_skull_cannon:give/wither_stab");
        // Pitch -90 faces straight up, where the cast finds nothing to strike.
        server.cast(steve, -90);
        server.tick();
        assertEquals(List.of(ChatColor.RED + "You do not have permission to use Wither Skull rods."), guest.messages);
        assertEquals(List.of(ChatColor.YELLOW + "No target found! try again."), steve.messages);
        for (Player player : List.of(guest, steve)) assertEquals(Material.FISHING_ROD, player.getInventory().getItemInMainHand().getType());
    }

    @Test void taggedMarkerStrikesOnce() throws Exception {
        Location place = new Location(world, 3, 70, 3);
        // The tag is set in the spawn callback, so the marker already carries it when the event
        // below reaches the plug-in.
        Marker marker = world.spawn(place, Marker.class, spawned -> spawned.addScoreboardTag("wscplugin.native.wither_stab"));
        server.getPluginManager().callEvent(new EntitySpawnEvent(marker));
        struck("wither_stab", place);
        // A second strike for the same marker would add the pattern's spawns again and push this
        // count above seven.
        assertEquals(7, world.entities.size());
    }

    void menu(Player player, int... slots) {
        // Vanilla's trigger works once per enable, so each menu call relies on the trigger having
        // been enabled again since the previous call.
        server.dispatchCommand(player, "trigger wsc_nuclear_suitcase");
        server.tick();
        for (int slot : slots) { server.click(player, slot); server.tick(); }
    }

    @Test void suitcaseRunsFromTriggerToLaunch() throws Exception {
        Player steve = server.join("Steve", true), alex = server.join("Alex", false);
        server.tick();
        menu(steve);
        assertTrue(steve.getOpenInventory().getTopInventory().toString().startsWith("NUCLEAR SUITCASE | 10 " + ChatColor.RESET + "Add charge"));
        // A click whose clicker is Alex, though made on Steve's view, must leave Steve's menu
        // unchanged.
        server.getPluginManager().callEvent(new InventoryClickEvent(steve.getOpenInventory(), alex, 10));
        server.tick();
        assertTrue(steve.getOpenInventory().getTopInventory().toString().startsWith("NUCLEAR SUITCASE |"));
        server.click(steve, 10);
        server.tick();
        assertTrue(steve.getOpenInventory().getTopInventory().toString().startsWith("NUCLEAR SUITCASE - Add charge"));
        // Slot 15 of the Add charge menu places a nuke charge exactly at Steve's location.
        server.click(steve, 15);
        server.tick();
        Entity charge = world.entities.stream().filter(entity -> entity.getScoreboardTags().contains("wsc_wither_nuke")).findFirst().orElseThrow();
        assertEquals(0, charge.getLocation().distanceSquared(steve.getLocation()));
        // Each menu call opens the suitcase afresh; the two add paths below leave two wsc_osc
        // entities, slot 12 clears them and slot 22 launches.
        menu(steve, 16);
        assertEquals(0, tagged("wsc_osc"));
        menu(steve, 10, 11);
        menu(steve, 10, 15);
        assertEquals(2, tagged("wsc_osc"));
        menu(steve, 12);
        assertEquals(0, tagged("wsc_osc"));
        menu(steve, 10, 15);
        // After the launch the wither pattern lands at Steve and no wsc_osc or native wither tag
        // is left on any entity.
        menu(steve, 22);
        struck("wither", steve.getLocation());
        assertEquals(0, tagged("wsc_osc") + tagged("wscplugin.native.wither"));
        menu(steve);
        // Disabling while the suitcase is open must leave Steve's open view without a holder.
        server.getPluginManager().disablePlugin(plugin);
        assertNull(steve.getOpenInventory().getTopInventory().getHolder());
    }
}
