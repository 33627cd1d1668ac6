// Stand-in of the Bukkit API.
package org.bukkit.plugin.java;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private Server server;
    private PluginDescriptionFile description;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private boolean enabled;

    /** What the server hands a plug-in it loads, with a command for each one plugin.yml names. */
    @SuppressWarnings("unchecked")
    public final void init(Server server, PluginDescriptionFile description, Logger logger) {
        this.server = server; this.description = description; this.logger = logger;
        ((Map<String, Object>) description.yaml().getOrDefault("commands", Map.of()))
                .keySet().forEach(name -> commands.put(name, new PluginCommand(this)));
    }
    /** Enabling calls onEnable, disabling an enabled plug-in calls onDisable. */
    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }
    public void onEnable() {}
    public void onDisable() {}
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    @Override public final boolean isEnabled() { return enabled; }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    public final Server getServer() { return server; }
    public final Logger getLogger() { return logger; }
    public final InputStream getResource(String name) { return getClass().getClassLoader().getResourceAsStream(name); }
    /**
     * Only the bare name from plugin.yml is found here; Bukkit also accepts the name prefixed with
     * the plug-in's name.
     */
    public PluginCommand getCommand(String name) { return commands.get(name); }
}
