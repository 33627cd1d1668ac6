// Stand-in of the Bukkit API.
package org.bukkit;

public enum Material { AIR, STONE, FISHING_ROD, TNT, WITHER_SKELETON_SKULL, ARROW, BARRIER, PAPER, COMPASS, OAK_DOOR }
