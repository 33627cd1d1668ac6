// Stand-in for the Minecraft server's own commands: the few that the command bridge uses.
package org.bukkit;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Marker;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.yaml.snakeyaml.Yaml;

final class Vanilla {
    /** Who runs a command, as whom (@s, null for the console) and where. */
    private record Context(CommandSender sender, Entity self, Location at) {}
    private static final Pattern SELECTOR = Pattern.compile("@([saen])(?:\\[(.*)])?");
    private static final Pattern ITEM = Pattern.compile("(?:minecraft:)?(\\w+)(?:\\[(.*)])?");
    private static final Pattern TAG = Pattern.compile("\"([^\"]+)\"");
    private final Server server;
    private final Map<String, List<String>> functions = new HashMap<>();
    private final List<String> ticking = new ArrayList<>();

    Vanilla(Server server) { this.server = server; }

    /** Loads each datapack's functions and its tick tag; until then no datapack function is known. */
    @SuppressWarnings("unchecked")
    void reload() {
        functions.clear(); ticking.clear();
        Path packs = server.world.getWorldFolder().toPath().resolve("datapacks");
        if (!Files.isDirectory(packs)) return;
        try (Stream<Path> folders = Files.list(packs)) {
            for (Path pack : folders.filter(folder -> Files.isRegularFile(folder.resolve("pack.mcmeta"))).toList()) {
                Path data = pack.resolve("data");
                if (!Files.isDirectory(data)) continue;
                try (Stream<Path> files = Files.walk(data)) {
                    for (Path file : files.filter(Files::isRegularFile).toList()) {
                        // data/<ns>/function/<path>.mcfunction is the function <ns>:<path>
                        String[] parts = data.relativize(file).toString().replace('\\', '/').split("/", 3);
                        if (parts.length == 3 && parts[1].equals("function") && parts[2].endsWith(".mcfunction")) {
                            functions.put(parts[0] + ":" + parts[2].replaceFirst("\\.mcfunction$", ""), Files.readAllLines(file));
                        }
                    }
                }
                // Vanilla also runs the minecraft:load tag after a reload; this stub reads only
                // the tick tag.
                Path tick = data.resolve("minecraft/tags/function/tick.json");
                if (Files.isRegularFile(tick)) ticking.addAll((List<String>) new Yaml().<Map<String, Object>>load(Files.readString(tick)).get("values"));
            }
        } catch (IOException exception) { throw new UncheckedIOException(exception); }
    }

    void tick() { for (String function : ticking) run(console(), "function " + function); }

    boolean dispatch(CommandSender sender, String line) {
        return run(sender instanceof Entity entity ? new Context(sender, entity, entity.getLocation()) : console(), line);
    }

    private Context console() { return new Context(server.getConsoleSender(), null, server.world.getSpawnLocation()); }

