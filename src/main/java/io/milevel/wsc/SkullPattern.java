/*
 * Parses a text pattern of summon commands into an immutable list of spawn records. Every line
 * that is not blank and does not start with # must be a tnt or wither_skull summon with relative
 * coordinates and one of three exact NBT strings. Any other line fails the read, and so does a
 * file with no spawns.
 */
package io.milevel.wsc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SkullPattern {
    record Spawn(boolean tnt, double x, double y, double z,
                 double vx, double vy, double vz,
                 boolean charged, int fuse, double acceleration) {}

    /**
     * Groups: 1 is the entity, 2 to 4 are the offsets after each tilde (possibly empty), 5 is the
     * NBT body inside the outer braces.
     */
    private static final Pattern LINE = Pattern.compile("summon (?:minecraft:)?(tnt|wither_skull)"
            + " ~([-0-9.]*) ~([-0-9.]*) ~([-0-9.]*) \\{(.+)\\}");
    private static final String NUKE_NBT = "dangerous:1b,acceleration_power:[0.0d,-0.2d,0.0d],Motion:[0.0d,-2.0d,0.0d]";

    private static double number(String text) {
        // A bare ~ means 0; text such as 1.2.3 makes parseDouble throw NumberFormatException, not
        // IOException.
        return text.isEmpty() ? 0.0 : Double.parseDouble(text);
    }

    static List<Spawn> read(InputStream input) throws IOException {
        if (input == null) throw new IOException("Missing pattern");
        List<Spawn> spawns = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                Matcher matcher = LINE.matcher(line.trim());
                if (!matcher.matches()) throw new IOException("Unsupported pattern line: " + line);
                boolean tnt = matcher.group(1).equals("tnt");
                String nbt = matcher.group(5);
                // && binds tighter than ||: tnt needs fuse:0, and skulls need dangerous:2b or the
                // nuke NBT.
                if (tnt && !nbt.equals("fuse:0") || !tnt && !nbt.equals("dangerous:2b")
                        && !nbt.equals(NUKE_NBT)) {
                    throw new IOException("Unexpected pattern NBT: " + nbt);
                }
                // Only the nuke NBT gives a downward velocity of -2; skulls are charged with
                // acceleration 0.1, TNT is uncharged with 0, and fuse is always 0.
                spawns.add(new Spawn(tnt, number(matcher.group(2)), number(matcher.group(3)),
                        number(matcher.group(4)), 0.0, nbt.equals(NUKE_NBT) ? -2 : 0, 0.0,
                        !tnt, 0, tnt ? 0.0 : 0.1));
            }
        }
        if (spawns.isEmpty()) throw new IOException("Empty pattern");
        return List.copyOf(spawns);
    }
}
