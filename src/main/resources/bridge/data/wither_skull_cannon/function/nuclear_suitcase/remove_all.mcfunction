kill @e[type=minecraft:marker,tag=wsc_osc]
