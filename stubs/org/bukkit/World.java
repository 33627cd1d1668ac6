// Stand-in of the Bukkit API.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntitySpawnEvent;

/** The one world: stone below y 64, air above, and only the chunks near spawn loaded. */
public class World {
    private final Server server;
    private final File folder;
    public final List<Entity> entities = new ArrayList<>();

    World(Server server, File folder) { this.server = server; this.folder = folder; }
    public String getKey() { return "minecraft:overworld"; }
    public File getWorldFolder() { return folder; }
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public boolean isChunkLoaded(int chunkX, int chunkZ) { return Math.abs(chunkX) <= 8 && Math.abs(chunkZ) <= 8; }
    public Block getBlockAt(int x, int y, int z) { return () -> y < 64 ? Material.STONE : Material.AIR; }
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }
    public List<Player> getPlayers() { return entities.stream().filter(Player.class::isInstance).map(Player.class::cast).toList(); }
    /** Creates the entity, lets setup configure it, adds it to the world, then calls EntitySpawnEvent. */
    public <T extends Entity> T spawn(Location at, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try { entity = type.getConstructor().newInstance(); } catch (ReflectiveOperationException exception) { throw new IllegalArgumentException(exception); }
        entity.teleport(at);
        if (setup != null) setup.accept(entity);
        add(entity);
        // The entity stays even if a listener cancels this event, unlike Bukkit, where a cancelled
        // spawn is not added to the world.
        server.getPluginManager().callEvent(new EntitySpawnEvent(entity));
        return entity;
    }
    void add(Entity entity) { entities.add(entity); Server.print("spawned " + entity); }
}
