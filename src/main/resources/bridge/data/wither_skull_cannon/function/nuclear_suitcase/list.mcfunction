execute as @e[type=minecraft:marker,tag=wsc_osc] at @s run tellraw @p [{"text":"Charge "},{"entity":"@s","nbt":"Tags"},{"text":" at "},{"entity":"@s","nbt":"Pos"}]
