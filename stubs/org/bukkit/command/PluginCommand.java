// Stand-in of the Bukkit API.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.Plugin;

/** A command from plugin.yml: it reaches its executor and tab completer only while the plug-in is enabled. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(Plugin plugin) { this.plugin = plugin; executor = (CommandExecutor) plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public boolean execute(CommandSender sender, String label, String[] args) {
        return plugin.isEnabled() && executor.onCommand(sender, this, label, args);
    }
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return plugin.isEnabled() && completer != null ? completer.onTabComplete(sender, this, alias, args) : List.of();
    }
}