    private boolean run(Context context, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" ");
        String name = id(words[0]);
        for (JavaPlugin plugin : server.getPluginManager().plugins) {
            PluginCommand command = plugin.getCommand(name);
            if (command != null && command.execute(context.sender, name, Arrays.copyOfRange(words, 1, words.length))) return true;
        }
        switch (words.length > 1 ? name : "") {
            case "execute" -> { return execute(context, words, 1); }
            case "function" -> {
                List<String> body = functions.get(words[1]);
                if (body == null) break;
                for (String command : body) if (!command.isBlank() && !command.startsWith("#")) run(context, command);
                return true;
            }
            case "summon" -> {
                // Only markers are summoned by the bridge.
                if (words.length < 5 || !id(words[1]).equals("marker")) break;
                List<String> tags = new ArrayList<>();
                // The line was split on every space, so NBT holding spaces spans several words and
                // only words[5] is searched for quoted tags, whereas vanilla reads the whole NBT.
                for (Matcher tag = TAG.matcher(words.length > 5 ? words[5] : ""); tag.find();) tags.add(tag.group(1));
                Location at = position(context.at, words, 2);
                at.getWorld().spawn(at, Marker.class, marker -> tags.forEach(marker::addScoreboardTag));
                return true;
            }
            case "kill" -> { targets(context, words[1]).forEach(Entity::remove); return true; }
            case "give" -> {
                Matcher item = ITEM.matcher(words.length > 2 ? words[2] : "");
                if (!item.matches()) break;
                for (Entity target : targets(context, words[1])) {
                    if (!(target instanceof Player player)) continue;
                    ItemStack stack = new ItemStack(Material.valueOf(item.group(1).toUpperCase(Locale.ROOT)));
                    if (item.group(2) != null) { ItemMeta meta = stack.getItemMeta(); meta.components = item.group(2); stack.setItemMeta(meta); }
                    // Vanilla give adds the items to the inventory with any count given; here the
                    // stack replaces the main-hand item and a count is ignored.
                    player.getInventory().setItemInMainHand(stack);
                }
                return true;
            }
            case "scoreboard" -> {
                // Of the scoreboard commands only players enable on a trigger objective runs here.
                Objective objective = words.length == 5 && words[1].equals("players") && words[2].equals("enable") ? trigger(words[4]) : null;
                if (objective == null) break;
                for (Entity target : targets(context, words[3])) if (target instanceof Player player) objective.getScore(player.getName()).enabled = true;
                return true;
            }
            case "trigger" -> {
                if (!(context.sender instanceof Player player)) break;
                Objective objective = trigger(words[1]);
                Score score = objective == null ? null : objective.getScore(player.getName());
                // As in vanilla, a trigger works once for each time it is enabled.
                if (score == null || !score.enabled) { player.sendMessage("You cannot trigger this objective yet"); return false; }
                score.setScore(score.getScore() + 1);
                score.enabled = false;
                return true;
            }
            default -> {}
        }
        return unrun(line);
    }

    /** The objective of that name if its criterion is trigger, else null. */
    private Objective trigger(String name) {
        Objective objective = server.getScoreboardManager().getMainScoreboard().getObjective(name);
        return objective != null && objective.getTrackedCriteria() == Criteria.TRIGGER ? objective : null;
    }

    private boolean unrun(String line) {
        server.unrun.add(line);
        Server.print("not run: " + line);
        return false;
    }

    private boolean execute(Context context, String[] words, int i) {
        if (i + 1 < words.length) switch (words[i]) {
            case "in" -> { if (words[i + 1].equals(server.world.getKey())) return execute(context, words, i + 2); }
            case "positioned" -> { return execute(new Context(context.sender, context.self, position(context.at, words, i + 1)), words, i + 4); }
            case "as" -> {
                for (Entity entity : targets(context, words[i + 1])) execute(new Context(context.sender, entity, context.at), words, i + 2);
                return true;
            }
            case "at" -> {
                for (Entity entity : targets(context, words[i + 1])) execute(new Context(context.sender, context.self, entity.getLocation()), words, i + 2);
                return true;
            }
            case "run" -> { return run(context, String.join(" ", Arrays.copyOfRange(words, i + 1, words.length))); }
            default -> {}
        }
        return unrun(String.join(" ", words));
    }

    /** The minecraft: namespace is optional. */
    private static String id(String word) { return word.replaceFirst("^minecraft:", ""); }

    /** x y z from words[i], where ~ counts from at. */
    private static Location position(Location at, String[] words, int i) {
        double[] base = {at.getX(), at.getY(), at.getZ()}, result = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            String word = words[i + axis];
            // Vanilla's caret local coordinates fail here with NumberFormatException.
            result[axis] = word.startsWith("~") ? base[axis] + (word.length() > 1 ? Double.parseDouble(word.substring(1)) : 0) : Double.parseDouble(word);
        }
        return new Location(at.getWorld(), result[0], result[1], result[2]);
    }

    /** @s, @a, @e[...] and @n[...] with type= and tag=, a player's name or an entity's UUID. */
    private List<Entity> targets(Context context, String text) {
        Matcher selector = SELECTOR.matcher(text);
        if (!selector.matches()) {
            return server.world.entities.stream().filter(entity -> entity.getUniqueId().toString().equals(text)
                    || entity instanceof Player player && player.getName().equals(text)).toList();
        }
        if (selector.group(1).equals("s")) return context.self == null ? List.of() : List.of(context.self);
        Stream<Entity> found = server.world.entities.stream().filter(entity -> !selector.group(1).equals("a") || entity instanceof Player);
        for (String filter : selector.group(2) == null ? new String[0] : selector.group(2).split(",")) {
            String[] pair = filter.split("=", 2);
            // Only tag= and type= filter here: any other key matches no entity, a negated
            // tag=!name is taken as a literal tag, and type= compares the class name ignoring case
            // and underscores rather than an entity id.
            found = found.filter(entity -> pair[0].equals("tag") ? entity.getScoreboardTags().contains(pair[1])
                    : pair[0].equals("type") && entity.getClass().getSimpleName().equalsIgnoreCase(id(pair[1]).replace("_", "")));
        }
        if (!selector.group(1).equals("n")) return found.toList();
        return found.min(Comparator.comparingDouble(entity -> entity.getLocation().distanceSquared(context.at))).stream().toList();
    }
}
