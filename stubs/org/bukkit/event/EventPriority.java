// Stand-in of the Bukkit API.
package org.bukkit.event;

/** In the order handlers run. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
