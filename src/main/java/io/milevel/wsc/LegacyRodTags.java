/*
 * Finds a rod type in an SNBT item string by scanning each flat minecraft:custom_data compound for
 * wither_nuke or wither_stab set to 1b.
 */
package io.milevel.wsc;

import java.util.List;
import java.util.regex.Pattern;

final class LegacyRodTags {
    private static final Pattern DATA =
            Pattern.compile("(?:\\\"minecraft:custom_data\\\"|minecraft:custom_data)\\s*:\\s*\\{([^{}]*)\\}");

    static String type(String snbt) {
        var data = DATA.matcher(snbt);
        while (data.find()) {
            // wither_nuke is tested first, so a compound holding both yields wither_nuke.
            for (String type : List.of("wither_nuke", "wither_stab")) {
                if (Pattern.compile("(?:^|,)\\s*\\\"?" + type
                        + "\\\"?\\s*:\\s*1[bB](?=\\s*(?:,|$))")
                        .matcher(data.group(1)).find()) return type;
            }
        }
        return null;
    }
}
