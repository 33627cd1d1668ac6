/*
 * Copies a bundled datapack into the world's datapacks folder and finds a world's save root.
 * install first proves it owns the target folder through a marker file. It then reads a resource
 * index of relative paths and loads every listed resource into memory. Only after that does it
 * write the marker and files and delete two fixed dialog files, so a missing resource or a missing
 * pack.mcmeta aborts before anything is written.
 */
package io.milevel.wsc;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CommandBridge {
    static final String FOLDER = "WitherSkullCannon-commands";
    static final String OWNER_FILE = "orbital-plugin-owned.txt";
    static final String OWNER = "WitherSkullCannon command bridge\n";

    @FunctionalInterface
    interface Resources { InputStream open(String name); }

    static Path install(Path world, Resources resources) throws IOException {
        Path root = world.resolve("datapacks").resolve(FOLDER).toAbsolutePath().normalize();
        Path owner = root.resolve(OWNER_FILE);
        if (Files.isSymbolicLink(root)) {
            throw new IOException("Command bridge folder must not be a symbolic link: " + root);
        }
        // An existing folder is reused only if it holds the exact marker text; any other existing
        // folder, including one without the marker, aborts.
        if (Files.exists(root) && (!Files.isRegularFile(owner)
                || !Files.readString(owner).equals(OWNER))) {
            throw new IOException("Refusing to overwrite an unowned folder: " + root);
        }
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (InputStream index = resources.open("bridge-files.txt")) {
            if (index == null) throw new IOException("Missing bridge file index");
            // Each non-blank index line, split on any line break, names one file relative to the
            // pack root.
            for (String line : new String(index.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
                if (line.isBlank()) continue;
                Path target = root.resolve(line).normalize();
                // Rejects lines such as ../x that normalize outside root, and absolute paths.
                if (!target.startsWith(root) || Path.of(line).isAbsolute())
                    throw new IOException("Invalid bridge path: " + line);
                try (InputStream input = resources.open("bridge/" + line)) {
                    if (input == null) throw new IOException("Missing bridge resource: " + line);
                    files.put(line, input.readAllBytes());
                }
            }
        }
        if (!files.containsKey("pack.mcmeta")) throw new IOException("Missing bridge pack metadata");
        Files.createDirectories(root);
        // The marker is written before the pack files, so a later run still recognizes the folder
        // as owned if copying stops partway.
        Files.writeString(owner, OWNER);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            Path target = root.resolve(file.getKey());
            // Checks the target and every parent up to root for symbolic links, so a write cannot
            // land outside root through a linked directory.
            for (Path part = target; part != null && part.startsWith(root); part = part.getParent()) {
                if (Files.isSymbolicLink(part)) throw new IOException("Symbolic link in managed bridge: " + part);
            }
            Files.createDirectories(target.getParent());
            Files.write(target, file.getValue());
        }
        // Removes two fixed dialog paths if present, after the same link check.
        for (String old : List.of(
                "data/wither_skull_cannon/dialog/main.json",
                "data/wither_skull_cannon/dialog/add_charge.json")) {
            Path target = root.resolve(old);
            for (Path part = target; part != null && part.startsWith(root); part = part.getParent()) {
                if (Files.isSymbolicLink(part)) throw new IOException("Symlink in obsolete bridge path: " + part);
            }
            Files.deleteIfExists(target);
        }
        return root;
    }

    /**
     * Climbs from start towards worldContainer and returns the first directory holding level.dat.
     * Returns normalized start if none is found or start is outside worldContainer.
     */
    static Path saveRoot(Path start, Path worldContainer) {
        Path bounded = start.toAbsolutePath().normalize();
        Path limit = worldContainer.toAbsolutePath().normalize();
        // Example: start /srv/worlds/w/region with container /srv/worlds checks region, then w,
        // then /srv/worlds, and goes no higher.
        for (Path path = bounded; path != null && path.startsWith(limit); path = path.getParent()) {
            if (Files.isRegularFile(path.resolve("level.dat"))) return path;
            if (path.equals(limit)) break;
        }
        return bounded;
    }
}
