give @s minecraft:fishing_rod[minecraft:custom_data={wither_nuke:1b}]
