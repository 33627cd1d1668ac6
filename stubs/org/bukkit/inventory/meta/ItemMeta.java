// Stand-in of the Bukkit API.
package org.bukkit.inventory.meta;

public class ItemMeta {
    /** Item components as a give command writes them, such as minecraft:custom_data={wither_nuke:1b}. */
    public String components = "";
    private String displayName;

    /** The components as NBT: {"minecraft:custom_data":{wither_nuke:1b}}. */
    public String getAsString() { return "{" + components.replaceAll("(^|,)([\\w:.]+)=", "$1\"$2\":") + "}"; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { displayName = name; }
}
