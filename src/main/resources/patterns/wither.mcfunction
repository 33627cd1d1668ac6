# Wither Nuke: charged skulls falling onto the epicenter from high above
summon minecraft:wither_skull ~ ~40 ~ {dangerous:1b,acceleration_power:[0.0d,-0.2d,0.0d],Motion:[0.0d,-2.0d,0.0d]}
summon minecraft:wither_skull ~4 ~44 ~ {dangerous:1b,acceleration_power:[0.0d,-0.2d,0.0d],Motion:[0.0d,-2.0d,0.0d]}
summon minecraft:wither_skull ~-4 ~44 ~ {dangerous:1b,acceleration_power:[0.0d,-0.2d,0.0d],Motion:[0.0d,-2.0d,0.0d]}
summon minecraft:wither_skull ~ ~44 ~4 {dangerous:1b,acceleration_power:[0.0d,-0.2d,0.0d],Motion:[0.0d,-2.0d,0.0d]}
summon minecraft:wither_skull ~ ~44 ~-4 {dangerous:1b,acceleration_power:[0.0d,-0.2d,0.0d],Motion:[0.0d,-2.0d,0.0d]}
