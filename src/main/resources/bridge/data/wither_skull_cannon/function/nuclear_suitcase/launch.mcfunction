# Each charge becomes a strike marker, which the plug-in answers with that pattern
execute at @e[type=minecraft:marker,tag=wsc_wither_stab] run summon minecraft:marker ~ ~ ~ {Tags:["wscplugin.native.wither_stab"]}
execute at @e[type=minecraft:marker,tag=wsc_wither_nuke] run summon minecraft:marker ~ ~ ~ {Tags:["wscplugin.native.wither"]}
kill @e[type=minecraft:marker,tag=wsc_osc]
kill @e[type=minecraft:marker,tag=wscplugin.native.wither_stab]
kill @e[type=minecraft:marker,tag=wscplugin.native.wither]
