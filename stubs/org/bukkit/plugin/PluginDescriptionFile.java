// Stand-in of the Bukkit API.
package org.bukkit.plugin;

import java.util.Map;

/** plugin.yml as read. */
public record PluginDescriptionFile(Map<String, Object> yaml) {
    public String getName() { return (String) yaml.get("name"); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
}
