// Stand-in of the Bukkit API.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Server;

/** The console has every permission and keeps what is sent to it. */
public class ConsoleCommandSender implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    @Override public void sendMessage(String message) { messages.add(message); Server.print("console gets: " + message); }
    @Override public boolean hasPermission(String permission) { return true; }
}
