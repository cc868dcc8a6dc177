// Stand-in for Minecraft's MobSpawnType: why a mob came into the world.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, CHUNK_GENERATION, SPAWNER, BREEDING, COMMAND, SPAWN_EGG, DISPENSER, EVENT }
