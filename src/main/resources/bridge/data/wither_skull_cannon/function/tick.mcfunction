# Vanilla /trigger works only for a player the objective is enabled for
scoreboard players enable @a wsc_nuclear_suitcase
scoreboard players enable @a wsc_remove_all_charges
scoreboard players enable @a wsc_charges_list
scoreboard players enable @a wsc_launch
scoreboard players enable @a wsc_delete_nearest
scoreboard players enable @a wsc_add_wither_stab_charge
scoreboard players enable @a wsc_add_wither_nuke_charge
