give @s minecraft:fishing_rod[minecraft:custom_data={wither_stab:1b}]
