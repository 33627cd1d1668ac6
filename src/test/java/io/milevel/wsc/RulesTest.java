/*
 * Checks the plug-in's helpers rule by rule with hand-made input: in-memory resource maps and temp
 * folders for CommandBridge, text streams for SkullPattern, strings for LegacyRodTags, lambda
 * samplers for AimTrace and a recording context for CastAction. Each test pairs accepted input
 * with malformed or boundary cases that must give IOException or null, and checks what is left on
 * disk. The last test builds fresh servers for the suitcase's start-up refusal and score handling.
 */
package io.milevel.wsc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.Score;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths beneath the jobs. */
class RulesTest {
    @TempDir Path dir;

    static InputStream text(String text) { return new ByteArrayInputStream(text.getBytes(UTF_8)); }

    /**
     * Each lookup makes a fresh stream, so one map serves repeated installs; a name not in the map
     * gives null.
     */
    static CommandBridge.Resources resources(Map<String, String> files) { return name -> files.containsKey(name) ? text(files.get(name)) : null; }

    @Test void bridgeInstallWritesOnlyInsideAnOwnedFolder() throws Exception {
        Path world = dir.resolve("world"), root = world.resolve("datapacks/" + CommandBridge.FOLDER);
        // The bad packs are an absolute path, a path climbing out with .., a listed file with no
        // resource, and a list naming no pack.mcmeta.
        for (Map<String, String> bad : List.of(Map.of("bridge-files.txt", "/tmp/pack.mcmeta", "bridge//tmp/pack.mcmeta", "{}"),
                Map.of("bridge-files.txt", "../pack.mcmeta", "bridge/../pack.mcmeta", "{}"),
                Map.of("bridge-files.txt", "pack.mcmeta\nmissing.txt", "bridge/pack.mcmeta", "{}"),
                Map.of("bridge-files.txt", "a.txt", "bridge/a.txt", "a"))) {
            assertThrows(IOException.class, () -> CommandBridge.install(world, resources(bad)));
            // Not even a datapacks folder may remain after a failure, so every check must come
            // before the first write.
            assertFalse(Files.exists(world.resolve("datapacks")), bad.toString());
        }
        CommandBridge.Resources pack = resources(Map.of("bridge-files.txt", "pack.mcmeta\ndata/a.txt", "bridge/pack.mcmeta", "{}", "bridge/data/a.txt", "a"));
        CommandBridge.install(world, pack);
        // A file the list does not name is planted in the installed pack and must be gone after
        // the next install.
        Path obsolete = Files.createDirectories(root.resolve("data/wither_skull_cannon/dialog")).resolve("main.json");
        Files.writeString(obsolete, "{}");
        assertEquals(root, CommandBridge.install(world, pack));
        assertFalse(Files.exists(obsolete));
        Files.delete(root.resolve("data/a.txt"));
        // A listed file replaced by a symbolic link makes the next install throw, and so does the
        // linked pack root below.
        Files.createSymbolicLink(root.resolve("data/a.txt"), dir);
        assertThrows(IOException.class, () -> CommandBridge.install(world, pack));
        Path moved = Files.move(root, dir.resolve("moved"));
        Files.createSymbolicLink(root, moved);
        assertThrows(IOException.class, () -> CommandBridge.install(world, pack));
    }

    @Test void saveRootIsTheNearestWorldInsideTheLimit() throws Exception {
        Path limit = dir.resolve("server"), start = Files.createDirectories(limit.resolve("world/a/b"));
        assertEquals(start, CommandBridge.saveRoot(start, limit));
        Files.createFile(limit.resolve("world/level.dat"));
        // Once limit/world holds level.dat, that folder, two levels above start, is the answer.
        assertEquals(limit.resolve("world"), CommandBridge.saveRoot(start, limit));
        // With the limit at world/a the folder holding level.dat is out of reach, so start comes
        // back.
        assertEquals(start, CommandBridge.saveRoot(start, limit.resolve("world/a")));
    }

    @Test void skullPatternReadsOnlyTheKnownLines() throws Exception {
        // The comment and blank lines are skipped; the tnt line gives offsets 0, 1.5 and -2, and
        // the skull line a y motion of -2.
        List<SkullPattern.Spawn> spawns = SkullPattern.read(text("# c\n\nsummon tnt ~ ~1.5 ~-2 {fuse:0}\n"
                + "summon minecraft:wither_skull ~ ~ ~ {dangerous:1b,acceleration_power:[0.0d,-0.2d,0.0d],Motion:[0.0d,-2.0d,0.0d]}"));
        assertEquals(new SkullPattern.Spawn(true, 0, 1.5, -2, 0, 0, 0, false, 0, 0), spawns.get(0));
        assertEquals(-2, spawns.get(1).vy());
        // A fuse other than 0, a kill command, a file of only comments and a null stream all fail.
        for (String bad : List.of("summon tnt ~ ~ ~ {fuse:1}", "kill @e", "# only")) assertThrows(IOException.class, () -> SkullPattern.read(text(bad)));
        assertThrows(IOException.class, () -> SkullPattern.read(null));
    }

