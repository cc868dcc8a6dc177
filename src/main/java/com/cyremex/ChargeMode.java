/*
 * Names the charge modes as plain constants; no values or behavior are attached here.
 */
package com.cyremex;

public enum ChargeMode {
	BLAST, MINING, SPONGE, WATER, LAVA, NITRO, FOREST, LIGHTNING, BLIZZARD, FIRE, TUNNEL_STRAIGHT, TUNNEL_CROSS,
	TREE_REMOVAL, CHICKEN, EXPLOSIVE_CHICKEN, TNT_RAIN, NUCLEAR_CALL, NUCLEAR_FALLING, BLACK_HOLE, MOB_WARDEN, MOB_CREEPERS,
	MOB_UNDEAD, POISON, DECAY, STARVATION
}
