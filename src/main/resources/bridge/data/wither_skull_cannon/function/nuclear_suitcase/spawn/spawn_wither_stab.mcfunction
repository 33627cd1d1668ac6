summon minecraft:marker ~ ~ ~ {Tags:["wsc_osc","wsc_wither_stab"]}