    @Test void rodTagsReadOnlyASetTypeInFlatCustomData() {
        assertEquals("wither_stab", LegacyRodTags.type("{\"minecraft:custom_data\":{\"wither_stab\":1b}}"));
        assertEquals("wither_nuke", LegacyRodTags.type("{minecraft:custom_data:{a:0b, wither_nuke:1B}}"));
        assertNull(LegacyRodTags.type("{minecraft:custom_data:{wither_nuke:0b}}"));
        // A nested compound ahead of the set flag makes the result null.
        assertNull(LegacyRodTags.type("{minecraft:custom_data:{a:{b:1b},wither_nuke:1b}}"));
        // Of two custom_data entries the first one decides.
        assertEquals("wither_stab", LegacyRodTags.type("{minecraft:custom_data:{wither_stab:1b},minecraft:custom_data:{wither_nuke:1b}}"));
    }

    @Test void aimTraceStopsBeforeTheTargetOrGivesUp() {
        // From (0, 2, 0) with a downward vector and the target below y 0.5, the hit is (0, 1, 0),
        // a point the sampler still calls air.
        assertEquals(new AimTrace.Hit(0, 1, 0), AimTrace.trace(0, 2, 0, 0, -2, 0, (x, y, z) -> y < 0.5 ? AimTrace.Sample.TARGET : AimTrace.Sample.AIR));
        // An unloaded sample ends the trace with null even though no target was met.
        assertNull(AimTrace.trace(0, 0, 0, 1, 0, 0, (x, y, z) -> x > 3 ? AimTrace.Sample.UNLOADED : AimTrace.Sample.AIR));
        // A target only past x 512 is never reached, so the trace stops short of that distance.
        assertNull(AimTrace.trace(0, 0, 0, 1, 0, 0, (x, y, z) -> x > 512 ? AimTrace.Sample.TARGET : AimTrace.Sample.AIR));
    }

    /**
     * Records each callback in call order; valid is always true.
     */
    static List<String> cast(boolean checked, String rod, boolean allowed, String target) {
        List<String> calls = new ArrayList<>();
        CastAction.run(new CastAction.Context<String>() {
            public boolean valid() { return true; }
            public boolean checked() { return checked; }
            public void markChecked() { calls.add("mark"); }
            public String rodType() { return rod; }
            public boolean allowed() { return allowed; }
            public String target() { return target; }
            public void strike(String rodType, String at) { calls.add("strike"); }
            public void consumeRod() { calls.add("consume"); }
            public void sound() { calls.add("sound"); }
            public void noTarget() { calls.add("noTarget"); }
            public void denied() { calls.add("denied"); }
        });
        return calls;
    }

    @Test void castStrikesAndConsumesOnlyWhenAllowedAndAimed() {
        assertEquals(List.of(), cast(true, "wither", true, "here"));
        // Once unchecked, mark comes first, and a refused player gets denied with no strike or
        // consume.
        assertEquals(List.of("mark", "denied"), cast(false, "wither", false, "here"));
        // Without a target only noTarget follows mark, so the rod is kept.
        assertEquals(List.of("mark", "noTarget"), cast(false, "wither", true, null));
        assertEquals(List.of("mark"), cast(false, null, true, "here"));
    }

    @Test void suitcaseRefusesAForeignObjectiveAndFiresOncePerScore() throws Exception {
        Server server = new Server(dir.resolve("a"));
        // A wsc_launch objective already registered as dummy makes enabling fail, with the reason
        // logged first.
        server.getScoreboardManager().getMainScoreboard().registerNewObjective("wsc_launch", Criteria.DUMMY, "wsc_launch");
        assertFalse(server.load().isEnabled());
        assertTrue(server.log.get(0).contains("Cannot start suitcase controls"), server.log.get(0));
        server = new Server(dir.resolve("b"));
        server.load();
        server.join("Steve", true);
        server.tick();
        Score score = server.getScoreboardManager().getMainScoreboard().getObjective("wsc_add_wither_stab_charge").getScore("Steve");
        // A score of 3 set at once is reset to 0 on the next tick and yields one wsc_osc entity,
        // not three.
        score.setScore(3);
        server.tick();
        assertEquals(0, score.getScore());
        assertEquals(1, server.getWorlds().get(0).entities.stream().filter(entity -> entity.getScoreboardTags().contains("wsc_osc")).count());
    }
}
