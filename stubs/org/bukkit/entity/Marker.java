// Stand-in of the Bukkit API.
package org.bukkit.entity;

public class Marker extends Entity {}
