summon minecraft:marker ~ ~ ~ {Tags:["wscplugin.native.probe"]}
kill @e[type=minecraft:marker,tag=wscplugin.native.probe]
