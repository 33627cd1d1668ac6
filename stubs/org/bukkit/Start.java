// Stand-in start: the plug-in running in the stand-in server, driven from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Ticks 20 times a second and runs at most one input line a tick: join NAME [op], as NAME COMMAND,
 * cast NAME PITCH, click NAME SLOT, or a console command. Ends a second after the input does.
 */
public final class Start {
    private static final String END = "\u0004";

    public static void main(String[] args) throws Exception {
        Server server = new Server(Path.of("run"));
        JavaPlugin plugin = server.load();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = input.readLine()) != null;) lines.add(line);
            } catch (IOException exception) { Server.print("input failed: " + exception); }
            lines.add(END);
        });
        reader.setDaemon(true);
        reader.start();
        for (int left = -1; left != 0; Thread.sleep(50)) {
            server.tick();
            if (left > 0) { left--; continue; }
            String line = lines.poll();
            if (line == null || line.isBlank()) continue;
            if (line.equals(END)) { left = 20; continue; }
            String[] words = line.trim().split(" ", 3);
            try {
                switch (words[0]) {
                    case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
                    case "as" -> server.dispatchCommand(Objects.requireNonNull(server.getPlayerExact(words[1]), "no such player"), words[2]);
                    case "cast" -> server.cast(server.getPlayerExact(words[1]), Float.parseFloat(words[2]));
                    case "click" -> server.click(server.getPlayerExact(words[1]), Integer.parseInt(words[2]));
                    default -> server.dispatchCommand(server.getConsoleSender(), line);
                }
            } catch (RuntimeException exception) { Server.print("failed: " + line + ": " + exception); }
        }
        server.getPluginManager().disablePlugin(plugin);
    }
}
