// Stand-in of the Bukkit API.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler info) {}
    public final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(plugin -> plugin.getDescription().getName().equals(name)).findFirst().orElse(null);
    }
    public void disablePlugin(Plugin plugin) { ((JavaPlugin) plugin).setEnabled(false); }
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned here; Bukkit also picks up non-public handlers declared
        // in the listener's class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            // Listeners may be package-private classes.
            if (info != null) { method.setAccessible(true); handlers.add(new Handler(plugin, listener, method, info)); }
        }
    }
    /** Runs the handlers of enabled plug-ins from LOWEST to MONITOR; ignoreCancelled ones skip a cancelled event. */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Handler handler : List.copyOf(handlers)) {
                if (handler.info.priority() != priority || !handler.plugin.isEnabled()
                        || !handler.method.getParameterTypes()[0].isInstance(event)
                        || handler.info.ignoreCancelled() && event.isCancelled()) continue;
                // A failing handler aborts dispatch here; Bukkit logs the error and runs the rest.
                try { handler.method.invoke(handler.listener, event); }
                catch (ReflectiveOperationException exception) { throw new IllegalStateException(exception); }
            }
        }
    }
}
