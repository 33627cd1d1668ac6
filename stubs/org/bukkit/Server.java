// Stand-in of the Bukkit API.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

/** The server in its folder, with one world at world/; it loads plug-ins and ticks when told. */
public class Server {
    private final Path folder;
    final World world;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboards = new ScoreboardManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Vanilla vanilla = new Vanilla(this);
    /** The log lines of every plug-in, as printed. */
    public final List<String> log = new ArrayList<>();
    /** The commands the stand-in does not run, as given. */
    public final List<String> unrun = new ArrayList<>();

    public Server(Path folder) { this.folder = folder; world = new World(this, folder.resolve("world").toFile()); }

    public static void print(String line) { System.out.println(line); }

    /** Loads the plug-in that plugin.yml on the class path names, as a server does, and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws Exception {
        Map<String, Object> yaml;
        try (InputStream input = getClass().getClassLoader().getResourceAsStream("plugin.yml")) { yaml = new Yaml().load(input); }
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yaml.get("main")).getConstructor().newInstance();
        String name = (String) yaml.get("name");
        Logger logger = new Logger(name, null) {
            @Override public void log(LogRecord record) {
                String line = "[" + name + "] " + record.getLevel() + ": " + record.getMessage();
                log.add(line); print(line);
            }
        };
        plugin.init(this, new PluginDescriptionFile(yaml), logger);
        pluginManager.plugins.add(plugin);
        plugin.setEnabled(true);
        return plugin;
    }

    /** A player joins at spawn, with the permissions that plug-ins give operators when op. */
    @SuppressWarnings("unchecked")
    public Player join(String name, boolean op) {
        Set<String> permissions = new HashSet<>();
        for (JavaPlugin plugin : pluginManager.plugins) {
            ((Map<String, Map<String, Object>>) plugin.getDescription().yaml().getOrDefault("permissions", Map.of()))
                    .forEach((permission, settings) -> { if (op && "op".equals(settings.get("default"))) permissions.add(permission); });
        }
        Player player = new Player(name, permissions);
        player.teleport(world.getSpawnLocation());
        world.add(player);
        return player;
    }

    /** Runs what is due, then the datapacks' tick functions. */
    public void tick() { scheduler.tick(); vanilla.tick(); }

    /** The player faces pitch degrees down, yaw 0, and casts a new hook. */
    public void cast(Player player, float pitch) {
        Location at = player.getLocation();
        player.teleport(new Location(world, at.getX(), at.getY(), at.getZ(), 0, pitch));
        FishHook hook = world.spawn(player.getEyeLocation(), FishHook.class, null);
        pluginManager.callEvent(new PlayerFishEvent(player, hook, PlayerFishEvent.State.FISHING));
    }

    public void click(Player player, int rawSlot) { pluginManager.callEvent(new InventoryClickEvent(player.getOpenInventory(), player, rawSlot)); }

    public Player getPlayerExact(String name) { return world.getPlayers().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null); }
    public List<World> getWorlds() { return List.of(world); }
    public File getWorldContainer() { return folder.toFile(); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ScoreboardManager getScoreboardManager() { return scoreboards; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<Player> getOnlinePlayers() { return world.getPlayers(); }
    public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }
    public void reloadData() { vanilla.reload(); }
    /** A plug-in command or one of the vanilla commands the stand-in runs; anything else is printed and kept. */
    public boolean dispatchCommand(CommandSender sender, String line) { return vanilla.dispatch(sender, line); }
}
