# Wither Stab: TNT at the epicenter, ringed by skulls
summon minecraft:tnt ~ ~ ~ {fuse:0}
summon minecraft:tnt ~ ~-2 ~ {fuse:0}
summon minecraft:wither_skull ~2 ~1 ~ {dangerous:2b}
summon minecraft:wither_skull ~-2 ~1 ~ {dangerous:2b}
summon minecraft:wither_skull ~ ~1 ~2 {dangerous:2b}
summon minecraft:wither_skull ~ ~1 ~-2 {dangerous:2b}
